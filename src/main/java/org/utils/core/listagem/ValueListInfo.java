/*
 * Extends the value list library's paging info with a list of Sort objects, allPages and
 * realizarCount flags, an item count and a window of page numbers for a pager. Every constructor
 * passes through the (boolean, String) one, which sets 20 rows per page, page 1 and ascending
 * order. getPagesToScroll rebuilds the window from the current page and totals on each call.
 */
package org.utils.core.listagem;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class ValueListInfo extends net.mlw.vlh.ValueListInfo {

	public static final int FIRST_PAGE = 1;

	public static final int DEFAULT_PAGE_SIZE = 20;

	/**
	 * One shared instance with all pages and no sort column; changes made through its setters
	 * reach every holder.
	 */
	public static final ValueListInfo ALL = new ValueListInfo();

	public static final Integer ASCENDING = net.mlw.vlh.ValueListInfo.ASCENDING;

	public static final Integer DESCENDING = net.mlw.vlh.ValueListInfo.DESCENDING;

	private static final long serialVersionUID = 8051464629189458665L;

	private List<Sort> sorts;

	private boolean allPages;

	private boolean realizarCount;

	private int numberItensInPage;

	private List<Integer> pagesToScroll;

	public ValueListInfo(String primarySortColumn, Integer primarySortDirection) {
		// Runs after the delegated constructor, so the given direction replaces its ascending
		// default.
		this(true, primarySortColumn);
		setPrimarySortDirection(primarySortDirection);
	}

	public ValueListInfo(boolean allPages, String primarySortColumn) {
		setPrimarySortColumn(primarySortColumn);
		setAllPages(allPages);
		setPagingNumberPer(DEFAULT_PAGE_SIZE);
		setPagingPage(FIRST_PAGE);
		setPrimarySortDirection(net.mlw.vlh.ValueListInfo.ASCENDING);
	}

	public ValueListInfo(String primarySortColumn) {
		this(true, primarySortColumn);
	}

	public ValueListInfo() {
		this(true, null);
	}

	public int getNumberItensInPage() {
		return numberItensInPage;
	}

	public void setNumberItensInPage(int numberItensInPage) {
		this.numberItensInPage = numberItensInPage;
	}

	public String getSortingDirectionName() {
		Integer sortingDirection = getSortingDirection();
		if (sortingDirection.equals(net.mlw.vlh.ValueListInfo.ASCENDING)) {
			return SortDirection.ASCENDING.getDirection();
		}
		if (sortingDirection.equals(net.mlw.vlh.ValueListInfo.DESCENDING)) {
			return SortDirection.DESCENDING.getDirection();
		}

		return null;
	}

	public void setSortingDirectionName(String direction) {
		super.setPrimarySortDirection(getOrderBy(direction));
	}

	/**
	 * Only the ascending name maps to ascending; null or any other text gives descending.
	 */
	private Integer getOrderBy(String direction) {
		if (direction != null && direction.equals(SortDirection.ASCENDING.getDirection())) {
			return net.mlw.vlh.ValueListInfo.ASCENDING;
		}

		return net.mlw.vlh.ValueListInfo.DESCENDING;
	}

	public boolean addSort(Sort sort) {
		// A sort already in the list, as judged by Sort's equals, is not added again, and false is
		// returned.
		if (getSorts().contains(sort)) {
			return false;
		}

		return getSorts().add(sort);
	}

	public List<Sort> getSorts() {
		if (sorts == null) {
			sorts = new ArrayList<Sort>();
		}

		return sorts;
	}

	public boolean removeSort(Sort sort) {
		return getSorts().remove(sort);
	}

	public boolean isAllPages() {
		return allPages;
	}

	public void setAllPages(boolean allPages) {
		this.allPages = allPages;
	}

	public boolean isRealizarCount() {
		return realizarCount;
	}

	public void setRealizarCount(boolean realizarCount) {
		this.realizarCount = realizarCount;
	}

	public List<Integer> getPagesToScroll() {
		gerarPagesToScroll();
		return pagesToScroll;
	}

	private void gerarPagesToScroll() {
		pagesToScroll = new ArrayList<Integer>();

		int currentPage = getPagingPage();

		int maxPages = 8;

		if (maxPages <= 1) {
			maxPages = 1;
		}

		int pageCount = getTotalNumberOfPages();

		// With one page or fewer, that page number is listed only when there is at least one
		// entry.
		if (pageCount <= 1) {
			if (getTotalNumberOfEntries() >= 1) {
				pagesToScroll.add(pageCount);
			}

			return;
		}

		int pages;
		int start;

		int delta = maxPages / 2;

		// Example with 20 pages, current page 10 and delta 4: start is 10-4-1 = 5, so pages 6 to
		// 13 show, with the current page near the middle.
		if ((pageCount > maxPages) && (currentPage > delta)) {
			pages = maxPages;

			start = ((currentPage - (pages / 2)) - 1);

			// Clamps the window at the end: at page 19 of 20, start 14 gives 22 > 20, so start
			// becomes 12 and pages 13 to 20 show.
			if ((start + pages) > pageCount) {
				start = pageCount - pages;
			}
		}
		else {
			// Near the front the window starts at page 1: at page 3 of 20, pages 1 to 8 show.
			pages = (pageCount < maxPages) ? pageCount : maxPages;
			start = 0;
		}

		int size = start + pages;

		for (int i = start; i < size; i++) {
			pagesToScroll.add(i + 1);
		}
	}

}
