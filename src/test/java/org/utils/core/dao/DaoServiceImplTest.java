/*
 * Tests DaoServiceImpl on the TesteJpa fixture. It covers insert, update, load and delete of
 * Cliente and Categoria, how nested transactions commit, rollback of a failing insert, how
 * getIdObjeto finds an @Id, and how a delete blocked by a reference surfaces.
 */
package org.utils.core.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.persistence.Id;

import org.junit.Test;
import org.utils.core.dao.jpa.JpaAbstractDao;
import org.utils.core.dao.jpa.jse.JpaDaoImplJse;
import org.utils.core.exceptions.ConstraintViolationException;
import org.utils.core.exceptions.PersistenciaException;
import org.utils.core.teste.Categoria;
import org.utils.core.teste.Cliente;
import org.utils.core.teste.LogCapturado;
import org.utils.core.teste.TesteJpa;

public class DaoServiceImplTest extends TesteJpa {

	@Test
	public void incluiAlteraConsultaEExclui() {
		Categoria categoria = categoria("vip", null);
		Cliente cliente = cliente("Ana", 30L, categoria);
		cliente.setNome("Ana Maria");
		daoService.alterar(cliente);
		// Closing the thread's EntityManager makes the reads below go through a new one, so they
		// reflect what was stored.
		JpaDaoImplJse.closeCurrentEntityManager();

		Cliente lido = daoService.consultar(Cliente.class, cliente.getId());
		assertEquals("Ana Maria", lido.getNome());
		Cliente exemplo = new Cliente();
		exemplo.setId(cliente.getId());
		// An example holding only the id loads the whole row, its category included.
		assertEquals("vip", daoService.<Cliente> consultar(exemplo).getCategoria().getDescricao());

		daoService.excluir(lido);
		daoService.excluir(Categoria.class, categoria.getId());
		JpaDaoImplJse.closeCurrentEntityManager();
		assertNull(daoService.consultar(Cliente.class, cliente.getId()));
		assertNull(daoService.consultar(Categoria.class, categoria.getId()));
	}

	@Test
	public void transacaoAninhadaConfirmaUmaVezAoFim() {
		Categoria categoria = categoria("vip", null);
		LogCapturado log = new LogCapturado("TRANSACTION_MANAGER");

		daoService.excluir(categoria);

		// The delete logs two begins against one commit and leaves no transaction active: only the
		// outermost level commits.
		assertEquals(2, log.contar("BEGIN TRANSACTION"));
		assertEquals(1, log.contar("transaction commited"));
		assertFalse(transacao.transactionIsActive());
	}

	@Test
	public void inclusaoQueFalhaDesfazTudoETrazPersistenciaException() {
		// The transaction begun here also holds the categoria insert. When the client with a null
		// name fails, both inserts roll back and the category list ends empty.
		transacao.beginCurrentTransaction();
		Categoria categoria = categoria("vip", null);
		try {
			cliente(null, 30L, categoria);
			fail();
		} catch (PersistenciaException e) {
			assertFalse(transacao.transactionIsActive());
		}
		JpaDaoImplJse.closeCurrentEntityManager();
		assertTrue(daoService.listarTodos(Categoria.class).getList().isEmpty());
	}

	public static class ComCodigoPai {
		@Id
		public Long getCodigoPai() {
			return 5L;
		}
	}

	public static class ComIdNoCampo {
		@Id
		private Long codigo = 7L;

		public Long getCodigo() {
			return codigo;
		}
	}

	@Test
	public void idPeloGetterDeVariasPalavrasOuPeloCampo() {
		assertEquals(Long.valueOf(5), JpaAbstractDao.getIdObjeto(new ComCodigoPai()));
		assertEquals(Long.valueOf(7), JpaAbstractDao.getIdObjeto(new ComIdNoCampo()));
	}

	@Test(expected = ConstraintViolationException.class)
	public void excluirLinhaReferenciadaTrazConstraintViolationException() {
		Categoria categoria = categoria("vip", null);
		cliente("Ana", 30L, categoria);
		// The client references the category, so deleting the category breaks a constraint and
		// must surface as ConstraintViolationException.
		JpaDaoImplJse.closeCurrentEntityManager();

		daoService.excluir(Categoria.class, categoria.getId());
	}
}
