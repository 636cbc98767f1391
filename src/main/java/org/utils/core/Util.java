/*
 * Static helpers with no instance state: list conversion from collections and iterators, HTML
 * entity normalization, a timestamped file name, platform checks from the file separator, a
 * varargs-to-array pass-through, and proxy class unwrapping. parseCaracteresEspeciais is a long
 * ordered chain of calls to replaceAll, so its output depends both on replaceAll's literal,
 * left-to-right matching and on the order of its own steps. Loading the class runs a static block
 * that changes the converters in the global BeanUtils ConvertUtils registry, which affects every
 * caller of ConvertUtils in the same class loader, not just this class.
 */
package org.utils.core;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.converters.ByteConverter;
import org.apache.commons.beanutils.converters.DoubleConverter;
import org.apache.commons.beanutils.converters.IntegerConverter;
import org.apache.commons.beanutils.converters.LongConverter;
import org.apache.commons.collections.IteratorUtils;

public class Util {

    static {
        // Runs once, when Util is first initialized, and replaces the global converters for the
        // four wrapper types. A null default value makes a failed conversion, such as "abc" to
        // Integer, return null instead of throwing a ConversionException.
        ConvertUtils.register(new IntegerConverter(null), Integer.class);
        ConvertUtils.register(new LongConverter(null), Long.class);
        ConvertUtils.register(new ByteConverter(null), Byte.class);
        ConvertUtils.register(new DoubleConverter(null), Double.class);
    }

    /**
     * The private constructor stops instantiation; every member is static.
     */
    private Util() {
    }

    /**
     * A null collection throws NullPointerException at collection.iterator(). Otherwise the
     * elements are copied, in iteration order, into a new List that is separate from the source.
     */
    public static List toList(Collection collection) {
        return IteratorUtils.toList(collection.iterator());
    }

    /**
     * Drains the iterator completely, so the caller's iterator is exhausted afterwards and cannot
     * be reused.
     */
    public static <E> List<E> iteratorToList(Iterator<E> iterator) {
        return IteratorUtils.toList(iterator);
    }

