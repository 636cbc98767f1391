package org.utils.core;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Backed by a ConcurrentHashMap, so put with a null key or value throws NullPointerException.
 */
public final class MapBuilder<K, V> {

    private final boolean modificavel;
    private Map<K, V> map;

    private MapBuilder(final boolean pModificavel) {
	super();

	this.map = new ConcurrentHashMap<K, V>();
	this.modificavel = pModificavel;
    }

    /**
     * Constructor Facilitador.
     */
    public static <K, V> MapBuilder<K, V> map(final Class<K> kclazz,
	    final Class<V> vclazz) {
	return new MapBuilder<K, V>(true);
    }

    /**
     * Constructor Facilitador para {@link Map} Não-modificável parametrizado
     * como Object,Object.
     */
    public static MapBuilder<Object, Object> umap() {
	return umap(Object.class, Object.class);
    }

    /**
     * Constructor Facilitador para {@link Map} Não-modificável.
     */
    public static <K, V> MapBuilder<K, V> umap(final Class<K> kclazz,
	    final Class<V> vclazz) {
	// The Class arguments only fix K and V; they are never read.
	return new MapBuilder<K, V>(false);
    }

    /**
     * Constructor Facilitador para {@link Map} Não-modificável.<br>
     * A chave é uma {@link String} e o valor um Object.
     */
    public static MapBuilder<String, Object> umapStr() {
	return umap(String.class, Object.class);
    }

    public MapBuilder<K, V> put(final K key, final V value) {
	this.map.put(key, value);
	return this;
    }

    public Map<K, V> build() {
	if (this.modificavel) {
	    return this.map;
	}

	// This is an unmodifiable view of the same map, so later puts through this builder still show
	// in it.
	return Collections.unmodifiableMap(this.map);
    }
}
