// Stand-in for the host's language manager: jobs of the stand-in are Java jobs.
package org.talend.core.language;

public final class LanguageManager {

    private static ECodeLanguage currentLanguage = ECodeLanguage.JAVA;

    private LanguageManager() {
    }

    public static ECodeLanguage getCurrentLanguage() {
        return currentLanguage;
    }

    public static void setCurrentLanguage(ECodeLanguage language) {
        currentLanguage = language;
    }
}
