/*
 * Stand-in for the object factory of an outside library that no registry serves: only the members
 * this project calls.
 */
package br.com.oobj.afp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FactoryUtil {

	private static final FactoryUtil FACTORY = new FactoryUtil();

	private final Map<Class<?>, Object> instancias = new ConcurrentHashMap<Class<?>, Object>();

	private FactoryUtil() {
	}

	public static FactoryUtil getFactory() {
		return FACTORY;
	}

	/**
	 * The one instance of the class that every caller shares, made with its no-argument
	 * constructor on the first call.
	 */
	public <T> T get(Class<T> clazz) {
		return clazz.cast(instancias.computeIfAbsent(clazz, c -> novo(c)));
	}

	/**
	 * A new instance through the constructor that takes the string.
	 */
	public <T> T create(Class<T> clazz, String argumento) {
		try {
			return clazz.getConstructor(String.class).newInstance(argumento);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object novo(Class<?> clazz) {
		try {
			return clazz.getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
