// Stand-in for the host's context editor composite: one tab per context group of a context manager, each a table
// of its parameters (name, type, value). Editing reports to the owner through the on* methods.
package org.talend.core.ui.context;

import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.talend.core.model.process.IContext;
import org.talend.core.model.process.IContextManager;
import org.talend.core.model.process.IContextParameter;

public abstract class ContextComposite extends Composite {

    private final IContextManager contextManager;

    private final boolean repositoryContext;

    private final CTabFolder tableFolder;

    private boolean readOnly;

    public ContextComposite(Composite parent, IContextManager contextManager, boolean isRepositoryContext) {
        super(parent, SWT.NONE);
        this.contextManager = contextManager;
        this.repositoryContext = isRepositoryContext;
        tableFolder = new CTabFolder(this, SWT.BORDER);
        tableFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    public IContextManager getContextManager() {
        return contextManager;
    }

    public boolean isRepositoryContext() {
        return repositoryContext;
    }

    public CTabFolder getTableFolder() {
        return tableFolder;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /** Shows the context groups of the manager again, keeping the selected tab. */
    public void refresh() {
        int selected = tableFolder.getSelectionIndex();
        for (CTabItem item : tableFolder.getItems()) {
            item.getControl().dispose();
            item.dispose();
        }
        if (contextManager != null) {
            for (IContext context : contextManager.getListContext()) {
                if (context == null) {
                    continue;
                }
                CTabItem tab = new CTabItem(tableFolder, SWT.NONE);
                tab.setText(context.getName());
                Table table = new Table(tableFolder, SWT.FULL_SELECTION | SWT.BORDER);
                table.setHeaderVisible(true);
                for (String title : new String[] { "Name", "Type", "Value" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    TableColumn column = new TableColumn(table, SWT.NONE);
                    column.setText(title);
                    column.setWidth(120);
                }
                for (IContextParameter param : context.getContextParameterList()) {
                    TableItem row = new TableItem(table, SWT.NONE);
                    row.setText(new String[] { param.getName(), String.valueOf(param.getType()), String.valueOf(param.getValue()) });
                    row.setData(param);
                }
                table.setEnabled(!readOnly);
                tab.setControl(table);
            }
        }
        if (tableFolder.getItemCount() > 0) {
            tableFolder.setSelection(selected >= 0 && selected < tableFolder.getItemCount() ? selected : 0);
        }
    }

    /**
     * Nothing in this stub calls any of the on* methods, because its tables take no edits. The
     * host composite calls them as the user adds, renames, removes or changes parameters, or picks
     * another default context.
     */
    public abstract void onContextAddParameter(IContextManager contextManager, IContextParameter param);

    public abstract void onContextChangeDefault(IContextManager contextManager, IContext newDefault);

    public abstract void onContextModify(IContextManager contextManager, IContextParameter param);

    public abstract void onContextRemoveParameter(IContextManager contextManager, String paramName);

    public abstract void onContextRemoveParameter(IContextManager contextManager, Set<String> paramNames, String sourceId);

    public abstract void onContextRenameParameter(IContextManager contextManager, String sourceId, String oldName,
            String newName);

    public abstract void onContextRemoveParameter(IContextManager contextManager, String paramName, String sourceId);

    public abstract void onContextRemoveParameter(IContextManager contextManager, Set<String> paramNames);

    public abstract void onContextRenameParameter(IContextManager contextManager, String oldName, String newName);
}
