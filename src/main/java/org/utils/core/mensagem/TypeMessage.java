package org.utils.core.mensagem;

/**
 * The kinds of {@link Mensagem}.
 */
public enum TypeMessage {

	SUCESSO, INFORMACAO, ALERTA, ERRO

}
