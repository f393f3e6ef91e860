// Stand-in for the host's check-box editor of a table cell: the cell of a boolean property is edited with a check box.
package org.talend.commons.ui.swt.tableviewer.tableeditor;

public class CheckboxTableEditorContent {

    private String toolTipText;

    public void setToolTipText(String toolTipText) {
        this.toolTipText = toolTipText;
    }

    public String getToolTipText() {
        return toolTipText;
    }
}
