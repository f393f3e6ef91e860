/*
 * Eclipse view that builds a form: the header composite is the form's head client, and the body
 * tree viewer fills the form body. After building them, it fills the item chooser with the item
 * types taken from ImpactAnalysisAction. A static field holds the last view whose controls were
 * created. show() returns that view when no workbench page is available, and dispose() clears the
 * field only when it still points at the view being disposed. refresh(Object) passes a repository
 * node's item, table and column to the header's choosers. analysis() hands the run to the header.
 * refresh(Object), refreshCombo() and analysis() use the header without a null check, so they need
 * createPartControl() to have run first.
 */
package org.talend.repository.datalineage.ui.view;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.talend.commons.ui.runtime.exception.ExceptionHandler;
import org.talend.core.model.metadata.builder.connection.MetadataColumn;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.model.repository.ISubRepositoryObject;
import org.talend.repository.datalineage.ui.view.body.BodyTreeViewer;
import org.talend.repository.datalineage.ui.view.header.HeaderComposite;
import org.talend.repository.model.RepositoryNode;

/**
 * The Impact Analysis view: a header to choose the item, element and column and run the analysis, and a body that
 * draws the result tree.
 */
public class ImpactAnalysisView extends ViewPart {

    /**
     * The id that show() looks up and opens on the active workbench page.
     */
    public static final String ID = "org.talend.repository.datalineage.ImpactAnalysisView"; //$NON-NLS-1$

    /**
     * Set in createPartControl() and cleared in dispose(); show() returns it when it cannot reach
     * the view through a workbench page, and it may be null.
     */
    private static ImpactAnalysisView current;

    private final UIHelper uiHelper = new UIHelper();

    private FormToolkit toolkit;

    private Form form;

    private HeaderComposite header;

    private BodyTreeViewer bodyUI;

    /**
     * The view of the workbench page, shown if needed; without a workbench, the view last created.
     */
    public static ImpactAnalysisView show() {
        // Without a running workbench, an active window or an active page, the method skips to the
        // static fallback.
        if (PlatformUI.isWorkbenchRunning()) {
            IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            IWorkbenchPage page = window == null ? null : window.getActivePage();
            if (page != null) {
                try {
                    // findView() reuses a view that is already open; showView() creates one only
                    // when none exists, and its PartInitException is reported below before falling
                    // through to the fallback.
                    IViewPart view = page.findView(ID);
                    if (view == null) {
                        view = page.showView(ID);
                    }
                    // A part registered under this id that is not this class is ignored, and the
                    // fallback is returned instead.
                    if (view instanceof ImpactAnalysisView) {
                        return (ImpactAnalysisView) view;
                    }
                } catch (PartInitException e) {
                    ExceptionHandler.process(e);
                }
            }
        }
        return current;
    }

    @Override
    public void createPartControl(Composite parent) {
        // Set before the controls are built, so show() can find this view while they are being
        // created.
        current = this;
        toolkit = new FormToolkit(parent.getDisplay());
        form = toolkit.createForm(parent);
        // The header is built before the body, and the closing refresh(types) needs the header to
        // be set already.
        header = new HeaderComposite(this, SWT.NONE);
        form.setHeadClient(header);
        // FillLayout makes the body's canvas take the whole body area.
        form.getBody().setLayout(new FillLayout());
        bodyUI = new BodyTreeViewer(this, form.getBody());
        // The item chooser starts with every worked item type listed and nothing chosen yet.
        refresh(workedTypes());
    }

    /**
     * The zero-length array only gives toArray() the element type; it allocates an array of the
     * list's size.
     */
    private static ERepositoryObjectType[] workedTypes() {
        return org.talend.repository.datalineage.actions.ImpactAnalysisAction.getWorkedItemType()
                .toArray(new ERepositoryObjectType[0]);
    }

    public Form getForm() {
        return form;
    }

    public UIHelper getUIHelper() {
        return uiHelper;
    }

    public HeaderComposite getHeader() {
        return header;
    }

    public BodyTreeViewer getBodyUI() {
        return bodyUI;
    }

    /**
     * Selects what a repository node stands for: the item, and for a table or column of a connection, that table
     * and column.
     */
    public void refresh(Object node) {
        // Defaults: a value that is not a RepositoryNode is used as the item itself; when it is
        // not an IRepositoryViewObject either, no chooser changes.
        Object object = node;
        Object element = null;
        Object column = null;
        if (node instanceof RepositoryNode) {
            RepositoryNode repNode = (RepositoryNode) node;
            object = repNode.getObject();
            if (object instanceof ISubRepositoryObject) {
                Object metadata = ((ISubRepositoryObject) object).getAbstractMetadataObject();
                // For a column, the element is its EMF container, so a column node fills all three
                // choosers: the connection object, the table holding the column, and the column.
                if (metadata instanceof MetadataColumn) {
                    column = metadata;
                    element = ((MetadataColumn) metadata).eContainer();
                } else {
                    element = metadata;
                }
            }
        }
        if (object instanceof IRepositoryViewObject) {
            // The chooser's input is narrowed to this one item before it is selected.
            header.getItemViewer().setInput(new Object[] { object });
            header.selectItemViewer((IRepositoryViewObject) object, false);
        }
        // Selections go item, then element, then column, each one after the chooser it depends on.
        if (element != null) {
            header.selectElementViewer(element, false);
        }
        if (column != null) {
            header.selectColumnViewer(new StructuredSelection(column), false);
        }
    }

    /**
     * Lists the items of the given types in the item chooser.
     */
    public void refresh(ERepositoryObjectType[] types) {
        // Before createPartControl() the header is null and the call does nothing; a null types
        // array is ignored as well.
        if (header != null && types != null) {
            header.getItemViewer().setInput(types);
            header.selectItemViewer(null, true);
        }
    }

    /**
     * Re-reads the labels of all three choosers; their inputs stay as they are.
     */
    public void refreshCombo() {
        header.getItemViewer().refresh();
        header.getElementViewer().refresh();
        header.getColumnsViewer().refresh();
    }

    /**
     * Runs the impact analysis of what the header shows.
     */
    public void analysis() {
        header.analysis(false);
    }

    @Override
    public void setFocus() {
        // Focus goes to the analysis button only while the header still exists and is not
        // disposed.
        if (header != null && !header.isDisposed()) {
            header.getAnalysisBtn().setFocus();
        }
    }

    @Override
    public void dispose() {
        // A newer view may have replaced the static reference, so it is cleared only when it still
        // points here.
        if (current == this) {
            current = null;
        }
        if (toolkit != null) {
            toolkit.dispose();
        }
        super.dispose();
    }
}
