package pe.draberex.util.dao.exception;

import pe.draberex.util.exception.NestingRuntimeException;

/**
 * A failure of the DAO machinery itself, such as a DAO class that cannot be found or built.
 */
public class DAOSystemException extends NestingRuntimeException {
    /**
     * Carries only a message; no underlying exception is nested.
     */
    public DAOSystemException(String msg) {
        super(msg);
    }
}
