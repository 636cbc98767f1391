package org.utils.core.mensagem;

import java.io.Serializable;

/**
 * A label and its value shown with a {@link Mensagem}.
 */
public class MensagemElemento implements Serializable {

	private static final long serialVersionUID = -1956281398227049154L;

	private final String rotulo;
	private final String valor;

	public MensagemElemento(String rotulo, String valor) {
		this.rotulo = rotulo;
		this.valor = valor;
	}

	public String getRotulo() {
		return rotulo;
	}

	public String getValor() {
		return valor;
	}
}
