/*
 * ReniecException is a concrete NestingRuntimeException whose constructors pass their arguments
 * unchanged to the matching superclass constructors.
 */
package pe.draberex.util.exception;

public class ReniecException extends NestingRuntimeException {
    public ReniecException() {
        super();
    }
    public ReniecException(String msg) {
        super(msg);
    }
    public ReniecException(Exception nestedException) {
        super(nestedException);
    }
    public ReniecException(String msg, Exception nestedException) {
        super(msg, nestedException);
    }
}
