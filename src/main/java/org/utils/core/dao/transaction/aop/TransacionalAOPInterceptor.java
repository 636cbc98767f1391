/*
 * AspectJ advice that wraps every executed method annotated with Transacional in a transaction of
 * the JpaTransactionJse that FactoryUtil returns. It begins the transaction before the call,
 * commits it on a normal return and rolls it back when the call throws. Each step is logged with
 * the method name and the annotation value, indented by tab(getStack()).
 */
package org.utils.core.dao.transaction.aop;

import br.com.oobj.afp.FactoryUtil;

import org.apache.log4j.Logger;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.utils.core.dao.jpa.jse.JpaTransactionJse;

@Aspect
public class TransacionalAOPInterceptor {

    private final static Logger LOGGER = Logger.getLogger("TRANSACTION_MANAGER");

    @Pointcut( value = "execution(* *(..)) && @annotation(transacao)" )
    public void possuiAnotacao(Transacional transacao) {
    }

    @Before(value = "possuiAnotacao(transacao)")
    public void beginBlock(JoinPoint jp, final Transacional transacao) {
        // The BEGIN line is written before beginCurrentTransaction runs, so its indentation is
        // taken from the stack as it is before the new transaction.
        LOGGER.debug(JpaTransactionJse.tab(getDaoTransaction().getStack()) + "BEGIN TRANSACTION >> " + jp.getSignature().getName() + " " + transacao.value());

        getDaoTransaction().beginCurrentTransaction();
    }

    private JpaTransactionJse getDaoTransaction() {
        // The factory is asked on every call instead of the instance being kept in a field.
        return FactoryUtil.getFactory().get(JpaTransactionJse.class);
    }

    @AfterReturning(value = "possuiAnotacao(transacao)")
    public void endingBlock(JoinPoint jp, final Transacional transacao) {

        // The commit runs before the END line is logged.
        getDaoTransaction().commitCurrentTransaction();

        LOGGER.debug(JpaTransactionJse.tab(getDaoTransaction().getStack()) + "END TRANSACTION >> " + jp.getSignature().getName() + " " + transacao.value());

    }

    @AfterThrowing(pointcut = "possuiAnotacao(transacao)", throwing = "ex")
    public void endingBlockException(JoinPoint jp, final Transacional transacao, Throwable ex) {

        // After-throwing advice does not stop the exception, so it still reaches the caller once
        // the rollback and the warning are done.
        getDaoTransaction().rollbackCurrentTransaction();

        LOGGER.warn(JpaTransactionJse.tab(getDaoTransaction().getStack()) + "ROLLBACK TRANSACTION >> " + jp.getSignature().getName() + " " + transacao.value(), ex);

    }

}
