/*
 * Tests the paged listings over five Cliente rows. WeakLazyList loads by example or by JPQL one
 * page at a time, and ValueListScroller with ValueListRecordScroller walks every page record by
 * record. The record scroller's remove works only after next, and ValueListImpl walks a plain
 * iterator. Every listing sorts on nome.
 */
package org.utils.core.listagem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.utils.core.listagem.scroller.ValueListRecordScroller;
import org.utils.core.listagem.scroller.ValueListScroller;
import org.utils.core.teste.Cliente;
import org.utils.core.teste.TesteJpa;

public class ListasTest extends TesteJpa {

	/**
	 * All five names in the order that sorting on nome produces.
	 */
	private static final List<String> TODOS = Arrays.asList("Ana", "Bia", "Caio", "Dora", "Eva");

	@Before
	public void dados() {
		// Inserted out of order so results must come from the sort; idade is the name's length, so
		// Ana, Bia and Eva get 3 and Caio and Dora get 4.
		for (String nome : new String[] { "Eva", "Caio", "Ana", "Dora", "Bia" }) {
			cliente(nome, (long) nome.length(), null);
		}
	}

	/**
	 * Sorts on "nome", which the expected lists show as ascending, with the given page size.
	 */
	private static ValueListInfo paginas(int tamanho) {
		ValueListInfo info = new ValueListInfo(false, "nome");
		info.setPagingNumberPer(tamanho);
		return info;
	}

	private static List<String> nomes(Iterable<Cliente> clientes) {
		List<String> nomes = new ArrayList<String>();
		for (Cliente cliente : clientes) {
			nomes.add(cliente.getNome());
		}
		return nomes;
	}

	@Test
	public void weakLazyListCarregaUmaPaginaPorVez() {
		// An empty Cliente as example matches all five rows, read two per page; iterating twice
		// must give the same names.
		WeakLazyList<Cliente> porExemplo = new WeakLazyList<Cliente>(new Cliente(), null, new HashMap<String, Object>(), paginas(2));
		assertEquals(5, porExemplo.size());
		assertEquals(TODOS, nomes(porExemplo));
		assertEquals(TODOS, nomes(porExemplo));

		// idade > 3 leaves Caio and Dora, read one per page.
		WeakLazyList<Cliente> porJpaql = new WeakLazyList<Cliente>("from Cliente bean where bean.idade > :idade", parametro("idade", 3L), paginas(1));
		assertEquals(2, porJpaql.size());
		assertEquals(Arrays.asList("Caio", "Dora"), nomes(porJpaql));
	}

	@Test
	public void scrollersPercorremTodasAsPaginas() {
		ValueListScroller<Cliente> scroller = new ValueListScroller<Cliente>("from Cliente bean", null, paginas(2));
		assertEquals(TODOS, nomes(new ValueListRecordScroller<Cliente>(scroller)));

		Cliente exemplo = new Cliente();
		exemplo.setIdade(3L);
		// The example with idade 3 matches Ana, Bia and Eva.
		assertEquals(Arrays.asList("Ana", "Bia", "Eva"), nomes(new ValueListRecordScroller<Cliente>(new ValueListScroller<Cliente>(exemplo, null, null, paginas(1)))));

		// No client is older than 9, so the scroller has nothing to give.
		ValueListScroller<Cliente> vazio = new ValueListScroller<Cliente>("from Cliente bean where bean.idade > :idade", parametro("idade", 9L), paginas(2));
		assertFalse(new ValueListRecordScroller<Cliente>(vazio).hasNext());
	}

	@Test
	public void removeTiraORegistroQueNextDeu() {
		ValueListRecordScroller<Cliente> registros = new ValueListRecordScroller<Cliente>(new ValueListScroller<Cliente>("from Cliente bean", null, paginas(3)));
		try {
			// remove before any next must throw IllegalStateException.
			registros.remove();
			fail();
		} catch (IllegalStateException e) {
		}
		assertEquals("Ana", registros.next().getNome());
		registros.remove();
		// Removing Ana must not make the scroller skip Bia.
		assertEquals("Bia", registros.next().getNome());
	}

	@Test
	public void valueListImplPercorreOIteradorRecebido() {
		// next and nextElement both advance the same iterator, and getList still gives both
		// values.
		ValueListImpl<String> lista = new ValueListImpl<String>(Arrays.asList("a", "b").iterator(), new ValueListInfo());
		assertEquals(Arrays.asList("a", "b"), lista.getList());
		assertEquals("a", lista.next());
		assertEquals("b", lista.nextElement());
		assertFalse(lista.hasMoreElements());
	}
}
