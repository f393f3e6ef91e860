/*
 * Contract for label providers that also give per-element tooltip text.
 */
package org.talend.repository.datalineage.ui.view.provider;

public interface IToolTipTextProvider {

    public String getToolTipText(Object element);

}
