// Stand-in for the host's graphical job designer (a GEF editor there). Without the graphical viewer it shows the
// job's nodes in a list, builds the palette of the job type from its components handler, and saves the job
// through its editor input; as a GEF editor, commands on the job run through its command stack (its adapter), which
// makes it dirty until saved.
package org.talend.designer.core.ui.editor;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.talend.core.model.components.IComponent;
import org.talend.core.model.components.IComponentsHandler;
import org.talend.core.model.process.INode;
import org.talend.core.ui.component.ComponentsFactoryProvider;
import org.talend.designer.core.ui.editor.process.Process;

public abstract class AbstractTalendEditor extends EditorPart {

    private List nodeList;

    private final CommandStack commandStack = new CommandStack();

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        setSite(site);
        setInput(input);
        commandStack.addCommandStackListener(event -> firePropertyChange(PROP_DIRTY));
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        return adapter == CommandStack.class ? adapter.cast(commandStack) : super.getAdapter(adapter);
    }

    /** The job open in the editor, or null before an input is set. */
    public Process getProcess() {
        IEditorInput input = getEditorInput();
        return input instanceof ProcessEditorInput ? ((ProcessEditorInput) input).getLoadedProcess() : null;
    }

    /** The palette filter of the job type; null offers every component. */
    protected IComponentsHandler initComponentsHandler() {
        return null;
    }

    /** One drawer of the components the job type offers. */
    protected PaletteRoot getPaletteRoot() {
        java.util.List<IComponent> components = new ArrayList<IComponent>(ComponentsFactoryProvider.getInstance().getComponents());
        IComponentsHandler handler = initComponentsHandler();
        if (handler != null) {
            components = handler.filterComponents(components);
        }
        PaletteRoot root = new PaletteRoot();
        PaletteDrawer drawer = new PaletteDrawer("Components"); //$NON-NLS-1$
        for (IComponent component : components) {
            drawer.add(new PaletteEntry(component.getName(), null, null, null, PaletteEntry.PALETTE_TYPE_UNKNOWN));
        }
        root.add(drawer);
        return root;
    }

    /** The edit part of the whole job; this designer has no graphical viewer, so none. */
    public AbstractGraphicalEditPart getProcessPart() {
        return null;
    }

    @Override
    public void createPartControl(Composite parent) {
        nodeList = new List(parent, SWT.V_SCROLL);
        if (getProcess() != null) {
            for (INode node : getProcess().getGraphicalNodes()) {
                nodeList.add(node.getUniqueName());
            }
        }
    }

    /** Selects the node in the designer. */
    public void selectNode(INode node) {
        if (nodeList != null) {
            nodeList.setSelection(new String[] { node.getUniqueName() });
        }
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        ((ProcessEditorInput) getEditorInput()).saveProcess(monitor, null, false);
        commandStack.markSaveLocation();
        firePropertyChange(PROP_DIRTY);
    }

    @Override
    public void doSaveAs() {
        // a job is saved in place
    }

    @Override
    public boolean isDirty() {
        return getProcess() != null && getProcess().isProcessModified() || commandStack.isDirty();
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    @Override
    public void setFocus() {
        if (nodeList != null) {
            nodeList.setFocus();
        }
    }
}
