package org.utils.core.listagem;

import java.util.AbstractList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.utils.core.dao.jpa.jse.JpaDaoImplJse;

/**
 * Lista 'fraca' de carregamento preguicoso ('weak' lazy loading) que atua como um proxy a uma lista de resultados.
 * Sua implementacao divide o resultado em paginas mantendo apenas uma pagina carregada na memoria.
 *
 */
public class WeakLazyList<E> extends AbstractList<E> {

	private static final Logger LOGGER = Logger.getLogger(WeakLazyList.class);

	private E entity;

	private String queryString;

	/**
	 * Holds only the last loaded page, keyed by absolute list index.
	 */
	private Map<Integer, E> loaded;

	private Map<String, Object> parameters;

	private int numResults;

	private ValueListInfo valueListInfo;

	private int pagingNumber = ValueListInfo.FIRST_PAGE;

	private boolean isExato;

	private String jpaJoin;

	private JpaDaoImplJse dao = new JpaDaoImplJse();

	public WeakLazyList(E entity, String queryWhere, Map<String, Object> parameters, ValueListInfo valueListInfo) {
		this(entity, queryWhere, parameters, valueListInfo, true);
	}

	public WeakLazyList(E entity, String queryWhere, Map<String, Object> parameters, ValueListInfo valueListInfo, boolean isExato) {
		this(entity, queryWhere, parameters, valueListInfo, isExato, null);
	}

	public WeakLazyList(E entity, String queryWhere, Map<String, Object> parameters, ValueListInfo valueListInfo, boolean isExato, String jpaJoin) {
		super();
		this.entity = entity;
		this.queryString = queryWhere;
		this.valueListInfo = valueListInfo;
		this.parameters = parameters;
		this.isExato = isExato;
		this.jpaJoin = jpaJoin;
		// Counted once here, so size() stays fixed even if the underlying data changes.
		this.numResults = dao.count(entity, valueListInfo, 1L, isExato, queryWhere, parameters, jpaJoin);
		LOGGER.info("WeakLazyList - queryString: " + queryWhere + "; total de registros: " + numResults);
	}

	/**
	 * @param queryString É a query sem o uso da palavra 'entity'
	 *            Persistence.createQuery("SELECT y.coluna, var(x.coluna) FROM ClasseA x INNER JOIN ClasseB y ON
	 *            x.id_classea=y.id_classea WHERE x.nu_num_final = 5 GROUP BY y.coluna");
	 * @param parameters
	 * @param valueListInfo
	 */
	public WeakLazyList(String queryString, Map<String, Object> parameters, ValueListInfo valueListInfo) {
		super();
		this.queryString = queryString;
		this.valueListInfo = valueListInfo;
		this.parameters = parameters;
		this.numResults = dao.count(queryString, parameters);
		LOGGER.info("WeakLazyList - queryString: " + queryString + "; total de registros: " + numResults);
	}

	@Override
	public int size() {
		return numResults;
	}

	/**
	 * The returned map is replaced on the next cache miss.
	 */
	public Map<Integer, E> getLoaded(int index) {
		get(index);

		return loaded;
	}

	@Override
	public E get(int index) {
		// A miss loads the page that holds index, so reads may come in any order.
		boolean loadNewList = true;
		if (loaded != null) {
			if (loaded.containsKey(index)) {
				loadNewList = false;
			}
		}

		if (loadNewList == true) {
			LOGGER.info("Carregando proximos " + numResults + " registros");
			JpaDaoImplJse.openCurrentEntityManager();
			// This changes the caller's ValueListInfo by forcing paging and moving its page.
			valueListInfo.setAllPages(false);
			pagingNumber = index / valueListInfo.getPagingNumberPer() + 1;
			valueListInfo.setPagingPage(pagingNumber);

			if (loaded != null) {
				loaded.clear();
				loaded = null;
			}

			loaded = new HashMap<Integer, E>();

			List<E> results = null;

			try {
				if (entity != null) {
					results = dao.<E>findNearest(entity, valueListInfo, 1L, isExato, queryString, parameters, false, jpaJoin).getList();
				}
				else {
					results = dao.<E>executeJpaql(queryString, parameters, valueListInfo, false).getList();
				}
			} finally {
				JpaDaoImplJse.closeCurrentEntityManager();
			}

			if (results != null) {
				for (int j = 0; j < results.size(); j++) {
					// Keys are absolute: the loaded page begins at the first index of its page.
					loaded.put((pagingNumber - 1) * valueListInfo.getPagingNumberPer() + j, results.get(j));
				}

				results.clear();
				results = null;
			}
		}

		// Null when the loaded page is empty or shorter than expected.
		return loaded.get(index);
	}

	public ValueListInfo getValueListInfo() {
		return valueListInfo;
	}

}
