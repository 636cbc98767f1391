/*
 * Base for JPA tests, used through DaoServiceImpl. Before each test it deletes all rows in one
 * transaction; after each test it rolls back what remains open. It also offers helpers that build
 * a single-entry parameter map and insert a Categoria or a Cliente.
 */
package org.utils.core.teste;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.utils.core.dao.DaoService;
import org.utils.core.dao.DaoServiceImpl;
import org.utils.core.dao.jpa.jse.JpaDaoForTests;
import org.utils.core.dao.jpa.jse.JpaDaoImplJse;
import org.utils.core.dao.jpa.jse.JpaTransactionJse;

/**
 * The tests' unit through DaoServiceImpl, emptied before each test; the thread's EntityManager is
 * closed after it.
 */
public abstract class TesteJpa {

	/**
	 * Every test instance gets its own DAO, service and transaction helper.
	 */
	protected final JpaDaoForTests dao = new JpaDaoForTests();
	protected final DaoService daoService = new DaoServiceImpl(dao);
	protected final JpaTransactionJse transacao = new JpaTransactionJse();

	@Before
	public void limpar() {
		transacao.beginCurrentTransaction();
		// Deletes the join table first and Cliente before Categoria and Anexo, so no foreign key
		// blocks a delete.
		for (String tabela : new String[] { "Cliente_Anexo", "Cliente", "Categoria", "Anexo" }) {
			dao.executeNativeQueryIsUpdate("delete from " + tabela, null);
		}
		transacao.commitCurrentTransaction();
		// Each test then starts with a fresh EntityManager, not one that still holds the deleted
		// rows.
		JpaDaoImplJse.closeCurrentEntityManager();
	}

	@After
	public void fechar() {
		// Discards anything a test left open, so the next test does not inherit a transaction.
		transacao.rollbackCurrentTransaction();
		JpaDaoImplJse.closeCurrentEntityManager();
	}

	/**
	 * A single named-parameter map for the JPQL queries.
	 */
	protected static Map<String, Object> parametro(String nome, Object valor) {
		Map<String, Object> parametros = new HashMap<String, Object>();
		parametros.put(nome, valor);
		return parametros;
	}

	protected Categoria categoria(String descricao, Categoria pai) {
		Categoria categoria = new Categoria(descricao);
		categoria.setPai(pai);
		daoService.incluir(categoria);
		return categoria;
	}

	protected Cliente cliente(String nome, Long idade, Categoria categoria) {
		Cliente cliente = new Cliente(nome, idade, categoria);
		daoService.incluir(cliente);
		return cliente;
	}
}
