/*
 * A JPA test entity for a client, with its name, code, age, category, attachments and registration
 * date, plus a named query that lists a category's clients ordered by name.
 */
package org.utils.core.teste;

import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQuery;

import org.hibernate.annotations.Type;
import org.utils.core.domain.Anexo;
import org.utils.core.domain.base.TransferObject;

@Entity
@NamedQuery(name = "Cliente.porCategoria", query = "select c from Cliente c where c.categoria.descricao = :descricao order by c.nome")
public class Cliente extends TransferObject<Long> {

	private static final long serialVersionUID = 1L;

	private String nome;
	private String codigo;
	private Long idade;
	private Categoria categoria;
	private List<Anexo> anexos;
	private Date cadastro;

	public Cliente() {
	}

	public Cliente(String nome, Long idade, Categoria categoria) {
		this.nome = nome;
		this.idade = idade;
		this.categoria = categoria;
	}

	@Override
	@Id
	@GeneratedValue
	public Long getId() {
		return id;
	}

	/**
	 * Saving a client with a null nome fails at the database.
	 */
	@Column(nullable = false)
	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public Long getIdade() {
		return idade;
	}

	public void setIdade(Long idade) {
		this.idade = idade;
	}

	@ManyToOne
	public Categoria getCategoria() {
		return categoria;
	}

	public void setCategoria(Categoria categoria) {
		this.categoria = categoria;
	}

	/**
	 * This side owns the link, so its join table is Cliente_Anexo, which TesteJpa empties first.
	 */
	@ManyToMany
	public List<Anexo> getAnexos() {
		return anexos;
	}

	public void setAnexos(List<Anexo> anexos) {
		this.anexos = anexos;
	}

	/**
	 * cadastro is stored through the Hibernate type DatetimeOffsetType and not the default date
	 * mapping.
	 */
	@Type(type = "org.utils.core.dao.jpa.customtypes.DatetimeOffsetType")
	public Date getCadastro() {
		return cadastro;
	}

	public void setCadastro(Date cadastro) {
		this.cadastro = cadastro;
	}
}
