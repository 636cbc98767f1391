/*
 * Around advice for methods carrying the Parallel annotation: instead of running the call in the
 * caller's thread, it starts a new thread that proceeds with the join point. The caller returns at
 * once, so results and exceptions never reach it.
 */
package org.utils.core.aspects.interceptors;

import org.apache.log4j.Logger;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class ParallelInterceptorAop {

	private static final Logger LOG = Logger.getLogger(ParallelInterceptorAop.class);

	public ParallelInterceptorAop() {
		super();
	}

	/**
	 * Runs the annotated method in a new thread; errors are only logged.
	 */
	@Around(value = "execution(@org.utils.core.aspects.Parallel * *(..))")
	public void profile(final ProceedingJoinPoint pjp) throws Throwable {
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Any throwable is caught here and logged with the method name only.
					pjp.proceed();
				} catch (Throwable e) {
					String assinaturaDoMetodo = pjp.getSignature().getName();
					LOG.error("Ocorreu um erro na execução do método paralelo [" + assinaturaDoMetodo + "()]", e);
				}
			}
		});
		thread.start();
	}

}
