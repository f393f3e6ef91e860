// Stand-in for the host's string helpers: removes a prefix or a suffix, as often as it is there.
package org.talend.utils.string;

public class StringUtilities {

    public static String removeStartingString(String text, String prefix) {
        while (text != null && !prefix.isEmpty() && text.startsWith(prefix)) {
            text = text.substring(prefix.length());
        }
        return text;
    }

    public static String removeEndingString(String text, String suffix) {
        while (text != null && !suffix.isEmpty() && text.endsWith(suffix)) {
            text = text.substring(0, text.length() - suffix.length());
        }
        return text;
    }
}
