/*
 * Holds a message for the user: a description, its TypeMessage, optional argument strings, a link
 * flag and URL, and an optional list of label/value elements. Identity for equals and hashCode
 * rests only on descricao and args. Two messages with the same text and arguments are therefore
 * equal even when their type, link, URL or elements differ.
 */
package org.utils.core.mensagem;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class Mensagem implements Serializable {

	private static final long serialVersionUID = 3691997807029678670L;

	private boolean link;
	private String url;
	private String descricao;
	private TypeMessage tipo;
	private List<String> args;
	private List<MensagemElemento> elementos;

	public Mensagem() {
	}

	public Mensagem(String descricao, TypeMessage tipo) {
		this(descricao, tipo, null);
	}

	public Mensagem(String descricao, TypeMessage tipo, List<String> args) {
		setTipo(tipo);
		this.descricao = descricao;
		this.args = args;
	}	
	
	public Mensagem(String descricao, TypeMessage tipo, List<String> args, List<MensagemElemento> elementos) {
		setTipo(tipo);
		this.descricao = descricao;
		this.args = args;
		this.elementos = elementos;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the same two fields as equals, so equal messages share a hash; a null field adds 0.
		result = prime * result + ((args == null) ? 0 : args.hashCode());
		result = prime * result + ((descricao == null) ? 0 : descricao.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object objeto) {
		if (objeto instanceof Mensagem) {
			Mensagem outroObjeto = (Mensagem) objeto;
			// Two null descriptions match, while a null and a non-null never do; args lists
			// compare by List.equals, element by element in order.
			return (outroObjeto.descricao == null ? descricao == null : outroObjeto.descricao.equals(descricao)) && (outroObjeto.args == null ? args == null : outroObjeto.args.equals(args));
		}
		return false;
	}

	public void setDescricao(String mensagem, TypeMessage tipo, List<String> args) {
		setTipo(tipo);
		this.descricao = mensagem;
		this.args = args;
	}

	public TypeMessage getTipo() {
		return tipo;
	}

	private void setTipo(TypeMessage tipo) {
		this.tipo = tipo;
	}

	public String getDescricao() {
		return descricao;
	}

	public boolean isLink() {
		return link;
	}

	public void setLink(boolean link) {
		this.link = link;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<String> getArgs() {
		return args;
	}

	public List<MensagemElemento> getElementos() {
		return elementos;
	}

	public void setElementos(List<MensagemElemento> elementos) {
		this.elementos = elementos;
	}
	
	public void addElemento(String rotulo, String valor) {
		// The elements list is created on the first add, so getElementos stays null until then
		// unless setElementos was called.
		if(elementos == null) {
			elementos = new LinkedList<MensagemElemento>();
		}
		elementos.add(new MensagemElemento(rotulo, valor));
	}

}