    /**
     * Each step rewrites the result of the step before it, so the order of the steps matters. A
     * null input becomes "" at the first call, because replaceAll returns "" for null, and stays
     * "" to the end. All matching is literal and case-sensitive through indexOf.
     */
    public static String parseCaracteresEspeciais(String strOriginal) {

        // Named entities become numeric references, e.g. "x&copy;y" becomes "x&#169;y".
        strOriginal = replaceAll(strOriginal, "&nbsp;", "&#160;");
        strOriginal = replaceAll(strOriginal, "&iexcl;", "&#161;");
        strOriginal = replaceAll(strOriginal, "&cent;", "&#162;");
        strOriginal = replaceAll(strOriginal, "&pound;", "&#163;");
        strOriginal = replaceAll(strOriginal, "&curren;", "&#164;");
        strOriginal = replaceAll(strOriginal, "&yen;", "&#165;");
        strOriginal = replaceAll(strOriginal, "&brvbar;", "&#166;");
        strOriginal = replaceAll(strOriginal, "&sect;", "&#167;");
        strOriginal = replaceAll(strOriginal, "&uml;", "&#168;");
        strOriginal = replaceAll(strOriginal, "&copy;", "&#169;");
        strOriginal = replaceAll(strOriginal, "&ordf;", "&#170;");
        strOriginal = replaceAll(strOriginal, "&laquo;", "&#171;");
        strOriginal = replaceAll(strOriginal, "&not;", "&#172;");
        strOriginal = replaceAll(strOriginal, "&shy;", "&#173;");
        strOriginal = replaceAll(strOriginal, "&reg;", "&#174;");
        strOriginal = replaceAll(strOriginal, "&macr;", "&#175;");
        strOriginal = replaceAll(strOriginal, "&deg;", "&#176;");
        strOriginal = replaceAll(strOriginal, "&plusmn;", "&#177;");
        strOriginal = replaceAll(strOriginal, "&sup2;", "&#178;");
        strOriginal = replaceAll(strOriginal, "&sup3;", "&#179;");
        strOriginal = replaceAll(strOriginal, "&acute;", "&#180;");
        strOriginal = replaceAll(strOriginal, "&micro;", "&#181;");
        strOriginal = replaceAll(strOriginal, "&para;", "&#182;");
        strOriginal = replaceAll(strOriginal, "&middot;", "&#183;");
        strOriginal = replaceAll(strOriginal, "&cedil;", "&#184;");
        strOriginal = replaceAll(strOriginal, "&sup1;", "&#185;");
        strOriginal = replaceAll(strOriginal, "&ordm;", "&#186;");
        strOriginal = replaceAll(strOriginal, "&raquo;", "&#187;");
        strOriginal = replaceAll(strOriginal, "&frac14;", "&#188;");
        strOriginal = replaceAll(strOriginal, "&frac12;", "&#189;");
        strOriginal = replaceAll(strOriginal, "&frac34;", "&#190;");
        strOriginal = replaceAll(strOriginal, "&iquest;", "&#191;");
        // Upper-case and lower-case entities are listed separately because matching is
        // case-sensitive; "&Agrave;" becomes "&#192;" while "&agrave;" becomes "&#224;", and a
        // spelling not listed, such as "&AGRAVE;", is left alone.
        strOriginal = replaceAll(strOriginal, "&Agrave;", "&#192;");
        strOriginal = replaceAll(strOriginal, "&Aacute;", "&#193;");
        strOriginal = replaceAll(strOriginal, "&Acirc;", "&#194;");
        strOriginal = replaceAll(strOriginal, "&Atilde;", "&#195;");
        strOriginal = replaceAll(strOriginal, "&Auml;", "&#196;");
        strOriginal = replaceAll(strOriginal, "&Aring;", "&#197;");
        strOriginal = replaceAll(strOriginal, "&AElig;", "&#198;");
        strOriginal = replaceAll(strOriginal, "&Ccedil;", "&#199;");
        strOriginal = replaceAll(strOriginal, "&Egrave;", "&#200;");
        strOriginal = replaceAll(strOriginal, "&Eacute;", "&#201;");
        strOriginal = replaceAll(strOriginal, "&Ecirc;", "&#202;");
        strOriginal = replaceAll(strOriginal, "&Euml;", "&#203;");
        strOriginal = replaceAll(strOriginal, "&Igrave;", "&#204;");
        strOriginal = replaceAll(strOriginal, "&Iacute;", "&#205;");
        strOriginal = replaceAll(strOriginal, "&Icirc;", "&#206;");
        strOriginal = replaceAll(strOriginal, "&Iuml;", "&#207;");
        strOriginal = replaceAll(strOriginal, "&ETH;", "&#208;");
        strOriginal = replaceAll(strOriginal, "&Ntilde;", "&#209;");
        strOriginal = replaceAll(strOriginal, "&Ograve;", "&#210;");
        strOriginal = replaceAll(strOriginal, "&Oacute;", "&#211;");
        strOriginal = replaceAll(strOriginal, "&Ocirc;", "&#212;");
        strOriginal = replaceAll(strOriginal, "&Otilde;", "&#213;");
        strOriginal = replaceAll(strOriginal, "&Ouml;", "&#214;");
        strOriginal = replaceAll(strOriginal, "&times;", "&#215;");
        strOriginal = replaceAll(strOriginal, "&Oslash;", "&#216;");
        strOriginal = replaceAll(strOriginal, "&Ugrave;", "&#217;");
        strOriginal = replaceAll(strOriginal, "&Uacute;", "&#218;");
        strOriginal = replaceAll(strOriginal, "&Ucirc;", "&#219;");
        strOriginal = replaceAll(strOriginal, "&Uuml;", "&#220;");
        strOriginal = replaceAll(strOriginal, "&Yacute;", "&#221;");
        strOriginal = replaceAll(strOriginal, "&THORN;", "&#222;");
        strOriginal = replaceAll(strOriginal, "&szlig;", "&#223;");
        strOriginal = replaceAll(strOriginal, "&agrave;", "&#224;");
        strOriginal = replaceAll(strOriginal, "&aacute;", "&#225;");
        strOriginal = replaceAll(strOriginal, "&acirc;", "&#226;");
        strOriginal = replaceAll(strOriginal, "&atilde;", "&#227;");
        strOriginal = replaceAll(strOriginal, "&auml;", "&#228;");
        strOriginal = replaceAll(strOriginal, "&aring;", "&#229;");
        strOriginal = replaceAll(strOriginal, "&aelig;", "&#230;");
        strOriginal = replaceAll(strOriginal, "&ccedil;", "&#231;");
        strOriginal = replaceAll(strOriginal, "&egrave;", "&#232;");
        strOriginal = replaceAll(strOriginal, "&eacute;", "&#233;");
        strOriginal = replaceAll(strOriginal, "&ecirc;", "&#234;");
        strOriginal = replaceAll(strOriginal, "&euml;", "&#235;");
        strOriginal = replaceAll(strOriginal, "&igrave;", "&#236;");
        strOriginal = replaceAll(strOriginal, "&iacute;", "&#237;");
        strOriginal = replaceAll(strOriginal, "&icirc;", "&#238;");
        strOriginal = replaceAll(strOriginal, "&iuml;", "&#239;");
        strOriginal = replaceAll(strOriginal, "&eth;", "&#240;");
        strOriginal = replaceAll(strOriginal, "&ntilde;", "&#241;");
        strOriginal = replaceAll(strOriginal, "&ograve;", "&#242;");
        strOriginal = replaceAll(strOriginal, "&oacute;", "&#243;");
        strOriginal = replaceAll(strOriginal, "&ocirc;", "&#244;");
        strOriginal = replaceAll(strOriginal, "&otilde;", "&#245;");
        strOriginal = replaceAll(strOriginal, "&ouml;", "&#246;");
        strOriginal = replaceAll(strOriginal, "&divide;", "&#247;");
        strOriginal = replaceAll(strOriginal, "&oslash;", "&#248;");
        strOriginal = replaceAll(strOriginal, "&ugrave;", "&#249;");
        strOriginal = replaceAll(strOriginal, "&uacute;", "&#250;");
        strOriginal = replaceAll(strOriginal, "&ucirc;", "&#251;");
        strOriginal = replaceAll(strOriginal, "&uuml;", "&#252;");
        strOriginal = replaceAll(strOriginal, "&yacute;", "&#253;");
        strOriginal = replaceAll(strOriginal, "&thorn;", "&#254;");
        strOriginal = replaceAll(strOriginal, "&yuml;", "&#255;");

        // The two ligature entities fall outside the 160–255 run above, so they get their own code
        // points here.
        strOriginal = replaceAll(strOriginal, "&OElig;", "&#338;");
        strOriginal = replaceAll(strOriginal, "&oelig;", "&#339;");
        // This is the only reference written in hex form ("&#x" plus hex digits); all the others
        // in this method are decimal.
        strOriginal = replaceAll(strOriginal, "&euro;", "&#x20AC;");

        // The curly-quote entities are removed, not converted: "&ldquo;hi&rdquo;" becomes "hi".
        strOriginal = replaceAll(strOriginal, "&ldquo;", "");
        strOriginal = replaceAll(strOriginal, "&rdquo;", "");

        // Both dash entities collapse to "_", so "a&ndash;b" becomes "a_b".
        strOriginal = replaceAll(strOriginal, "&ndash;", "_");
        strOriginal = replaceAll(strOriginal, "&mdash;", "_");

        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#195;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#227;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#196;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#228;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#199;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#231;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#200;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#232;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#201;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#233;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#170;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#202;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#234;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#203;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#235;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#172;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#204;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#236;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#205;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#237;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#206;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#238;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#207;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#239;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#176;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#209;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#241;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#178;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#210;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#242;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#179;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#211;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#243;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#212;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#244;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#213;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#245;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd;", "&#214;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#246;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#217;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#249;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#218;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#250;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#219;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#251;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#220;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#252;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#221;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#253;");

        // These patterns are plain characters, not regular expressions, because replaceAll uses
        // indexOf, so "|" and "^" match themselves. For example, "a~b|c" becomes
        // "a&#126;b&#124;c". The numeric references made earlier contain only "&", "#", digits,
        // hex letters and ";", so these four steps never change them.
        strOriginal = replaceAll(strOriginal, "\\", "&#92;");
        strOriginal = replaceAll(strOriginal, "|", "&#124;");
        strOriginal = replaceAll(strOriginal, "^", "&#94;");
        strOriginal = replaceAll(strOriginal, "~", "&#126;");

        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#192;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#224;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#193;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#225;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#194;");
        strOriginal = replaceAll(strOriginal, "\u00ef\u00bf\u00bd", "&#226;");

        // The result is never null, even when the input was null.
        return strOriginal;
    }

