/*
 * Tests SincronizacaoAOPInterceptor through the file queue in the temp folder. Saves made through
 * DaoServiceImpl, and calls to methods marked @Sincronizar, must each leave one message file with
 * header lines, a blank line and the serialized body. Entities without a synchronizer, or saves
 * made while the interceptor is disabled, must leave nothing, and a failing transform must surface
 * as EnfileiramentoException.
 */
package org.utils.core.dao.sync.aop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.oobj.dao.sync.AnexoSincronizador;
import br.com.oobj.dao.sync.ClienteSincronizador;
import br.com.oobj.util.fila.EnfileiramentoException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.utils.core.domain.Anexo;
import org.utils.core.teste.Categoria;
import org.utils.core.teste.Cliente;
import org.utils.core.teste.TesteJpa;

public class SincronizacaoTest extends TesteJpa {

	private final File fila = new File(System.getProperty("java.io.tmpdir"), SincronizacaoAOPInterceptor.FILA_SINCRONIZACAO);

	/**
	 * Empties the queue and enables the interceptor before each test, so each test counts only its
	 * own messages.
	 */
	@Before
	public void habilitar() throws Exception {
		FileUtils.deleteDirectory(fila);
		SincronizacaoAOPInterceptor.setEnabled(true);
	}

	/**
	 * Disables it again so later test classes don't enqueue.
	 */
	@After
	public void desabilitar() throws Exception {
		SincronizacaoAOPInterceptor.setEnabled(false);
	}

	private List<String> mensagens() throws IOException {
		List<String> mensagens = new ArrayList<String>();
		File[] arquivos = fila.listFiles();
		if (arquivos != null) {
			// Files are sorted by name, and the assertions rely on name order matching the order
			// of the calls.
			Arrays.sort(arquivos);
			for (File arquivo : arquivos) {
				mensagens.add(FileUtils.readFileToString(arquivo, StandardCharsets.UTF_8));
			}
		}
		return mensagens;
	}

	/**
	 * The method is empty: the annotation alone must produce a message whose action is "gravar
	 * lote".
	 */
	@Sincronizar("lote")
	public void gravar(Cliente cliente) {
	}

	@Test
	public void incluirAlterarEAnotadoEnfileiram() throws IOException {
		Anexo anexo = new Anexo(new byte[] { 1, 2 });
		daoService.incluir(anexo);
		Cliente cliente = cliente("Ana", 30L, null);
		cliente.setNome("Ana Maria");
		daoService.alterar(cliente);
		gravar(cliente);

		List<String> mensagens = mensagens();
		// There are four messages: one for the Anexo insert, one for the Cliente insert, one for
		// the Cliente update and one for the call to gravar.
		assertEquals(4, mensagens.size());
		String primeira = mensagens.get(0);
		for (String cabecalho : new String[] { "action: incluir\n", "source: org.utils.core.dao.DaoServiceImpl\n", "method: incluir\n",
				"originalType: " + Anexo.class.getName() + "\n", "serializerType: " + AnexoSincronizador.class.getName() + "\n",
				"dataType: " + Anexo.class.getName() + "\n", "sync_timestamp: " }) {
			assertTrue(cabecalho, primeira.contains(cabecalho));
		}
		// The body ends with "anexo 2" because the attachment holds two bytes.
		assertTrue(primeira.endsWith("\n\nanexo 2"));
		assertTrue(mensagens.get(1).contains("action: incluir\n") && mensagens.get(1).endsWith("\n\ncliente Ana"));
		// For the update, ClienteSincronizador sends the data as a String and the body carries the
		// new name.
		assertTrue(mensagens.get(2).contains("action: alterar\n") && mensagens.get(2).contains("dataType: java.lang.String\n")
				&& mensagens.get(2).contains("serializerType: " + ClienteSincronizador.class.getName() + "\n") && mensagens.get(2).endsWith("\n\ncliente Ana Maria"));
		assertTrue(mensagens.get(3).contains("action: gravar lote\n") && mensagens.get(3).contains("method: gravar\n"));
	}

	/**
	 * Categoria has no synchronizer and the Cliente is saved while the interceptor is disabled, so
	 * the queue stays empty while both rows are still stored.
	 */
	@Test
	public void semSincronizadorOuDesabilitadoNadaEnfileira() throws Exception {
		categoria("VIP", null);
		SincronizacaoAOPInterceptor.setEnabled(false);
		cliente("Ana", 30L, null);
		assertEquals(0, mensagens().size());
		assertEquals(2, daoService.count("select bean from Cliente bean", null) + daoService.count("select bean from Categoria bean", null));
	}

	@Test
	public void transformQueFalhaChegaComoEnfileiramentoException() throws IOException {
		try {
			// A client named "erro" makes the transform fail, and nothing may stay in the queue.
			cliente("erro", 30L, null);
		} catch (Exception e) {
			assertTrue(e instanceof EnfileiramentoException);
			assertEquals(0, mensagens().size());
			return;
		}
		// Reached only when no exception was thrown.
		throw new AssertionError();
	}
}
