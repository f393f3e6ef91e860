package org.talend.repository.gitprovider.ui.history;

import java.text.DateFormat;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.egit.ui.internal.history.TableLoader;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevFlag;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.part.PageSite;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.repository.gitprovider.ui.history.actions.CheckoutFromHistoryAction;
import org.talend.repository.gitprovider.ui.history.actions.GitHistoryCheckoutAction;

/**
 * The table of the commits of a history: id, message, author and date of each, newest first. Scrolling near the
 * last row asks the loader for more commits. Its menu offers, on a selected commit, to restore the item to it (when
 * the table shows the history of an item) and to create a branch from it.
 */
public class CommitGraphTable {

    private static final String[] COLUMNS = { "Id", "Message", "Author", "Date" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    private static final int[] WIDTHS = { 80, 400, 150, 150 };

    private final TableViewer tableViewer;

    private final TableLoader loader;

    private final ResourceManager resources;

    private IRepositoryViewObject repositoryObject;

    private List<IResource> affectedResources;

    private IStructuredSelection resourceSelection;

    private HistoryPageInput historyPageInput;

    private SWTCommit[] commits = new SWTCommit[0];

    private RevFlag highlightFlag;

    private RevCommit commitToSelectWhenLoaded;

    public CommitGraphTable(Composite parent, PageSite site, MenuManager menuManager, TableLoader loader,
            ResourceManager resources, IStructuredSelection resourceSelection, List<IResource> affectedResources) {
        this.loader = loader;
        this.resources = resources;
        this.resourceSelection = resourceSelection;
        this.affectedResources = affectedResources;
        tableViewer = new TableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
        Table table = tableViewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        for (int i = 0; i < COLUMNS.length; i++) {
            final int index = i;
            TableViewerColumn column = new TableViewerColumn(tableViewer, SWT.LEFT);
            column.getColumn().setText(COLUMNS[i]);
            column.getColumn().setWidth(WIDTHS[i]);
            column.setLabelProvider(new ColumnLabelProvider() {

                @Override
                public String getText(Object element) {
                    return getColumnText((RevCommit) element, index);
                }
            });
        }
        tableViewer.setContentProvider(new GraphContentProvider());
        table.addListener(SWT.Selection, e -> loadMoreWhenNear(table.getSelectionIndex()));
        table.getVerticalBar().addListener(SWT.Selection, e -> loadMoreWhenNear(table.getTopIndex() + visibleRows(table)));
        if (menuManager != null) {
            menuManager.addMenuListener(manager -> {
                if (!getCommitSelection().isEmpty()) {
                    if (repositoryObject != null) {
                        manager.add(new GitHistoryCheckoutAction(this));
                    }
                    manager.add(new CheckoutFromHistoryAction(this));
                }
            });
            table.setMenu(menuManager.createContextMenu(table));
        }
    }

    /** The text of a column: short id, first line of the message, author name, commit date. */
    static String getColumnText(RevCommit commit, int column) {
        if (column == 1 || column == 2) {
            ensureBody(commit);
        }
        switch (column) {
        case 0:
            return commit.abbreviate(7).name();
        case 1:
            return commit.getRawBuffer() == null ? "" : commit.getShortMessage(); //$NON-NLS-1$
        case 2:
            return commit.getRawBuffer() == null || commit.getAuthorIdent() == null ? "" : commit.getAuthorIdent().getName(); //$NON-NLS-1$
        case 3:
            return DateFormat.getDateTimeInstance().format(new java.util.Date(commit.getCommitTime() * 1000L));
        default:
            return ""; //$NON-NLS-1$
        }
    }

    /** The walk of the history keeps no message: it is read again, by the walk that made the commit. */
    static void ensureBody(RevCommit commit) {
        if (commit.getRawBuffer() == null && commit instanceof SWTCommit && ((SWTCommit) commit).getWalk() != null) {
            try {
                ((SWTCommit) commit).getWalk().parseBody(commit);
            } catch (Exception e) {
                // the walk was released: the commit stays without its message
            }
        }
    }

    private static int visibleRows(Table table) {
        int itemHeight = Math.max(1, table.getItemHeight());
        return table.getClientArea().height / itemHeight;
    }

    private void loadMoreWhenNear(int row) {
        if (loader != null && row >= commits.length - 1) {
            loader.loadItem(row + 1);
        }
    }

    public Control getControl() {
        return tableViewer.getControl();
    }

    public TableViewer getTableView() {
        return tableViewer;
    }

    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        tableViewer.addSelectionChangedListener(listener);
    }

    /** The commits selected. */
    public IStructuredSelection getCommitSelection() {
        return tableViewer.getStructuredSelection();
    }

    /**
     * Shows the commits read so far; the selection is kept when asked and still among them.
     */
    public void setInput(RevFlag highlight, SWTCommitList list, SWTCommit[] asArray, HistoryPageInput input,
            boolean keepPosition) {
        IStructuredSelection selection = keepPosition ? getCommitSelection() : StructuredSelection.EMPTY;
        this.highlightFlag = highlight;
        this.historyPageInput = input;
        this.commits = asArray == null ? new SWTCommit[0] : asArray;
        tableViewer.setInput(this.commits);
        if (commitToSelectWhenLoaded != null && selectCommit(commitToSelectWhenLoaded)) {
            commitToSelectWhenLoaded = null;
        } else if (!selection.isEmpty()) {
            tableViewer.setSelection(selection, true);
        }
    }

    /** The commits shown. */
    public SWTCommit[] getCommits() {
        return commits;
    }

    public RevFlag getHighlightFlag() {
        return highlightFlag;
    }

    /** Selects the commit when the table shows it; else asks the loader to read up to it. */
    public boolean selectCommit(RevCommit commit) {
        for (SWTCommit c : commits) {
            if (c.equals(commit)) {
                tableViewer.setSelection(new StructuredSelection(c), true);
                return true;
            }
        }
        if (loader != null) {
            loader.loadCommit(commit);
        }
        return false;
    }

    /** Selects the commit now if shown, else once it is read. */
    public void selectCommitStored(RevCommit commit) {
        if (!selectCommit(commit)) {
            commitToSelectWhenLoaded = commit;
        }
    }

    public void setHistoryPageInput(HistoryPageInput input) {
        this.historyPageInput = input;
    }

    public HistoryPageInput getHistoryPageInput() {
        return historyPageInput;
    }

    public IRepositoryViewObject getRepositoryObject() {
        return repositoryObject;
    }

    public void setRepositoryObject(IRepositoryViewObject repositoryObject) {
        this.repositoryObject = repositoryObject;
    }

    public List<IResource> getAffectedResources() {
        return affectedResources;
    }

    public void setAffectedResources(List<IResource> affectedResources) {
        this.affectedResources = affectedResources;
    }

    /** The workspace resources whose history the table shows. */
    public IStructuredSelection getResourceSelection() {
        return resourceSelection;
    }

    public void setResourceSelection(IStructuredSelection resourceSelection) {
        this.resourceSelection = resourceSelection;
    }

    ResourceManager getResources() {
        return resources;
    }
}
