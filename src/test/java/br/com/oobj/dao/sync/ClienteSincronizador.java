/*
 * Test synchronizer mapping a Cliente to "cliente <nome>". It throws IllegalStateException for the
 * name "erro" so that a failing transform can be exercised.
 */
package br.com.oobj.dao.sync;

import org.utils.core.teste.Cliente;

public class ClienteSincronizador extends SincronizadorParaTexto<Cliente> {

	@Override
	public String transform(Cliente original) {
		if ("erro".equals(original.getNome())) {
			throw new IllegalStateException("falha ao transformar");
		}
		return "cliente " + original.getNome();
	}
}
