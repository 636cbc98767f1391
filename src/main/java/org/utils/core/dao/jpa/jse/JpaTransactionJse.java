/*
 * Nests transaction demarcation per thread. A depth counter in a ThreadLocal counts begin calls,
 * and only the outermost begin starts a real transaction on the thread's current manager for the
 * default unit. Each commit lowers the depth, and only the one that brings it back to 0 commits. A
 * rollback at any depth rolls back and clears both thread-local values, so the next begin starts
 * fresh. Begin and commit must be called in pairs on the same thread.
 */
package org.utils.core.dao.jpa.jse;

import java.util.concurrent.atomic.AtomicInteger;

import javax.persistence.EntityTransaction;

import org.apache.log4j.Logger;
import org.utils.core.dao.transaction.DaoTransaction;

/**
 * Esta classe controla uma pilha de chamadas de transação para que apenas uma
 * transação possa ser comitada apenas ao final do fluxo de chamadas.
 * 
 */
public class JpaTransactionJse implements DaoTransaction {

    private static final Logger LOGGER = Logger.getLogger("TRANSACTION_MANAGER");
    private static final ThreadLocal<EntityTransaction> TRANSACTION = new ThreadLocal<EntityTransaction>();
    private static final ThreadLocal<AtomicInteger> STACKS = new ThreadLocal<AtomicInteger>();

    @Override
    public void beginCurrentTransaction() {
        if (STACKS.get() == null) {
            STACKS.set(new AtomicInteger(0));
        }
        // getAndIncrement returns the old depth. The first begin sees 0 and opens the transaction,
        // while nested begins only raise the count (0 to 1, then 1 to 2).
        final int countStack = STACKS.get().getAndIncrement();
        if (countStack == 0) {
            final EntityTransaction transaction = JpaDaoImplJse.openCurrentEntityManager().getTransaction();
            transaction.begin();
            TRANSACTION.set(transaction);
            LOGGER.debug(tab(getStack()) + "transaction created");
        }
    }

    @Override
    public void commitCurrentTransaction() {
        // Commits only when the depth returns to 0. A negative depth, or no depth at all on this
        // thread, means more commits than begins; it is only logged.
        final AtomicInteger stack = STACKS.get();
        final int countStack = stack != null ? stack.decrementAndGet() : -1;
        if (countStack == 0) {
            if (transactionIsActive()) {
                TRANSACTION.get().commit();
                // getStack() is 0 here, so adding 1 indents at the same level the outer begin
                // logged with.
                LOGGER.debug(tab(getStack() + 1) + "transaction commited");
            } else {
                LOGGER.error(tab(getStack() + 1) + "Não deveria ter chegado aki... deveria ter transação em progresso");
            }
            // State is cleared even when no active transaction was found, so this thread can begin
            // again.
            endCurrentTransaction();
        } else if (countStack < 0) {
            LOGGER.warn("Ocorreu uma chamada inesperada ao comando commit");
        }
    }

    @Override
    public void rollbackCurrentTransaction() {
        if (transactionIsActive()) {
            TRANSACTION.get().rollback();
            LOGGER.debug(tab(getStack()) + "transaction rolledback");
        }
        // Removing the depth means any outer commit still pending on this thread finds no depth,
        // falls to -1 and only logs a warning.
        endCurrentTransaction();
    }

    @Override
    public boolean transactionIsActive() {
        final EntityTransaction entityTransaction = TRANSACTION.get();
        if (entityTransaction != null) {
            return entityTransaction.isActive();
        }
        return false;
    }

    @Override
    @Deprecated
    public int statusTransaction() {
        return transactionIsActive() ? 1 : 0;
    }

    private void endCurrentTransaction() {
        TRANSACTION.remove();
        STACKS.remove();
    }

    public static String tab(int n) {
        try {
            // Pads an empty string to width n+1 and turns the spaces into tabs, so tab(0) gives
            // one tab and tab(2) gives three.
            return String.format("%1$" + (++n) + "s", "").replace(' ', '\t');
        } catch (final Exception exception) {
            LOGGER.warn("Falha ao gerar tab do log de transacoes.");
            return "";
        }
    }

    public int getStack() {
        final AtomicInteger stack = STACKS.get();
        // Returns 0 when this thread has no transaction in progress.
        return stack != null ? stack.get() : 0;
    }

}
