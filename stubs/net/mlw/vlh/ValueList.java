/*
 * Stand-in for the ValueList Handler library's ValueList, which no registry serves: only the
 * members this project calls.
 */
package net.mlw.vlh;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("rawtypes")
public interface ValueList extends Iterator, Serializable {

	List getList();

	ValueListInfo getValueListInfo();
}
