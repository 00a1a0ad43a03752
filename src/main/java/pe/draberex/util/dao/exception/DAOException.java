package pe.draberex.util.dao.exception;

import pe.draberex.util.exception.NestingRuntimeException;

/**
 * A failure of a DAO operation.
 */
public class DAOException extends NestingRuntimeException {
    /**
     * Keeps the failure that made the DAO operation fail as the nested cause.
     */
    public DAOException(Throwable cause) {
        super(cause);
    }
}
