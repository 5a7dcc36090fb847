// Stand-in for the Baidu face SDK UI module's FaceException (com.baidu.idl.face.platform.ui.yl): an
// error of an APIService call.
package com.baidu.idl.face.platform.ui.yl;

public class FaceException extends Exception {
    private final int errorCode;
    private final String errorMessage;

    public FaceException(int errorCode, String errorMessage) {
        super(errorCode + ": " + errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
