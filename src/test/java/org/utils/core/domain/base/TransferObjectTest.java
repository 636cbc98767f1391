/*
 * Checks the id-based equality of TransferObject through Anexo, including subclasses and Hibernate
 * proxies, and that Util.getCorrectBeanClass maps a proxy class back to the entity class.
 */
package org.utils.core.domain.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.utils.core.Util;
import org.utils.core.dao.jpa.jse.JpaDaoImplJse;
import org.utils.core.domain.Anexo;
import org.utils.core.teste.TesteJpa;

public class TransferObjectTest extends TesteJpa {

	@Test
	public void igualdadePeloId() {
		assertEquals(new Anexo(7L), new Anexo(7L));
		assertEquals(new Anexo(7L).hashCode(), new Anexo(7L).hashCode());
		assertFalse(new Anexo(7L).equals(new Anexo(8L)));
		// An instance without an id equals only itself, so two new instances with no id differ.
		Anexo semId = new Anexo();
		assertEquals(semId, semId);
		assertFalse(semId.equals(new Anexo()));
		// An anonymous subclass with id 7 must still equal, and hash like, a plain Anexo with id
		// 7.
		Anexo filho = new Anexo(7L) {
		};
		assertEquals(filho, new Anexo(7L));
		assertEquals(filho.hashCode(), new Anexo(7L).hashCode());
	}

	@Test
	public void proxyIgualAoAnexoComSeuId() {
		Anexo anexo = new Anexo(new byte[] { 1 });
		daoService.incluir(anexo);
		// Closing the EntityManager makes getReference return an uninitialized proxy rather than
		// the instance already loaded.
		JpaDaoImplJse.closeCurrentEntityManager();

		Anexo proxy = dao.getCurrentEntityManager().getReference(Anexo.class, anexo.getId());
		assertNotSame(Anexo.class, proxy.getClass());
		// getCorrectBeanClass maps the proxy class to Anexo and returns Anexo itself unchanged.
		assertSame(Anexo.class, Util.getCorrectBeanClass(proxy.getClass()));
		assertSame(Anexo.class, Util.getCorrectBeanClass(Anexo.class));
		assertTrue(anexo.equals(proxy));
	}
}
