/*
 * Stand-in for the file helpers of an outside library that no registry serves: only the members
 * this project calls, handing the copying on to commons-io.
 */
package br.com.oobj.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import org.apache.commons.io.FileUtils;

public final class Arquivo {

	private Arquivo() {
	}

	/**
	 * Creates the folders of the path that are missing and, unless diretorio, the empty file.
	 */
	public static void garantirExistencia(File arquivo, boolean diretorio) throws IOException {
		File pasta = diretorio ? arquivo : arquivo.getAbsoluteFile().getParentFile();
		if (!pasta.isDirectory() && !pasta.mkdirs()) {
			throw new IOException("Nao foi possivel criar o diretorio " + pasta);
		}
		if (!diretorio && !arquivo.exists() && !arquivo.createNewFile()) {
			throw new IOException("Nao foi possivel criar o arquivo " + arquivo);
		}
	}

	/**
	 * Copies each entry of origem that excecoes does not name and destino does not hold yet.
	 * Answers false when origem is no folder or a copy fails.
	 */
	public static boolean copiarArquivos(File origem, File destino, List<String> excecoes) {
		File[] arquivos = origem.listFiles();
		if (arquivos == null) {
			return false;
		}
		try {
			for (File arquivo : arquivos) {
				File copia = new File(destino, arquivo.getName());
				if (excecoes.contains(arquivo.getName()) || copia.exists()) {
					continue;
				}
				if (arquivo.isDirectory()) {
					FileUtils.copyDirectory(arquivo, copia);
				} else {
					FileUtils.copyFile(arquivo, copia);
				}
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static File getArquivoRelativoClasspath(String caminho) throws FileNotFoundException {
		URL url = Arquivo.class.getResource(caminho);
		if (url == null) {
			throw new FileNotFoundException(caminho);
		}
		try {
			return new File(url.toURI());
		} catch (URISyntaxException e) {
			throw new FileNotFoundException(caminho);
		}
	}
}
