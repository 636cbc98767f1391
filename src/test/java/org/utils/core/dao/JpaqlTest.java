/*
 * Runs JPQL, named and native queries through DaoService over three clients: Ana (30) and Bia (25)
 * in VIP, and Caio (40) without a category. Covers paging and counting of JPQL listings, unique
 * results, native updates inside an explicit transaction, and bulk update and delete.
 */
package org.utils.core.dao;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.utils.core.dao.jpa.jse.JpaDaoForTests;
import org.utils.core.dao.transaction.aop.Transacional;
import org.utils.core.listagem.ValueList;
import org.utils.core.listagem.ValueListInfo;
import org.utils.core.teste.Categoria;
import org.utils.core.teste.Cliente;
import org.utils.core.teste.TesteJpa;

public class JpaqlTest extends TesteJpa {

	@Before
	public void dados() {
		Categoria vip = categoria("VIP", null);
		cliente("Ana", 30L, vip);
		cliente("Bia", 25L, vip);
		cliente("Caio", 40L, null);
	}

	@Test
	public void executarJpaql() {
		// The entity may be named fully qualified or, as below, by its simple name.
		ValueList todos = daoService.executarJpaql("from " + Cliente.class.getName() + " bean");
		assertEquals(3, todos.getList().size());
		assertEquals(3, todos.getValueListInfo().getTotalNumberOfEntries());

		String maiores = "select bean.nome from Cliente bean where bean.idade > :idade";
		// idade > 26 keeps Ana and Caio.
		assertEquals(2, daoService.executarJpaql(maiores, parametro("idade", 26L)).getList().size());

		ValueListInfo info = new ValueListInfo(false, "nome");
		info.setPagingNumberPer(1);
		info.setSortingDirectionName("desc");
		// Sorted by nome descending with one row per page, page 1 is Caio and the count gives two
		// pages.
		assertEquals(Arrays.asList("Caio"), daoService.executarJpaql(maiores, parametro("idade", 26L), info, true).getList());
		assertEquals(2, info.getTotalNumberOfPages());

		info.setPagingPage(2);
		// Page 2 holds Ana; this overload names the persistence unit and skips counting.
		assertEquals(Arrays.asList("Ana"), daoService.executarJpaql(maiores, parametro("idade", 26L), info, JpaDaoForTests.DEFAULT_NAME_PERSISTENCE_UNIT, false).getList());
	}

	@Test
	public void resultadoUnicoNamedQueryENativas() {
		// The count comes back as a Long.
		assertEquals(Long.valueOf(3), daoService.executarJpaqlUniqueResult("select count(c) from Cliente c"));
		assertEquals("Caio", daoService.executarJpaqlUniqueResult("select c.nome from Cliente c where c.idade = :idade", parametro("idade", 40L)));

		List<Cliente> vips = daoService.<Cliente> executarNamedQuery("Cliente.porCategoria", parametro("descricao", "VIP")).getList();
		assertEquals(Arrays.asList("Ana", "Bia"), Arrays.asList(vips.get(0).getNome(), vips.get(1).getNome()));

		// The native update runs inside a transaction begun and committed here. It moves Bia from
		// 25 to 26, which the native select then finds.
		transacao.beginCurrentTransaction();
		daoService.executeNativeQueryIsUpdate("update Cliente set idade = idade + 1 where nome = :nome", parametro("nome", "Bia"));
		transacao.commitCurrentTransaction();
		List<Object> nomes = daoService.executeNativeQuery("select nome from Cliente where idade = :idade", parametro("idade", 26L));
		assertEquals(Arrays.asList((Object) "Bia"), nomes);
		assertEquals(3, daoService.executeNativeQuery("select nome from Cliente").size());
	}

	@Test
	public void atualizacaoEExclusaoEmMassa() {
		// Only Ana and Bia have a category, so two rows change.
		assertEquals(Integer.valueOf(2), atualizarIdade(50L));
		assertEquals(Long.valueOf(2), daoService.executarJpaqlUniqueResult("select count(c) from Cliente c where c.idade = 50"));

		transacao.beginCurrentTransaction();
		// Removes Caio, the only client without a category, which leaves two.
		assertEquals(Integer.valueOf(1), daoService.executarJpaqlDelete("delete from Cliente c where c.categoria is null", null));
		transacao.commitCurrentTransaction();
		assertEquals(2, daoService.count("select bean from Cliente bean", null));
	}

	@Transacional
	private Integer atualizarIdade(Long idade) {
		return daoService.executarJpaqlDeleteOrUpdate("update Cliente c set c.idade = :idade where c.categoria is not null", parametro("idade", idade));
	}
}
