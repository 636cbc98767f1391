/*
 * Loads a JPA query result one page at a time for ValueListRecordScroller, which calls
 * existsResult, then nextPage and hasNextPage. The first page is fetched in the constructor. Each
 * later nextPage call re-runs the query for the page held in pagingPage and stores the new list
 * and page count. It then clears the entity manager, so loaded rows are detached.
 */
package org.utils.core.listagem.scroller;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.utils.core.dao.DaoService;
import org.utils.core.dao.DaoServiceImpl;
import org.utils.core.dao.jpa.jse.JpaDaoImplJse;
import org.utils.core.listagem.ValueList;
import org.utils.core.listagem.ValueListInfo;

public class ValueListScroller<I extends Serializable> {

	private I entity;

	private String jpaql;
	private Map<String, Object> parameters;
	private JpaDaoImplJse dao = new JpaDaoImplJse();
	private DaoService daoService = new DaoServiceImpl(dao);
	/**
	 * Page that the next nextPage call loads or returns; it advances by one after each page is
	 * handed out.
	 */
	private int pagingPage = ValueListInfo.FIRST_PAGE;
	private int totalNumberOfPages = 0;
	private List<I> list;
	private ValueListInfo valueListInfo;

	public ValueListScroller(String jpaql, Map<String, Object> parameters, ValueListInfo valueListInfo) {
		this.jpaql = jpaql;
		this.parameters = parameters;
		this.valueListInfo = valueListInfo;
		if (valueListInfo != null) {
			execute();
		}
	}

	private void execute() {
		valueListInfo.setPagingPage(pagingPage);

		ValueList<I> valueList = getValueList();
		// The info returned by the DAO replaces the one passed in, so the page number and page
		// total come from the query result.
		valueListInfo = valueList.getValueListInfo();
		list = valueList.getList();
		pagingPage = valueListInfo.getPagingPage();
		totalNumberOfPages = valueListInfo.getTotalNumberOfPages();

		dao.getCurrentEntityManager().clear();
	}

	protected ValueList<I> getValueList() {
		ValueList<I> valueList = null;
		if (entity != null) {
			valueList = daoService.listar(entity, valueListInfo, jpaql, parameters, true);
		} else {
			valueList = daoService.executarJpaql(jpaql, parameters, valueListInfo, true);
		}

		return valueList;
	}

	public ValueListScroller(I entity, String jpaql, Map<String, Object> parameters, ValueListInfo valueListInfo) {
		this.entity = entity;
		this.jpaql = jpaql;
		this.parameters = parameters;
		this.valueListInfo = valueListInfo;
		execute();
	}

	public boolean existsResult() {
		return !list.isEmpty();
	}

	public boolean hasNextPage() {
		// True while the page count is at least the page that nextPage would load next.
		if (totalNumberOfPages >= pagingPage) {
			return true;
		}
		return false;
	}

	public List<I> nextPage() throws NoSuchElementException {
		// The first page is already in list from the constructor, so it is returned without
		// querying again.
		if (pagingPage == ValueListInfo.FIRST_PAGE) {
			pagingPage++;
			return list;
		}

		execute();

		pagingPage++;
		return list;
	}
}
