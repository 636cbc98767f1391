/*
 * Runs the full cycle against the default persistence unit. The factory is created before the
 * DaoServiceImpl is built over a JpaDaoImplJse, and at the end the thread's EntityManager is
 * closed before the factory.
 */
package org.utils.core;

import java.util.List;

import org.utils.core.dao.DaoService;
import org.utils.core.dao.DaoServiceImpl;
import org.utils.core.dao.jpa.jse.JpaDaoImplJse;
import org.utils.core.domain.Anexo;
import org.utils.core.listagem.ValueList;
import org.utils.core.listagem.ValueListInfo;

/**
 * The library as a caller uses it: the default persistence unit, two Anexo added, listed sorted
 * and paged, counted, one loaded by id and one deleted.
 */
public class Exemplo {

	public static void main(String[] args) {
		JpaDaoImplJse.createEntityManagerFactory();
		DaoService daoService = new DaoServiceImpl(new JpaDaoImplJse());

		Anexo primeiro = new Anexo("primeiro".getBytes());
		Anexo segundo = new Anexo("segundo".getBytes());
		daoService.incluir(primeiro);
		daoService.incluir(segundo);
		System.out.println("incluidos: " + primeiro + ", " + segundo);

		// Sorted by id descending with one row per page, so the two rows span two pages and the
		// first page holds one Anexo.
		ValueListInfo pagina = new ValueListInfo(false, "id");
		pagina.setSortingDirectionName("desc");
		pagina.setPagingNumberPer(1);
		// The true flag asks for a count, which is what fills the page and entry totals printed
		// below.
		ValueList<Anexo> lista = daoService.listarTodos(Anexo.class, pagina, true);
		List<Anexo> anexos = lista.getList();
		System.out.println("pagina 1 de " + pagina.getTotalNumberOfPages() + ", por id desc: " + anexos);
		System.out.println("total: " + pagina.getTotalNumberOfEntries());

		Anexo lido = daoService.consultar(Anexo.class, primeiro.getId());
		System.out.println("consultado: " + lido + " = " + new String(lido.getBytes()));

		daoService.excluir(segundo);
		System.out.println("excluido " + segundo + "; restam " + daoService.listarTodos(Anexo.class).getList());

		JpaDaoImplJse.closeCurrentEntityManager();
		JpaDaoImplJse.closeEntityManagerFactory();
	}
}
