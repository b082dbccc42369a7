// Stand-in for the Cosmic platform's upgrade result (kd.bos): success flag and error text of an upgrade step. See STANDIN.md.
package kd.bos.service.upgrade;

public class UpgradeResult {
    private boolean success;
    private String errorInfo;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}
