/*
 * Tests Mensagem equality and its ordered elements, and the ways RegraNegocioException is built
 * from one message, a MensagemLista, a list or a text with a type.
 */
package org.utils.core.mensagem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;
import org.utils.core.exceptions.RegraNegocioException;

public class MensagemTest {

	@Test
	public void igualdadePorDescricaoEArgs() {
		// Equality and hashCode go by the description and the arguments only: the type and the url
		// differ here, yet the two messages are equal.
		Mensagem erro = new Mensagem("campo {0}", TypeMessage.ERRO, Arrays.asList("nome"));
		Mensagem alerta = new Mensagem("campo {0}", TypeMessage.ALERTA, Arrays.asList("nome"));
		alerta.setUrl("/ajuda");
		assertEquals(erro, alerta);
		assertEquals(erro.hashCode(), alerta.hashCode());
		assertFalse(erro.equals(new Mensagem("campo {0}", TypeMessage.ERRO, Arrays.asList("idade"))));
		assertFalse(erro.equals(new Mensagem("campo", TypeMessage.ERRO, Arrays.asList("nome"))));

		// Elements keep their insertion order, not label order: "b" stays first.
		erro.addElemento("b", "2");
		erro.addElemento("a", "1");
		assertEquals("b", erro.getElementos().get(0).getRotulo());
		assertEquals("1", erro.getElementos().get(1).getValor());
	}

	@Test
	public void regraNegocioExceptionGuardaAsMensagens() {
		Mensagem mensagem = new Mensagem("Saldo insuficiente", TypeMessage.ERRO);
		// Built from one message, the exception's text is that message's description.
		RegraNegocioException deMensagem = new RegraNegocioException(mensagem);
		assertEquals("Saldo insuficiente", deMensagem.getMessage());
		assertEquals(Arrays.asList(mensagem), deMensagem.getMensagens());

		MensagemLista lista = new MensagemLista();
		lista.getMensagens().add(mensagem);
		lista.getMensagens().add(new Mensagem("Conta bloqueada", TypeMessage.ALERTA));
		assertEquals(lista.getMensagens(), new RegraNegocioException(lista).getMensagens());
		// Built from a list, the exception has no single text, so getMessage is null.
		assertNull(new RegraNegocioException(lista).getMessage());
		assertEquals(2, new RegraNegocioException(lista.getMensagens()).getNumeroMensagens());

		// A text with a type makes a single message: next returns it, and then hasNext is false.
		RegraNegocioException deTexto = new RegraNegocioException("Prazo vencido", TypeMessage.ALERTA);
		assertEquals("Prazo vencido", deTexto.getMessage());
		assertEquals(TypeMessage.ALERTA, deTexto.next().getTipo());
		assertFalse(deTexto.hasNext());
	}
}
