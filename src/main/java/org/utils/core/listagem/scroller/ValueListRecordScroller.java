package org.utils.core.listagem.scroller;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.log4j.Logger;

/**
 * Presents the pages of a ValueListScroller as a single stream of records. iterator() returns this
 * same object, so it can be traversed only once.
 */
public class ValueListRecordScroller<I extends Serializable> implements Enumeration<I>, Iterator<I>, Iterable<I> {

	private static Logger log = Logger.getLogger(ValueListRecordScroller.class);
	private final ValueListScroller<I> scroller;
	private int recordIndex = 0;
	private List<I> currentPage = null;

	public ValueListRecordScroller(ValueListScroller<I> scroller) {
		this.scroller = scroller;
	}

	public boolean hasNext() {
		return hasMoreElements();
	}

	public boolean hasMoreElements() {
		// On the first call the page already read by the scroller is taken. An empty result means
		// there are no elements at all.
		if (currentPage == null) {
			if (!scroller.existsResult()) {
				return false;
			}
			log.debug("lendo proxima pagina");
			currentPage = scroller.nextPage();
			recordIndex = 0;
		}

		// The current page is used up, so the next page is fetched only if the scroller reports
		// one, and the index restarts at zero.
		if (recordIndex >= currentPage.size()) {
			if (!scroller.hasNextPage()) {
				return false;
			}
			log.debug("lendo proxima pagina");
			currentPage = scroller.nextPage();
			recordIndex = 0;
		}
		return true;
	}

	public I nextElement() {
		if (hasMoreElements()) {
			return currentPage.get(this.recordIndex++);
		}
		throw new NoSuchElementException();
	}

	public I next() {
		return nextElement();
	}

	public void remove() {
		// Removes the record that next() gave and steps back, so the next record is not skipped.
		// Before next(), or once the page it came from is left, there is none to remove.
		if (currentPage == null || recordIndex == 0) {
			throw new IllegalStateException();
		}
		currentPage.remove(--recordIndex);
	}

	@Override
	public Iterator<I> iterator() {
		return this;
	}
}
