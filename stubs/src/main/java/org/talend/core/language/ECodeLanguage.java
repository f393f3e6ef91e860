// Stand-in for the host's code languages of jobs.
package org.talend.core.language;

public enum ECodeLanguage {
    JAVA("java"), //$NON-NLS-1$
    PERL("perl"); //$NON-NLS-1$

    private final String name;

    ECodeLanguage(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The language of that name (case ignored), or null. */
    public static ECodeLanguage getCodeLanguage(String name) {
        for (ECodeLanguage language : values()) {
            if (language.name.equalsIgnoreCase(name)) {
                return language;
            }
        }
        return null;
    }
}
