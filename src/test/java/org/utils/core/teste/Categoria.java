/*
 * A JPA test entity: a category with a description, an optional parent category and the clients
 * that point at it.
 */
package org.utils.core.teste;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import org.utils.core.domain.base.TransferObject;

@Entity
public class Categoria extends TransferObject<Long> {

	private static final long serialVersionUID = 1L;

	private String descricao;
	private Categoria pai;
	private List<Cliente> clientes;

	public Categoria() {
	}

	public Categoria(String descricao) {
		this.descricao = descricao;
	}

	@Override
	@Id
	@GeneratedValue
	public Long getId() {
		return id;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	/**
	 * A category may point at another one as its parent, forming a tree.
	 */
	@ManyToOne
	public Categoria getPai() {
		return pai;
	}

	public void setPai(Categoria pai) {
		this.pai = pai;
	}

	/**
	 * Cliente.categoria owns this link, so a client is tied to a category by setting it on the
	 * client side.
	 */
	@OneToMany(mappedBy = "categoria")
	public List<Cliente> getClientes() {
		return clientes;
	}

	public void setClientes(List<Cliente> clientes) {
		this.clientes = clientes;
	}
}
