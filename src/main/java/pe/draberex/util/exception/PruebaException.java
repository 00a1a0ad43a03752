/*
 * PruebaException is a concrete NestingRuntimeException whose constructors pass their arguments
 * unchanged to the matching superclass constructors.
 */
package pe.draberex.util.exception;

public class PruebaException extends NestingRuntimeException {
    public PruebaException() {
        super();
    }
    public PruebaException(String msg) {
        super(msg);
    }
    public PruebaException(Exception nestedException) {
        super(nestedException);
    }
    public PruebaException(String msg, Exception nestedException) {
        super(msg, nestedException);
    }
}
