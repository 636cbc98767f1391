/*
 * Stand-in for the client of the queue server, which is not here: each message, its headers and
 * then its content, is written as one file into the folder named after the queue under
 * java.io.tmpdir, so what was queued can be read back.
 */
package br.com.oobj.util.fila;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.io.FileUtils;

public class EnfileiradorInsistente {

	private static final AtomicLong SEQUENCIA = new AtomicLong();

	private final File pasta;

	public EnfileiradorInsistente(String fila) {
		this.pasta = new File(System.getProperty("java.io.tmpdir"), fila);
	}

	/**
	 * Writes "name: value" a header a line, a blank line, then the content.
	 */
	public void enfileirar(String conteudo, Map<String, Object> cabecalhos) throws EnfileiramentoException {
		StringBuilder mensagem = new StringBuilder();
		for (Map.Entry<String, Object> cabecalho : cabecalhos.entrySet()) {
			mensagem.append(cabecalho.getKey()).append(": ").append(cabecalho.getValue()).append('\n');
		}
		mensagem.append('\n').append(conteudo);
		String nome = String.format("%013d-%06d.msg", System.currentTimeMillis(), SEQUENCIA.incrementAndGet());
		try {
			FileUtils.writeStringToFile(new File(pasta, nome), mensagem.toString(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new EnfileiramentoException(e);
		}
	}
}
