/*
 * Exercises query by example on Cliente over fixed data: categories Geral, VIP (child of Geral)
 * and Comum, and clients Ana Souza (30, VIP, code 123), Mariana (25, Comum, code 4123) and Bruno
 * (40, VIP, one Anexo). Every listing is sorted by nome. The tests cover approximate and exact
 * text, nested examples and their depth limit, collections, extra where and join clauses,
 * counting, and an example that carries an id.
 */
package org.utils.core.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.utils.core.domain.Anexo;
import org.utils.core.listagem.ValueListInfo;
import org.utils.core.teste.Categoria;
import org.utils.core.teste.Cliente;
import org.utils.core.teste.TesteJpa;

public class ConsultaPorExemploTest extends TesteJpa {

	private Categoria vip;
	private Categoria comum;
	private Cliente ana;
	private Cliente mariana;
	private Cliente bruno;

	@Before
	public void dados() {
		Categoria geral = categoria("Geral", null);
		vip = categoria("VIP", geral);
		comum = categoria("Comum", null);
		ana = cliente("Ana Souza", 30L, vip);
		ana.setCodigo("123");
		mariana = cliente("Mariana", 25L, comum);
		mariana.setCodigo("4123");
		bruno = cliente("Bruno", 40L, vip);
		Anexo anexo = new Anexo(new byte[] { 1 });
		daoService.incluir(anexo);
		bruno.setAnexos(new ArrayList<Anexo>(Arrays.asList(anexo)));
		daoService.alterar(ana);
		daoService.alterar(mariana);
		daoService.alterar(bruno);
	}

	/**
	 * subNiveis limits how deep nested examples are followed, and exato switches between exact and
	 * approximate text matching, as the cases below show.
	 */
	private List<String> nomes(Object exemplo, Long subNiveis, boolean exato) {
		return nomes(daoService.<Cliente> listar(exemplo, new ValueListInfo("nome"), subNiveis, exato, false).getList());
	}

	private static List<String> nomes(List<Cliente> clientes) {
		List<String> nomes = new ArrayList<String>();
		for (Cliente cliente : clientes) {
			nomes.add(cliente.getNome());
		}
		return nomes;
	}

	private static Cliente exemplo(String nome, String codigo, Long idade, Categoria categoria) {
		Cliente cliente = new Cliente(nome, idade, categoria);
		cliente.setCodigo(codigo);
		return cliente;
	}

	@Test
	public void textosExatosEAproximados() {
		// Approximate text ignores case and matches anywhere, so "ANA" finds "Ana Souza" and
		// "Mariana", and code "123" also finds "4123".
		assertEquals(Arrays.asList("Ana Souza", "Mariana"), nomes(exemplo("ANA", null, null, null), 0L, false));
		assertEquals(Collections.emptyList(), nomes(exemplo("ANA", null, null, null), 0L, true));
		assertEquals(Arrays.asList("Ana Souza"), nomes(exemplo("Ana Souza", null, null, null), 0L, true));
		assertEquals(Arrays.asList("Ana Souza", "Mariana"), nomes(exemplo(null, "123", null, null), 0L, false));
		assertEquals(Arrays.asList("Ana Souza"), nomes(exemplo(null, "123", null, null), 0L, true));
		assertEquals(Arrays.asList("Bruno"), nomes(exemplo(null, null, 40L, null), 0L, true));
		assertEquals("Mariana", daoService.<Cliente> consultarObjeto(exemplo("Mariana", null, null, null)).getNome());
		assertNull(daoService.consultarObjeto(exemplo("Nenhum", null, null, null)));
	}

	@Test
	public void entidadeAninhadaComESemIdELimiteDeSubniveis() {
		// Exact matching still ignores case here: "vip" finds the category stored as "VIP".
		assertEquals(Arrays.asList("Ana Souza", "Bruno"), nomes(exemplo(null, null, null, new Categoria("vip")), 1L, true));
		// A nested example carrying only an id matches by that id, here Comum.
		assertEquals(Arrays.asList("Mariana"), nomes(exemplo(null, null, null, new Categoria(null) {
			{
				setId(comum.getId());
			}
		}), 1L, true));

		Categoria filha = new Categoria(null);
		filha.setPai(new Categoria("geral"));
		// With limit 0 the nested example is ignored and all three clients come back. With limit 1
		// the parent's description narrows them to the two VIP clients, whose category's parent is
		// Geral.
		assertEquals(Arrays.asList("Ana Souza", "Bruno", "Mariana"), nomes(exemplo(null, null, null, filha), 0L, false));
		assertEquals(Arrays.asList("Ana Souza", "Bruno"), nomes(exemplo(null, null, null, filha), 1L, false));

		Categoria comClientes = new Categoria("vip");
		comClientes.setClientes(Arrays.asList(ana));
		// The clientes list set on the nested example does not narrow the result.
		assertEquals(Arrays.asList("Ana Souza", "Bruno"), nomes(exemplo(null, null, null, comClientes), 1L, true));
	}

	@Test
	public void colecaoWhereJoinEContagem() {
		Cliente comAnexos = new Cliente();
		comAnexos.setAnexos(new ArrayList<Anexo>());
		// An empty anexos list in the example keeps only Bruno, the one client with an attachment.
		assertEquals(Arrays.asList("Bruno"), nomes(comAnexos, 0L, false));

		ValueListInfo info = new ValueListInfo("nome");
		// Extra clauses start with "and" and use the alias bean. Here "a" matches Ana Souza and
		// Mariana, and idade > 26 leaves only Ana.
		String idade = "and bean.idade > :minimo";
		assertEquals(Arrays.asList("Ana Souza"), nomes(daoService.<Cliente> listar(exemplo("a", null, null, null), info, idade, parametro("minimo", 26L)).getList()));
		assertEquals(Arrays.asList("Ana Souza", "Bruno"), nomes(daoService.<Cliente> listar(new Cliente(), info, idade, parametro("minimo", 26L)).getList()));

		String join = "join bean.categoria cat";
		String categoria = "and cat.descricao = :descricao";
		// The join alias cat feeds the extra clause, which narrows the two "a" matches to Mariana.
		// The true flag turns on counting, which sets the total to 1.
		assertEquals(Arrays.asList("Mariana"), nomes(daoService.<Cliente> listar(exemplo("a", null, null, null), info, 0L, false, categoria, parametro("descricao", "Comum"), true, join).getList()));
		assertEquals(1, info.getTotalNumberOfEntries());
		assertEquals(1, daoService.count(exemplo("a", null, null, null), info, 0L, false, categoria, parametro("descricao", "Comum"), join));
		assertEquals(2, daoService.count(exemplo("a", null, null, null), info, 0L, false, null, null, null));
	}

	@Test
	public void exemploComIdFiltraSoPeloId() {
		Cliente exemplo = exemplo("Bruno", null, 40L, vip);
		exemplo.setId(mariana.getId());
		// An id in the example overrides its other fields: nome Bruno, age 40 and VIP are ignored,
		// and Mariana comes back.
		assertEquals(Arrays.asList("Mariana"), nomes(exemplo, 0L, true));
	}
}
