// Stand-in for the Cosmic platform's business exception (kd.bos).
package kd.bos.exception;

public class KDBizException extends KDException {

    public KDBizException(String message) {
        super(message);
    }

    public KDBizException(Throwable cause, ErrorCode code) {
        super(cause, code);
    }
}
