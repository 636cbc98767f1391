/*
 * Checks JpaDaoImplJse's static registry. There is one EntityManagerFactory per persistence unit
 * name, reused on repeated creation, and one EntityManager per thread and unit, closed and
 * reopened on demand. Closing the default factory lets a later call build a new, working one.
 */
package org.utils.core.dao.jpa.jse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.junit.Test;

public class JpaDaoImplJseTest {

	@Test
	public void unidadePorNomeEEntityManagerPorThread() throws InterruptedException {
		JpaDaoImplJse.closeCurrentEntityManager();
		EntityManagerFactory testes = JpaDaoImplJse.createEntityManagerFactory(JpaDaoForTests.DEFAULT_NAME_PERSISTENCE_UNIT);
		// A second create for the same name gives back the cached factory.
		assertSame(testes, JpaDaoImplJse.createEntityManagerFactory(JpaDaoForTests.DEFAULT_NAME_PERSISTENCE_UNIT));
		EntityManagerFactory padrao = JpaDaoImplJse.createEntityManagerFactory();
		assertNotSame(testes, padrao);
		JpaDaoImplJse.closeCurrentEntityManager(JpaDaoImplJse.DEFAULT_NAME_PERSISTENCE_UNIT);
		assertSame(testes, new JpaDaoImplJse().getEntityManagerFactory());

		final EntityManager daThread = JpaDaoImplJse.openCurrentEntityManager();
		assertSame(daThread, new JpaDaoForTests().getCurrentEntityManager());
		// The default unit gets its own EntityManager on this thread.
		assertNotSame(daThread, JpaDaoImplJse.openCurrentEntityManager(JpaDaoImplJse.DEFAULT_NAME_PERSISTENCE_UNIT));
		final AtomicReference<EntityManager> deOutra = new AtomicReference<EntityManager>();
		Thread outra = new Thread(new Runnable() {
			@Override
			public void run() {
				deOutra.set(JpaDaoImplJse.openCurrentEntityManager());
			}
		});
		outra.start();
		outra.join();
		// Each thread holds its own EntityManager, so the one opened on the other thread is a
		// different instance.
		assertNotSame(daThread, deOutra.get());

		JpaDaoImplJse.closeCurrentEntityManager();
		assertFalse(daThread.isOpen());
		// After closing, the next open creates a fresh, open EntityManager instead of returning
		// the closed one.
		assertTrue(JpaDaoImplJse.openCurrentEntityManager().isOpen());

		JpaDaoImplJse.closeCurrentEntityManager(JpaDaoImplJse.DEFAULT_NAME_PERSISTENCE_UNIT);
		JpaDaoImplJse.closeEntityManagerFactory();
		assertFalse(padrao.isOpen());
		EntityManagerFactory nova = JpaDaoImplJse.createEntityManagerFactory();
		assertNotSame(padrao, nova);
		// The count query returns one row, which shows the new factory can run queries.
		assertEquals(1L, nova.createEntityManager().createQuery("select count(a) from Anexo a").getResultList().size());
	}
}
