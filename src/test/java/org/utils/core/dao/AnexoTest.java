/*
 * Round-trips an Anexo's bytes. The thread's EntityManager is closed after the insert, so the read
 * by the generated id goes through a new one and not through the instance already held.
 */
package org.utils.core.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.utils.core.dao.jpa.jse.JpaDaoForTests;
import org.utils.core.dao.jpa.jse.JpaDaoImplJse;
import org.utils.core.domain.Anexo;

public class AnexoTest {

	@Test
	public void incluidoEEncontradoPeloId() {
		DaoService daoService = new DaoServiceImpl(new JpaDaoForTests());
		Anexo anexo = new Anexo(new byte[] { 1, 2, 3 });

		daoService.incluir(anexo);
		JpaDaoImplJse.closeCurrentEntityManager();

		assertNotNull(anexo.getId());
		Anexo lido = daoService.consultar(Anexo.class, anexo.getId());
		assertArrayEquals(new byte[] { 1, 2, 3 }, lido.getBytes());
	}
}
