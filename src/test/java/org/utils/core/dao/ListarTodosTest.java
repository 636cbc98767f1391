/*
 * Tests listarTodos paging and sorting on five clients, the rejection of unsafe sort columns, and
 * the window of page numbers offered for navigation.
 */
package org.utils.core.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.junit.Before;
import org.junit.Test;
import org.utils.core.exceptions.PersistenciaException;
import org.utils.core.listagem.Sort;
import org.utils.core.listagem.SortDirection;
import org.utils.core.listagem.ValueListInfo;
import org.utils.core.teste.Cliente;
import org.utils.core.teste.TesteJpa;

public class ListarTodosTest extends TesteJpa {

	@Before
	public void dados() {
		cliente("Carla", 20L, null);
		cliente("Ana", 30L, null);
		cliente("Eva", 20L, null);
		cliente("Bia", 30L, null);
		cliente("Dora", 20L, null);
	}

	private List<String> nomes(ValueListInfo info, boolean contar) {
		List<String> nomes = new ArrayList<String>();
		for (Cliente cliente : daoService.listarTodos(Cliente.class, info, contar).getList()) {
			nomes.add(cliente.getNome() + cliente.getIdade());
		}
		return nomes;
	}

	@Test
	public void paginaOrdenadaPorColunaEDirecao() {
		ValueListInfo info = new ValueListInfo(false, "nome");
		info.setPagingNumberPer(2);
		info.setPagingPage(2);
		// By nome ascending the order is Ana, Bia, Carla, Dora, Eva. Page 2 of size 2 is Carla and
		// Dora, and 5 entries make 3 pages.
		assertEquals(Arrays.asList("Carla20", "Dora20"), nomes(info, true));
		assertEquals(5, info.getTotalNumberOfEntries());
		assertEquals(3, info.getTotalNumberOfPages());

		info.setSortingDirectionName("desc");
		// Descending gives Eva, Dora, Carla, Bia, Ana, so page 2 becomes Carla and Bia.
		assertEquals(Arrays.asList("Carla20", "Bia30"), nomes(info, false));
		assertEquals(2, info.getNumberItensInPage());
	}

	@Test
	public void ordenadaPorListaDeSort() {
		ValueListInfo info = new ValueListInfo();
		assertTrue(info.addSort(new Sort("idade", SortDirection.DESCENDING)));
		assertTrue(info.addSort(new Sort("nome", SortDirection.ASCENDING)));
		// A duplicate Sort, equal by column and direction, is refused.
		assertEquals(false, info.addSort(new Sort("nome", SortDirection.ASCENDING)));
		// Age descending puts the two 30-year-olds first, and each age group is then ordered by
		// name.
		assertEquals(Arrays.asList("Ana30", "Bia30", "Carla20", "Dora20", "Eva20"), nomes(info, false));
	}

	@Test
	public void colunaDeOrdenacaoInvalidaRecusada() {
		ValueListInfo comColuna = new ValueListInfo("nome; delete from Cliente");
		ValueListInfo comSort = new ValueListInfo();
		comSort.addSort(new Sort("nome..idade", null));
		for (ValueListInfo info : new ValueListInfo[] { comColuna, comSort }) {
			try {
				nomes(info, false);
				fail();
			} catch (PersistenciaException e) {
				// The injected statement and the double dot are both refused before running, with
				// IllegalArgumentException as the root cause. All five rows still exist
				// afterwards.
				assertTrue(ExceptionUtils.getRootCause(e) instanceof IllegalArgumentException);
			}
		}
		assertEquals(5, daoService.listarTodos(Cliente.class).getList().size());
	}

	@Test
	public void paginasParaNavegar() {
		ValueListInfo info = new ValueListInfo(false, null);
		info.setTotalNumberOfEntries(400);
		info.setPagingPage(10);
		// The window holds eight pages starting four before the current one. At page 20 it shifts
		// back to 13–20 instead of staying centred.
		assertEquals(Arrays.asList(6, 7, 8, 9, 10, 11, 12, 13), info.getPagesToScroll());
		info.setPagingPage(20);
		assertEquals(Arrays.asList(13, 14, 15, 16, 17, 18, 19, 20), info.getPagesToScroll());
	}
}
