package org.utils.core.mensagem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of messages; getMensagens() gives the live list, to which messages are added.
 */
public class MensagemLista implements Serializable {

	private static final long serialVersionUID = 5112587000215367744L;

	private final List<Mensagem> mensagens = new ArrayList<Mensagem>();

	public List<Mensagem> getMensagens() {
		return mensagens;
	}
}
