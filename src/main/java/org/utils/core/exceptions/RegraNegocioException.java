/*
 * Checked exception that carries business-rule messages as a list of Mensagem objects, filled by
 * the constructors and appended to by setMensagem and setMensagens. It is both Iterable and its
 * own Iterator: iterator(), hasNext(), next() and remove() share one cursor over that list,
 * created on first use and never reset. A second pass over the same exception therefore finds
 * nothing left, and messages should be added before iteration starts.
 */
package org.utils.core.exceptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.utils.core.mensagem.Mensagem;
import org.utils.core.mensagem.MensagemLista;
import org.utils.core.mensagem.TypeMessage;

public class RegraNegocioException extends Exception implements Iterable<Mensagem>, Iterator<Mensagem> {

	private static final long serialVersionUID = -6309768202754845255L;
	private final List<Mensagem> mensagens = new ArrayList<Mensagem>();
	private Iterator<Mensagem> iterator;

	public RegraNegocioException(Mensagem mensagem, Throwable e) {
		super(mensagem.getDescricao(), e);
		setMensagem(mensagem);
	}

	/**
	 * No text is passed to super, so getMessage() is null here and in the List constructor; the
	 * messages live only in the list.
	 */
	public RegraNegocioException(MensagemLista mensagemLista) {
		setMensagens(mensagemLista);
	}

	public RegraNegocioException(List<Mensagem> mensagens) {
		this.mensagens.addAll(mensagens);
	}

	public RegraNegocioException(Mensagem mensagem) {
		super(mensagem.getDescricao());
		setMensagem(mensagem);
	}

	public RegraNegocioException(String mensagem, TypeMessage tipo) {
		super(mensagem);
		setMensagem(mensagem, tipo);
	}

	public void setMensagem(String stringMensagem, TypeMessage tipo) {
		mensagens.add(new Mensagem(stringMensagem, tipo));
	}

	public void setMensagem(Mensagem mensagem) {
		mensagens.add(mensagem);
	}

	public List<Mensagem> getMensagens() {
		return mensagens;
	}

	/**
	 * Adiciona mensagens.
	 * 
	 * @param mensagemLista
	 *            MensagemLista.
	 */
	public void setMensagens(MensagemLista mensagemLista) {
		mensagens.addAll(mensagemLista.getMensagens());
	}

	public int getNumeroMensagens() {
		return mensagens.size();
	}

	@Override
	public boolean hasNext() {
		if (iterator == null) {
			iterator = mensagens.iterator();
		}
		return iterator.hasNext();
	}

	@Override
	public Mensagem next() {
		if (iterator == null) {
			iterator = mensagens.iterator();
		}
		return iterator.next();
	}

	@Override
	public void remove() {
		if (iterator == null) {
			iterator = mensagens.iterator();
		}
		iterator.remove();
	}

	@Override
	public Iterator<Mensagem> iterator() {
		if (iterator == null) {
			iterator = mensagens.iterator();
		}
		return iterator;
	}

}
