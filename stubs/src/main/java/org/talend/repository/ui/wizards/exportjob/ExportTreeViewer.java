// Stand-in for the host's tree of items to export: the items of its checking type, checked when selected in the
// repository (all of them when nothing of that type is selected).
package org.talend.repository.ui.wizards.exportjob;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.model.RepositoryNode;

/**
 * Shows each repository object of the checking type as a row of a flat check table, labelled with
 * its name and version. load checks objects whose id matches a selected node's object, or all of
 * them when none match; ticks then edit that list. getCheckedItems loads when no table exists and
 * keeps only ProcessItem items. The page argument is ignored.
 */
public class ExportTreeViewer {

    private final IStructuredSelection selection;

    private final List<IRepositoryViewObject> objects = new ArrayList<IRepositoryViewObject>();

    private final List<IRepositoryViewObject> checked = new ArrayList<IRepositoryViewObject>();

    private Table table;

    public ExportTreeViewer(IStructuredSelection selection, JavaJobScriptsExportWSWizardPage page) {
        this.selection = selection;
    }

    protected ERepositoryObjectType getCheckingType() {
        return ERepositoryObjectType.PROCESS;
    }

    public void createContents(Composite parent) {
        load();
        table = new Table(parent, SWT.CHECK | SWT.BORDER);
        for (IRepositoryViewObject object : objects) {
            TableItem row = new TableItem(table, SWT.NONE);
            row.setText(object.getLabel() + " " + object.getVersion()); //$NON-NLS-1$
            row.setData(object);
            row.setChecked(checked.contains(object));
        }
        table.addListener(SWT.Selection, e -> {
            if (e.detail == SWT.CHECK) {
                IRepositoryViewObject object = (IRepositoryViewObject) e.item.getData();
                if (((TableItem) e.item).getChecked()) {
                    checked.add(object);
                } else {
                    checked.remove(object);
                }
            }
        });
    }

    private void load() {
        objects.clear();
        checked.clear();
        try {
            objects.addAll(ProxyRepositoryFactory.getInstance().getAll(getCheckingType()));
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
        }
        if (selection != null) {
            for (Object selected : selection.toList()) {
                if (selected instanceof RepositoryNode && ((RepositoryNode) selected).getObject() != null) {
                    String id = ((RepositoryNode) selected).getObject().getId();
                    objects.stream().filter(o -> o.getId().equals(id)).forEach(checked::add);
                }
            }
        }
        if (checked.isEmpty()) {
            checked.addAll(objects);
        }
    }

    /** The checked jobs. */
    public List<ProcessItem> getCheckedItems() {
        if (table == null) {
            load();
        }
        List<ProcessItem> items = new ArrayList<ProcessItem>();
        for (IRepositoryViewObject object : checked) {
            if (object.getProperty().getItem() instanceof ProcessItem) {
                items.add((ProcessItem) object.getProperty().getItem());
            }
        }
        return items;
    }
}
