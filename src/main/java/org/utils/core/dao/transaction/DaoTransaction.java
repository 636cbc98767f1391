/*
 * Declares an interface to begin, commit and roll back the current transaction, and to query
 * whether it is active and what its status is.
 */
package org.utils.core.dao.transaction;

public interface DaoTransaction {

    void beginCurrentTransaction();

    void commitCurrentTransaction();

    void rollbackCurrentTransaction();

    boolean transactionIsActive();

    @Deprecated
    int statusTransaction();

}
