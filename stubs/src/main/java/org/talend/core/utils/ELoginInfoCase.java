// Stand-in for the host's cases of warning at the logon, each with the lines to show.
package org.talend.core.utils;

public enum ELoginInfoCase {
    STUDIO_HIGHER_THAN_PROJECT,
    STUDIO_LOWER_THAN_PROJECT;

    private String[] contents = new String[0];

    public String[] getContents() {
        return this.contents;
    }

    public void setContents(String[] contents) {
        this.contents = contents;
    }
}
