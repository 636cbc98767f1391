/*
 * Looks up localized messages in ResourceBundles loaded through UTF8_CONTROL and can fill
 * MessageFormat placeholders. A lookup goes from file name and locale to a bundle, then from the
 * bundle to a key. A missing bundle comes back as null, which ends in a "???key???" marker, while
 * a key missing from an existing bundle returns the key itself.
 */
package org.utils.core;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;

public class MessageUtil {

    protected final static ResourceBundle.Control UTF8_CONTROL = new UTF8Control();

    public static String getMessage(final String key, final Locale locale,
	    final String arquivo, final Object... values) {
	// Formatting also runs on fallback results, so a missing key still has its placeholders
	// filled.
	return MessageFormat
		.format(getMessage(key, locale, arquivo), values);
    }

    public static String getMessage(final String key, final Locale locale,
	    final String arquivo) {
	final ResourceBundle bundle = getResourceBundle(arquivo, locale);
	return getMessage(key, bundle);
    }

    public static ResourceBundle getResourceBundle(final String arquivo,
	    final Locale locale) {
	ResourceBundle bundle = null;
	// A blank name skips loading, and the method returns null.
	if ((StringUtils.isNotBlank(arquivo))) {
	    try {
		if (locale == null) {
		    bundle = ResourceBundle.getBundle(arquivo, UTF8_CONTROL);
		} else {
		    bundle = ResourceBundle
			    .getBundle(arquivo, locale, UTF8_CONTROL);
		}
	    } catch (final MissingResourceException e) {
		bundle = null;
	    }
	}
	return bundle;
    }

    public static String getMessage(final String key,
	    final ResourceBundle bundle) {
	if ((bundle != null) && (StringUtils.isNotBlank(key))) {
	    try {
		return bundle.getString(key);
	    } catch (final MissingResourceException e) {
		// Se não fez o tratamento da String, já retorna ela mesma.
		return key;
	    }
	}
	// Example: a null bundle with key "a" gives "???a???". A blank key also ends here.
	return "???" + key + "???";
    }
}
