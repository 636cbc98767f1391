/*
 * Stand-in for the CSV helper of an outside library that no registry serves: only the member this
 * project calls.
 */
package br.com.oobj.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public final class ArquivoCSV {

	private ArquivoCSV() {
	}

	/**
	 * The values of every line, split on commas and semicolons and trimmed, blanks left out; null
	 * when the file can't be read.
	 */
	public static List<String> getConteudoDoArquivoComoArray(File arquivo) {
		try {
			List<String> valores = new ArrayList<String>();
			for (String linha : FileUtils.readLines(arquivo, StandardCharsets.UTF_8)) {
				for (String valor : linha.split("[,;]")) {
					if (!valor.trim().isEmpty()) {
						valores.add(valor.trim());
					}
				}
			}
			return valores;
		} catch (IOException e) {
			return null;
		}
	}
}
