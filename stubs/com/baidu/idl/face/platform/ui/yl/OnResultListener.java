// Stand-in for the Baidu face SDK UI module's OnResultListener (com.baidu.idl.face.platform.ui.yl):
// the answer of an APIService call.
package com.baidu.idl.face.platform.ui.yl;

public interface OnResultListener<T> {
    void onResult(T result);

    void onError(FaceException error);
}
