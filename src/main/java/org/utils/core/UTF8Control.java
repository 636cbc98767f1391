/*
 * Supplies a ResourceBundle.Control whose newBundle finds the bundle's .properties file through
 * the given class loader and parses it with a UTF-8 reader. Any getBundle call that passes this
 * control therefore gets accented text intact.
 */
package org.utils.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Reads the .properties bundles as UTF-8 instead of ISO-8859-1.
 */
public class UTF8Control extends ResourceBundle.Control {

    @Override
    public ResourceBundle newBundle(final String baseName, final Locale locale,
	    final String format, final ClassLoader loader, final boolean reload)
	    throws IllegalAccessException, InstantiationException, IOException {
	// toBundleName adds the locale suffix and toResourceName turns dots into slashes and appends
	// the extension, so base "mensagens" with pt_BR gives "mensagens_pt_BR.properties".
	final String resourceName = toResourceName(toBundleName(baseName, locale),
		"properties");
	final URL url = loader.getResource(resourceName);
	// Null tells the lookup to try the next candidate locale instead of failing.
	if (url == null) {
	    return null;
	}
	final URLConnection connection = url.openConnection();
	connection.setUseCaches(!reload);
	final InputStream stream = connection.getInputStream();
	try {
	    return new PropertyResourceBundle(new InputStreamReader(stream,
		    StandardCharsets.UTF_8));
	} finally {
	    stream.close();
	}
    }
}
