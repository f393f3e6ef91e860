// Stand-in for the host's job editor: a multi-page editor whose first page is the designer, the second the
// nodes code generation works on, the third the job's parameters; the job is locked while the editor is open.
package org.talend.designer.core.ui;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.runtime.image.IImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.IProcess2;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.model.RecentResourceNode;
import org.talend.core.repository.utils.URIHelper;
import org.talend.designer.core.ui.editor.AbstractTalendEditor;
import org.talend.designer.core.ui.editor.ProcessEditorInput;
import org.talend.designer.core.ui.editor.nodes.Node;
import org.talend.repository.viewer.content.RecentResourceNodeCache;

public abstract class AbstractMultiPageTalendEditor extends MultiPageEditorPart {

    protected AbstractTalendEditor designerEditor;

    protected ProcessEditorInput processEditorInput;

    /** The revision of the content shown, as a title suffix (".r42"), when it is not the latest. */
    public String revisionNumStr;

    private boolean checkout;

    /** Sets the title: the input's name and the revision shown. */
    public void setName() {
        if (getEditorInput() != null) {
            setPartName(getEditorInput().getName() + (revisionNumStr == null ? "" : revisionNumStr)); //$NON-NLS-1$
        }
    }

    /** Makes the job of the editor read-only, or editable. */
    public void setReadOnly(boolean readOnly) {
        if (getProcess() != null) {
            getProcess().setReadOnly(readOnly);
        }
    }

    /** Whether the editor shows a version checked out from the history. */
    public void setCheckout(boolean checkout) {
        this.checkout = checkout;
    }

    public boolean isCheckout() {
        return checkout;
    }

    public AbstractTalendEditor getDesignerEditor() {
        return designerEditor;
    }

    public abstract String getEditorId();

    /** The job open in the editor, or null before an input is set. */
    public IProcess2 getProcess() {
        return processEditorInput == null ? null : processEditorInput.getLoadedProcess();
    }

    /** Shows the designer page with the node selected. */
    public void selectNode(Node node) {
        setActivePage(0);
        designerEditor.selectNode(node);
    }

    /** The icon of the editor's tab. */
    protected abstract IImage getEditorTitleImage();

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        super.init(site, input);
        processEditorInput = (ProcessEditorInput) input;
        processEditorInput.getLoadedProcess().setEditor(this);
        // the item's file is among the recently opened (the Recent view)
        Resource itemResource = processEditorInput.getItem().getProperty().eResource();
        IFile itemFile = itemResource == null ? null : URIHelper.getFile(itemResource.getURI());
        if (itemFile != null) {
            RecentResourceNodeCache.getInstance().put(new RecentResourceNode(itemFile, System.currentTimeMillis()));
        }
        if (!processEditorInput.isReadOnly()) {
            // the job is locked while its editor is open (the lock is stored with its property)
            ProxyRepositoryFactory.getInstance().isEditableAndLockIfPossible(processEditorInput.getItem());
        }
        setPartName(input.getName());
        IImage image = getEditorTitleImage();
        if (image != null) {
            setTitleImage(ImageProvider.getImage(image));
        }
    }

    /** The designer page. */
    protected void createPage0() {
        try {
            setPageText(addPage(designerEditor, getEditorInput()), "Designer"); //$NON-NLS-1$
        } catch (PartInitException e) {
            throw new IllegalStateException(e);
        }
    }

    private Text codeText;

    /** The page of the nodes code generation works on, filled when it shows (the code is generated then). */
    protected void createPage1() {
        codeText = new Text(getContainer(), SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL);
        setPageText(addPage(codeText), "Code"); //$NON-NLS-1$
    }

    @Override
    protected void pageChange(int newPageIndex) {
        super.pageChange(newPageIndex);
        if (codeText != null && getControl(newPageIndex) == codeText) {
            StringBuilder nodes = new StringBuilder();
            for (INode node : processEditorInput.getLoadedProcess().getGeneratingNodes()) {
                nodes.append(node.getUniqueName()).append(" (").append(node.getComponent().getName()).append(")\n"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            codeText.setText(nodes.toString());
        }
    }

    /** The page of the job's parameters. */
    protected void createPage2() {
        Text text = new Text(getContainer(), SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL);
        StringBuilder params = new StringBuilder();
        for (IElementParameter param : processEditorInput.getLoadedProcess().getElementParameters()) {
            params.append(param.getName()).append(" = ").append(param.getValue()).append('\n'); //$NON-NLS-1$
        }
        text.setText(params.toString());
        setPageText(addPage(text), "Job settings"); //$NON-NLS-1$
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        designerEditor.doSave(monitor);
    }

    /** Unlocks the job as the editor closes. */
    @Override
    public void dispose() {
        if (processEditorInput != null && !processEditorInput.isReadOnly()) {
            try {
                ProxyRepositoryFactory.getInstance().unlock(processEditorInput.getItem());
            } catch (PersistenceException | LoginException e) {
                ExceptionHandler.process(e);
            }
        }
        super.dispose();
    }

    @Override
    public void doSaveAs() {
        // a job is saved in place
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    private final java.util.Map<String, org.eclipse.ui.IEditorPart> pagesById = new java.util.HashMap<String, org.eclipse.ui.IEditorPart>();

    /** Adds a page showing the editor on the input, known by the id, with the title; answers its index. */
    public int addPage(String pageId, String title, org.eclipse.ui.IEditorPart editor, IEditorInput input) throws PartInitException {
        int index = addPage(editor, input);
        setPageText(index, title);
        pagesById.put(pageId, editor);
        return index;
    }

    /** The stack of the undoable changes made to the job in the editor: the designer's. */
    @Override
    public <T> T getAdapter(Class<T> adapter) {
        if (adapter == org.eclipse.gef.commands.CommandStack.class) {
            return designerEditor.getAdapter(adapter);
        }
        return super.getAdapter(adapter);
    }

    /** The editor of the page known by the id, or null. */
    public org.eclipse.ui.IEditorPart getPage(String pageId) {
        return pagesById.get(pageId);
    }

    /** Removes the page known by the id. */
    public void removePage(String pageId) {
        org.eclipse.ui.IEditorPart editor = pagesById.remove(pageId);
        for (int i = 0; editor != null && i < getPageCount(); i++) {
            if (getEditor(i) == editor) {
                removePage(i);
                return;
            }
        }
    }
}
