/*
 * Tests QueryCache through DaoService. A cached query keeps serving its first result for the same
 * text and parameter even after the data change, while other parameters, other literals and
 * uncached calls reach the database. Also checks single-result errors and the refusal of
 * non-String parameters when caching.
 */
package org.utils.core.dao.jpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.NonUniqueResultException;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.junit.Test;
import org.utils.core.exceptions.PersistenciaException;
import org.utils.core.teste.TesteJpa;

public class QueryCacheTest extends TesteJpa {

	private static final String IDADE = "select bean.idade from Cliente bean where bean.nome = :nome";

	/**
	 * Bulk update that adds one year to every client, in its own transaction.
	 */
	private void envelhecer() {
		transacao.beginCurrentTransaction();
		daoService.executarJpaqlDeleteOrUpdate("update Cliente c set c.idade = c.idade + 1", null);
		transacao.commitCurrentTransaction();
	}

	@Test
	public void mesmaConsultaComMesmoParametroVemDoCache() {
		cliente("Ana", 30L, null);
		cliente("Bia", 20L, null);
		assertEquals(Arrays.asList(30L), daoService.executarJpaql(IDADE, parametro("nome", "Ana"), true).getList());
		envelhecer();

		// Still 30 after envelhecer because it is served from the cache. The uncached call sees
		// 31, and Bia, not cached yet, reads 21.
		assertEquals(Arrays.asList(30L), daoService.executarJpaql(IDADE, parametro("nome", "Ana"), true).getList());
		assertEquals(Arrays.asList(31L), daoService.executarJpaql(IDADE, parametro("nome", "Ana"), false).getList());
		assertEquals(Arrays.asList(21L), daoService.executarJpaql(IDADE, parametro("nome", "Bia"), true).getList());
	}

	@Test
	public void chaveSeparaParametroComDigitoELiteralComOutraCaixa() {
		cliente("Ana", 30L, null);
		cliente("Bia", 20L, null);
		String comDigito = "select bean.idade from Cliente bean where bean.idade > 0 and bean.nome = :nome1";
		// A parameter name ending in a digit must not make Ana's and Bia's values share a key.
		assertEquals(Arrays.asList(30L), daoService.executarJpaql(comDigito, parametro("nome1", "Ana"), true).getList());
		assertEquals(Arrays.asList(20L), daoService.executarJpaql(comDigito, parametro("nome1", "Bia"), true).getList());
		assertEquals(Arrays.asList(30L), daoService.executarJpaql("select bean.idade from Cliente bean where bean.nome = 'Ana'", null, true).getList());
		// Literals differing only in case are separate keys, so 'ANA' runs and finds nothing.
		assertEquals(0, daoService.executarJpaql("select bean.idade from Cliente bean where bean.nome = 'ANA'", null, true).getList().size());
	}

	@Test
	public void resultadoUnicoExigeUmaLinha() {
		cliente("Ana", 30L, null);
		cliente("Bia", 20L, null);
		EntityManager em = dao.getCurrentEntityManager();
		try {
			// With ages 30 and 20, none exceed 40 and both exceed 10, which gives the two JPA
			// errors unwrapped.
			QueryCache.createQuery(em, "select bean from Cliente bean where bean.idade > 40", true).getSingleResult();
			fail();
		} catch (NoResultException e) {
		}
		try {
			QueryCache.createQuery(em, "select bean from Cliente bean where bean.idade > 10", true).getSingleResult();
			fail();
		} catch (NonUniqueResultException e) {
		}
	}

	@Test
	public void parametroQueNaoEStringRecusado() {
		try {
			// A Long parameter with caching on fails with UnsupportedOperationException at the
			// root. The AssertionError after the catch fails the test if nothing was thrown.
			daoService.executarJpaql("select c from Cliente c where c.idade = :idade", parametro("idade", 30L), true);
		} catch (PersistenciaException e) {
			assertTrue(ExceptionUtils.getRootCause(e) instanceof UnsupportedOperationException);
			return;
		}
		throw new AssertionError();
	}
}
