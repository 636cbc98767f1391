/*
 * Pins the outputs of the Util string helpers and of MapBuilder's two kinds of map.
 */
package org.utils.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

public class UtilTest {

	@Test
	public void parseCaracteresEspeciais() {
		// Named entities and backslash, bar, caret and tilde become numeric references, and the
		// dash becomes an underscore. Curly quotes are dropped, a lone ampersand stays, and the
		// euro sign takes the hex form.
		assertEquals("a&#169;b_c&#233; x &#92;&#124;&#94;&#126; & &#x20AC;",
				Util.parseCaracteresEspeciais("a&copy;b&ndash;c&eacute; &ldquo;x&rdquo; \\|^~ & &euro;"));
	}

	/**
	 * The timeout turns a replace that never ends, as an empty search string could cause, into a
	 * failure instead of a hang.
	 */
	@Test(timeout = 5000)
	public void replaceAll() {
		assertEquals("", Util.replaceAll(null, "a", "b"));
		assertEquals("abc", Util.replaceAll("abc", "", "x"));
		assertEquals("x+y+z", Util.replaceAll("x-y-z", "-", "+"));
		assertEquals("D''Avila e O''Hara", Util.replaceAll("D'Avila e O'Hara", "'", "''"));
	}

	@Test
	public void nomeArquivoDefault() {
		assertTrue(Util.getNomeArquivoDefault("REL", "123", "txt").matches("REL_123_\\d{2}-\\d{2}-\\d{4}_\\d{2}-\\d{2}-\\d{2}\\.txt"));
	}

	@Test
	public void mapBuilder() {
		Map<String, Object> fixo = MapBuilder.umapStr().put("a", 1).build();
		assertEquals(1, fixo.get("a"));
		try {
			fixo.put("b", 2);
			throw new AssertionError();
		} catch (UnsupportedOperationException e) {
			assertEquals(1, fixo.size());
		}
		Map<String, Integer> mutavel = MapBuilder.map(String.class, Integer.class).put("a", 1).build();
		mutavel.put("b", 2);
		assertEquals(2, mutavel.size());
	}
}
