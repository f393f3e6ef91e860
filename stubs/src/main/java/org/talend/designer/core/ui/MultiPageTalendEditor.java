// Stand-in for the host's editor of a job (registered under its id): the designer page lists the job's nodes, Save
// stores the item; readOnly opens it for viewing only.
package org.talend.designer.core.ui;

import org.talend.commons.ui.runtime.image.ECoreImage;
import org.talend.commons.ui.runtime.image.IImage;
import org.talend.designer.core.ui.editor.AbstractTalendEditor;

public class MultiPageTalendEditor extends AbstractMultiPageTalendEditor {

    public static final String ID = "org.talend.designer.core.ui.MultiPageTalendEditor"; //$NON-NLS-1$

    private final boolean readOnly;

    public MultiPageTalendEditor() {
        this(false);
    }

    public MultiPageTalendEditor(boolean readOnly) {
        this.readOnly = readOnly;
        designerEditor = new AbstractTalendEditor() {
        };
    }

    @Override
    public String getEditorId() {
        return ID;
    }

    @Override
    protected IImage getEditorTitleImage() {
        return ECoreImage.PROCESS_ICON;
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
