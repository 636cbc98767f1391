/*
 * Tests LoadConfigurationsListener on a fake user home whose folder name has a space. The listener
 * must copy the templates folder beside the test classes into ~/.oobj-config, keep files already
 * there, skip the names listed in resources-desnecessarios.csv and run load-resources.sh. It must
 * throw LoadConfigurationsException when there is no templates folder.
 */
package org.utils.core.servlet.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.utils.core.exceptions.LoadConfigurationsException;

public class LoadConfigurationsListenerTest {

	@Rule
	public TemporaryFolder pasta = new TemporaryFolder();

	private File classes;
	private File templates;
	private File configuracao;

	@Before
	public void preparar() throws Exception {
		File home = pasta.newFolder("home com espaco");
		// Redirects user.home so the configuration lands in the temporary folder.
		System.setProperty("user.home", home.getPath());
		configuracao = new File(home, ".oobj-config");
		// classes is the root of the test classpath; templates is the folder next to it.
		classes = new File(getClass().getClassLoader().getResource("").toURI());
		templates = new File(classes.getParentFile(), "templates");
		escrever(new File(templates, "app.properties"), "novo");
		escrever(new File(templates, "desnecessario.txt"), "x");
		// The script writes "ok" into a file named marca inside the folder it gets as $1, which
		// the test expects to be the configuration folder.
		escrever(new File(templates, "load-resources.sh"), "echo ok > \"$1/marca\"\n");
	}

	@After
	public void limpar() throws Exception {
		// templates and the CSV lie outside the TemporaryFolder, so they are removed by hand.
		FileUtils.deleteDirectory(templates);
		FileUtils.deleteQuietly(new File(classes, "resources-desnecessarios.csv"));
	}

	private static void escrever(File arquivo, String conteudo) throws Exception {
		FileUtils.writeStringToFile(arquivo, conteudo, StandardCharsets.UTF_8);
	}

	private static String ler(File arquivo) throws Exception {
		return FileUtils.readFileToString(arquivo, StandardCharsets.UTF_8);
	}

	@Test
	public void copiaOsTemplatesNovosERodaOScript() throws Exception {
		// The CSV excludes desnecessario.txt, and the existing app.properties must keep "antigo".
		escrever(new File(classes, "resources-desnecessarios.csv"), "desnecessario.txt,outro.txt\n");
		escrever(new File(configuracao, "app.properties"), "antigo");

		new LoadConfigurationsListener().contextInitialized(null);

		assertEquals("antigo", ler(new File(configuracao, "app.properties")));
		assertFalse(new File(configuracao, "desnecessario.txt").exists());
		assertTrue(new File(configuracao, "load-resources.sh").exists());
		File marca = new File(configuracao, "marca");
		// The script finishes on its own time, so this waits up to 200 × 50 ms = 10 s for marca to
		// appear.
		for (int i = 0; i < 200 && !marca.exists(); i++) {
			Thread.sleep(50);
		}
		assertEquals("ok\n", ler(marca));
	}

	@Test
	public void semListaCopiaTudoESemTemplatesFalha() throws Exception {
		// With no CSV, every template is copied.
		new LoadConfigurationsListener().contextInitialized(null);
		assertEquals("novo", ler(new File(configuracao, "app.properties")));
		assertTrue(new File(configuracao, "desnecessario.txt").exists());

		FileUtils.deleteDirectory(templates);
		try {
			new LoadConfigurationsListener().contextInitialized(null);
		} catch (LoadConfigurationsException e) {
			return;
		}
		throw new AssertionError();
	}
}
