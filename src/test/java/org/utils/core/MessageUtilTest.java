/*
 * Checks MessageUtil.getMessage over the "mensagens" bundle. Accented UTF-8 text and an argument
 * come through, a null locale still resolves, "inexistente" comes back as is, and a blank or
 * unknown bundle name yields the key wrapped in ???.
 */
package org.utils.core;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class MessageUtilTest {

	@Test
	public void leOPacoteEmUtf8() {
		assertEquals("Olá, Ana! Ação concluída.", MessageUtil.getMessage("saudacao", new Locale("pt", "BR"), "mensagens", "Ana"));
		assertEquals("Configurações", MessageUtil.getMessage("titulo", null, "mensagens"));
		assertEquals("inexistente", MessageUtil.getMessage("inexistente", Locale.ROOT, "mensagens"));
	}

	@Test
	public void semPacoteDevolveAChaveMarcada() {
		assertEquals("???titulo???", MessageUtil.getMessage("titulo", Locale.ROOT, " "));
		assertEquals("???titulo???", MessageUtil.getMessage("titulo", Locale.ROOT, "nao-existe"));
	}
}
