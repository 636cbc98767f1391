/*
 * Tests how JpaTransactionJse nests transactions. The tests check that each begin adds a level,
 * that only the commit of the outermost level leaves the transaction closed with its data stored,
 * and that a rollback at any depth ends the whole transaction. They rely on TesteJpa to empty the
 * tables before each test and roll back after it.
 */
package org.utils.core.dao.jpa.jse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.persistence.EntityTransaction;

import org.junit.Test;
import org.utils.core.teste.Categoria;
import org.utils.core.teste.TesteJpa;

public class JpaTransactionJseTest extends TesteJpa {

	/**
	 * Closes the thread's EntityManager first, so the count is read through a fresh one and not
	 * from what the earlier one still holds.
	 */
	private long categorias() {
		JpaDaoImplJse.closeCurrentEntityManager();
		return daoService.listarTodos(Categoria.class).getList().size();
	}

	@Test
	public void aninhadasConfirmamSoNoUltimoCommit() {
		transacao.beginCurrentTransaction();
		transacao.beginCurrentTransaction();
		categoria("VIP", null);
		transacao.commitCurrentTransaction();
		assertTrue(transacao.transactionIsActive());
		// After two begins and one commit, the depth drops from 2 to 1 and the transaction stays
		// open.
		assertEquals(1, transacao.getStack());
		transacao.commitCurrentTransaction();
		assertFalse(transacao.transactionIsActive());
		assertEquals(1, categorias());
	}

	@Test
	public void rollbackEmQualquerNivelEncerraATransacao() {
		transacao.beginCurrentTransaction();
		EntityTransaction primeira = dao.getCurrentEntityManager().getTransaction();
		transacao.beginCurrentTransaction();
		categoria("VIP", null);
		transacao.rollbackCurrentTransaction();
		assertFalse(transacao.transactionIsActive());
		assertEquals(0, transacao.getStack());
		assertEquals(0, categorias());
		// Here nothing is open and the depth is 0, and the test expects this commit to pass
		// without throwing.
		transacao.commitCurrentTransaction();

		transacao.beginCurrentTransaction();
		assertTrue(transacao.transactionIsActive());
		// A begin after the rollback gets a new EntityTransaction, not the one that was rolled
		// back.
		assertNotSame(primeira, dao.getCurrentEntityManager().getTransaction());
		transacao.commitCurrentTransaction();
	}
}
