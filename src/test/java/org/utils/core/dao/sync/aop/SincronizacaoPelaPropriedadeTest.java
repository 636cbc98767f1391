/*
 * Checks that the system property alone turns synchronization on: saving an Anexo writes one
 * message into the queue folder without any call to SincronizacaoAOPInterceptor.setEnabled.
 */
package org.utils.core.dao.sync.aop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.utils.core.domain.Anexo;
import org.utils.core.teste.TesteJpa;

public class SincronizacaoPelaPropriedadeTest extends TesteJpa {

	static {
		// Set when the class loads, before any test or TesteJpa setup runs, so the interceptor
		// already sees it on the first save.
		System.setProperty("enable-data-migration", "true");
	}

	@Test
	public void propriedadeLigadaEnfileiraSemSetEnabled() throws Exception {
		File fila = new File(System.getProperty("java.io.tmpdir"), SincronizacaoAOPInterceptor.FILA_SINCRONIZACAO);
		FileUtils.deleteDirectory(fila);
		daoService.incluir(new Anexo(new byte[] { 1, 2, 3 }));

		File[] mensagens = fila.listFiles();
		assertEquals(1, mensagens == null ? 0 : mensagens.length);
		// The body ends with "anexo 3" because the attachment holds three bytes.
		assertTrue(FileUtils.readFileToString(mensagens[0], StandardCharsets.UTF_8).endsWith("\n\nanexo 3"));
	}
}
