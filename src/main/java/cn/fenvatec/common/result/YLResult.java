package cn.fenvatec.common.result;

/**
 * The common part of every API reply, {"code":200,"msg":"..."}; subclasses add their data.
 */
public class YLResult {
    private int code;
    private String msg;

    /** The server's verdict: code 200. */
    public boolean isSuccess() {
        return code == 200;
    }

    public String getMsg() {
        return msg;
    }
}
