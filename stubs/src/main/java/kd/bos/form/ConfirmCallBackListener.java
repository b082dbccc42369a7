// Stand-in for the Cosmic platform's confirm box callback (kd.bos): callback id and plugin class.
package kd.bos.form;

public class ConfirmCallBackListener {

    private final String callBackId;
    private final String className;

    public ConfirmCallBackListener(String callBackId, String className) {
        this.callBackId = callBackId;
        this.className = className;
    }

    public String getCallBackId() {
        return callBackId;
    }

    public String getClassName() {
        return className;
    }
}