    /**
     * Replaces every occurrence of velha with nova. A null string yields "", not null. A null
     * velha or nova returns the input unchanged. Example: replaceAll("a|b", "|", "&#124;") gives
     * "a&#124;b".
     */
    public static String replaceAll(String string, String velha, String nova) {
        if (string == null) {
            return "";
        }

        if (velha == null || nova == null) {
            return string;
        }

        // an empty search string would match forever
        if (velha.isEmpty()) {
            return string;
        }

        StringBuilder aux = new StringBuilder("");
        // Working buffer that holds the text with every replacement made so far; aux is a reusable
        // scratch buffer for building the next version.
        StringBuilder novaString = new StringBuilder(string);

        // Each pass rebuilds the buffer as prefix + nova + rest and searches again after the nova
        // just put in, so text that nova holds is never replaced again.
        int inicio = novaString.indexOf(velha);
        while (inicio != -1) {
            // Builds prefix + nova + suffix in aux, then copies it back into novaString and clears
            // aux for the next pass. Each match rebuilds the whole string, so the cost grows with
            // the number of matches times the length of the string.
            aux.append(novaString.substring(0, inicio));
            aux.append(nova);
            aux.append(novaString.substring(inicio + velha.length()));
            novaString.delete(0, novaString.length());
            novaString.append(aux.toString());
            aux.delete(0, aux.length());
            // Searching resumes right after the inserted nova. Example: replaceAll("aaa", "a",
            // "aa") gives "aaaa" at index 0, then resumes at 2 and gives "aaaaa", then resumes at
            // 4 and gives "aaaaaa", then finds nothing from 6. Each original "a" is doubled
            // exactly once.
            inicio = novaString.indexOf(velha, inicio + nova.length());
        }
        return novaString.toString();
    }

