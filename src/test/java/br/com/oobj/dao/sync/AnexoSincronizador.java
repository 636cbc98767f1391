/*
 * Test synchronizer that turns an Anexo into text with its byte count, so three bytes give "anexo
 * 3".
 */
package br.com.oobj.dao.sync;

import org.utils.core.dao.sync.aop.AbstractSincronizador;
import org.utils.core.domain.Anexo;

public class AnexoSincronizador extends AbstractSincronizador<Anexo, Anexo> {

	@Override
	public String transform(Anexo original) {
		return "anexo " + original.getBytes().length;
	}
}
