// Stand-in for the Cosmic platform's exception (kd.bos).
package kd.bos.exception;

public class KDException extends RuntimeException {

    public KDException(String message) {
        super(message);
    }

    public KDException(Throwable cause, ErrorCode code) {
        super(code.getMessage(), cause);
    }
}
