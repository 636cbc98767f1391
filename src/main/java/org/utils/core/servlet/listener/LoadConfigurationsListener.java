/*
 * At web application start-up, prepares a per-user configuration directory and runs a script that
 * loads configuration files. contextInitialized first resolves the user directory, which also
 * records that path as the script's first argument. It then resolves the templates directory
 * beside the classpath root and copies the templates into the user directory, except those named
 * in a classpath CSV. Finally it launches load-resources from the templates directory. Any failure
 * in these steps is raised as LoadConfigurationsException, and contextDestroyed only logs.
 */
package org.utils.core.servlet.listener;

import br.com.oobj.util.Arquivo;
import br.com.oobj.util.ArquivoCSV;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;
import org.utils.core.Util;
import org.utils.core.exceptions.LoadConfigurationsException;

public class LoadConfigurationsListener implements ServletContextListener {

	private static final Logger LOG = Logger.getLogger(LoadConfigurationsListener.class);
	private static final String DIRETORIO_RELATIVO_DE_TEMPLATES = "/../templates";
	private static final String ARQUIVO_EXECUTAVEL = "load-resources";
	private static final String DIRETORIO_DE_CONFIGURACAO_DEFAULT = "../config default";
	private static final String DIRETORIO_DE_CONFIGURACAO_DO_CLIENTE = ".oobj-config";
	/**
	 * Grows with each contextInitialized call, since nothing here clears it.
	 */
	private List<String> parametros = new ArrayList<>();

	public void contextInitialized(ServletContextEvent event) {
		LOG.info("Iniciando o carregamento de arquivos de configuração.");

		// Must run before carregarArquivosDeConfiguracao, because it adds the directory path that
		// the script receives as its first argument.
		File userHomeDir = getUserHomeDirectory();
		File templatesDir = lerDiretorioDeTemplates();

		atualizarArquivosExcetoJaExistentes(userHomeDir, templatesDir);

		carregarArquivosDeConfiguracao(templatesDir);
	}

	public void contextDestroyed(ServletContextEvent event) {
		LOG.info("Finalizando o Listener de Configurações...");
	}

	private File getUserHomeDirectory() {
		// Example: with user.home set to /home/app on Unix this yields /home/app/.oobj-config; if
		// user.home is unset, the relative path ../config default/.oobj-config is used.
		String userHome = System.getProperty("user.home", DIRETORIO_DE_CONFIGURACAO_DEFAULT) + System.getProperty("file.separator") + DIRETORIO_DE_CONFIGURACAO_DO_CLIENTE;
		adicionarParametro(userHome); // primeiro parâmetro passado para o binário
		LOG.info("O diretório de configuração do cliente se encontra em: [" + userHome + "]");
		return new File(userHome);
	}

	private File lerDiretorioDeTemplates() {
		try {
			LOG.info("Lendo diretório de resources...");
			File templates = getDiretorioDeTemplates();
			LOG.info("Diretório de templates: " + templates.getAbsolutePath());
			return templates;
		} catch (URISyntaxException e) {
			throw new LoadConfigurationsException("Erro ao tentar ler a pasta de resources do sistema.", e);
		}
	}

	private void atualizarArquivosExcetoJaExistentes(File diretorioDeConfiguracao, File diretorioDeTemplates) {
		boolean arquivosCopiados = false;
		if (diretorioDeConfiguracao != null) {
			criarDiretorioDeConfiguracao(diretorioDeConfiguracao);
			List<String> arquivosQueNaoDevemSerCopiados = carregarListaDeArquivosDesnecessarios();
			// The exclusion list holds file names read from resources-desnecessarios.csv; a false
			// result from the copy is treated as failure.
			arquivosCopiados = Arquivo.copiarArquivos(diretorioDeTemplates, diretorioDeConfiguracao, arquivosQueNaoDevemSerCopiados);
			if (!arquivosCopiados) {
				throw new LoadConfigurationsException("Os arquivos não foram copiados para o diretório de configuração como deveriam.");
			} else {
				LOG.info("Os arquivos foram copiados para o diretório de configuração corretamente.");
			}
		} else {
			throw new LoadConfigurationsException("O caminho encontrado para o USER HOME não é um diretório.");
		}
	}

