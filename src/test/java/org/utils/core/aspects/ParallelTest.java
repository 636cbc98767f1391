/*
 * Checks that a call to an @Parallel method returns at once and runs on another thread, and that
 * an exception thrown there is only logged by ParallelInterceptorAop. Two latches order the worker
 * against the test.
 */
package org.utils.core.aspects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.utils.core.aspects.interceptors.ParallelInterceptorAop;
import org.utils.core.teste.LogCapturado;

public class ParallelTest {

	private final CountDownLatch liberar = new CountDownLatch(1);
	private final CountDownLatch terminou = new CountDownLatch(1);
	private volatile Thread executora;

	@Parallel
	public void trabalhar() throws InterruptedException {
		executora = Thread.currentThread();
		liberar.await();
		terminou.countDown();
	}

	@Parallel
	public void falhar() {
		terminou.countDown();
		throw new IllegalStateException("falhou");
	}

	@Test
	public void rodaEmThreadPropriaERetornaAntes() throws InterruptedException {
		// If this ran inline it would block forever at liberar.await, since only this thread
		// counts that latch down.
		trabalhar();
		assertEquals(1, terminou.getCount());
		liberar.countDown();
		assertTrue(terminou.await(10, TimeUnit.SECONDS));
		assertNotSame(Thread.currentThread(), executora);
	}

	@Test
	public void excecaoSoERegistrada() throws InterruptedException {
		LogCapturado log = new LogCapturado(ParallelInterceptorAop.class.getName());
		falhar();
		assertTrue(terminou.await(10, TimeUnit.SECONDS));
		// The log entry is written after countDown, so the test polls for it up to 100 times, 50
		// ms apart.
		for (int i = 0; i < 100 && log.mensagens.isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertEquals(1, log.contar("[falhar()]"));
	}
}
