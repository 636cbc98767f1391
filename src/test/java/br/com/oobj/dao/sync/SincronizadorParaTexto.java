/*
 * Fixes the target type to String for synchronizers that produce text.
 */
package br.com.oobj.dao.sync;

import org.utils.core.dao.sync.aop.AbstractSincronizador;

public abstract class SincronizadorParaTexto<S> extends AbstractSincronizador<S, String> {
}
