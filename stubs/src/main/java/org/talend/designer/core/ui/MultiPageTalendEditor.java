// Stand-in for the host's editor of a job; readOnly opens it for viewing only.
package org.talend.designer.core.ui;

public abstract class MultiPageTalendEditor extends AbstractMultiPageTalendEditor {

    private final boolean readOnly;

    public MultiPageTalendEditor() {
        this(false);
    }

    public MultiPageTalendEditor(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    @Override
    protected void createPages() {
        createPage0();
        createPage1();
        createPage2();
    }
}
