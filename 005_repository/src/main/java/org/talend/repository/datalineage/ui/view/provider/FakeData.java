/*
 * Placeholder row that the providers put first in their lists, shown as "<None>".
 */
package org.talend.repository.datalineage.ui.view.provider;

public class FakeData {

    public String getText() {
        return getNoneText();
    }

    public static String getNoneText() {
        return "<None>";//$NON-NLS-1$
    }

}
