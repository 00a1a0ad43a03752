/*
 * Contract for factories that open a new TransactionDelegate.
 */
package pe.draberex.util.dao.factory;

import pe.draberex.util.dao.delegate.TransactionDelegate;

public interface TransactionFactory
{
    TransactionDelegate createNewTransaction();
}