    public static String getNomeArquivoDefault(String tipo, String cnpj, String extensao) {

        StringBuilder sb = new StringBuilder();
        // A new formatter is created on every call because SimpleDateFormat instances are not
        // thread-safe; sharing one across threads could mix up the output.
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss");
        Date now = new Date();
        // Formatted in the JVM's default time zone, to one-second resolution, so two calls with
        // the same arguments in the same second produce the same name.
        String data = dateFormat.format(now);

        // Result has the form tipo_cnpj_dd-MM-yyyy_HH-mm-ss.extensao, e.g.
        // "REL_123_<timestamp>.txt". A null argument is appended as the text "null".
        return sb.append(tipo).append("_").append(cnpj).append("_").append(data).append(".").append(extensao).toString();
    }

    public static boolean getIsWindows() {
        // Decided only by the name separator, so this is true on any platform whose separator is a
        // backslash.
        return File.separator.equals("\\");
    }

    public static boolean getIsLinux() {
        // Also decided only by the separator, so this returns true on any platform that uses "/",
        // not only Linux; the two checks can both be false only on a platform that uses some other
        // separator.
        return File.separator.equals("/");
    }

    /**
     * Returns the array that Java builds for the varargs call. A call with no arguments gives an
     * empty array. If a caller passes an existing T[] directly, that same array object comes back,
     * not a copy.
     */
    public static <T> T[] getArray(T... array) {
        return array;
    }

    // Strips the generated proxy suffix ("_$$...") and returns the underlying class when it can be loaded
    public static <T> Class<T> getCorrectBeanClass(Class<T> beanClass) {
        String className = beanClass.getName();

        if (className.contains("_$$")) {
            // Keeps the text before the first "_$$". For example, "com.x.Bean_$$_abc" becomes
            // "com.x.Bean".
            className = className.substring(0, className.indexOf("_$$"));
            try {
                // Class.forName(String) loads through the class loader that defined Util and
                // initializes the loaded class. If loading throws any Exception, such as
                // ClassNotFoundException, the original class is returned unchanged. The cast is
                // unchecked, so a mismatch would only surface later, where the class is used.
                beanClass = (Class<T>) Class.forName(className);
            } catch (Exception e) {
                return beanClass;
            }
        }
        // Also reached for names with no "_$$", which are returned as given.
        return beanClass;
    }
}