	private void carregarArquivosDeConfiguracao(File diretorioDeTemplates) {
		try {
			LOG.info("Executando o bat ou sh que carrega os arquivos de configuração.");
			execute(diretorioDeTemplates);
			LOG.info("Arquivos de configuração copiados.");
		} catch (IOException e) {
			throw new LoadConfigurationsException("Erro ao executar o .bat ou .sh que responsável por carregar os arquivos de configuração.", e);
		}
	}

	private void adicionarParametro(String parametro) {
		// Inserting at index size appends, so the parameters keep the order in which they were
		// added.
		parametros.add(parametros.size(), parametro);
	}

	private File getDiretorioDeTemplates() throws URISyntaxException {
		File resources = getDiretorioDeResources();
		// The path is not normalized, e.g. <root>/../templates, which resolves to a templates
		// directory beside the classpath root.
		return new File(resources.getAbsolutePath() + DIRETORIO_RELATIVO_DE_TEMPLATES);
	}

	private void criarDiretorioDeConfiguracao(File diretorioDeConfiguracao) {
		LOG.info("Diretório de configuração: " + diretorioDeConfiguracao.getAbsolutePath());
		// mkdir returns false both when creation fails and when the directory already exists, so
		// exists() tells the two apart; only the last path element is created, so a missing parent
		// makes this throw.
		if (!diretorioDeConfiguracao.mkdir() && !diretorioDeConfiguracao.exists()) {
			throw new LoadConfigurationsException("Não foi possível criar o diretório [" + diretorioDeConfiguracao.getAbsolutePath() + "] de configuração do usuário em questão.");
		}
	}

	private List<String> carregarListaDeArquivosDesnecessarios() {
		List<String> arquivosDesnecessarios = new ArrayList<>();
		File arquivosDesnecessariosCsv = null;
		try {
			arquivosDesnecessariosCsv = Arquivo.getArquivoRelativoClasspath("/resources-desnecessarios.csv");
		} catch (FileNotFoundException e) {
			LOG.error("Por algum motivo a lista de arquivos desnecessários não pode ser carregada para esse projeto.", e);
			// A missing CSV is logged and treated as an empty list, so every template is copied.
			return new ArrayList<>();
		}
		arquivosDesnecessarios = ArquivoCSV.getConteudoDoArquivoComoArray(arquivosDesnecessariosCsv);
		// A null CSV result also means that nothing is excluded.
		return (arquivosDesnecessarios != null) ? arquivosDesnecessarios : new ArrayList<>();
	}

	/**
	 * The command is passed as an argument list, so a path containing spaces reaches the script
	 * as one argument. The process is started but not waited for.
	 */
	private Process execute(File diretorioDoExecutavel) throws IOException {
		String[] command = getLinhaDeComando(diretorioDoExecutavel);
		return Runtime.getRuntime().exec(command);
	}

	private File getDiretorioDeResources() throws URISyntaxException {
		URL resources = getClass().getClassLoader().getResource("");
		// getResource("") gives the root of the class loader's classpath location; converting
		// through a URI decodes escaped characters such as %20 in the path.
		return Paths.get(resources.toURI()).toFile();
	}

	private String[] getLinhaDeComando(File diretorioDoExecutavel) {
		List<String> comando = new ArrayList<>();

		// On Windows this produces "cmd", "/c", "<dir>\load-resources.bat". Otherwise it produces
		// "sh", "<dir>/load-resources.sh". The parameters follow, one argument each.
		comando.addAll(Util.getIsWindows() ? Arrays.asList("cmd", "/c", diretorioDoExecutavel.getAbsolutePath() + "\\" + ARQUIVO_EXECUTAVEL + ".bat")
				: Arrays.asList("sh", diretorioDoExecutavel.getAbsolutePath() + "/" + ARQUIVO_EXECUTAVEL + ".sh"));

		// Example on Unix: sh, <templates>/load-resources.sh, <home>/.oobj-config.
		comando.addAll(parametros);
		LOG.info("Linha de comando para execução do binário: " + comando);
		return comando.toArray(new String[comando.size()]);
	}
}
