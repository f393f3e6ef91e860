/*
 * The constructor builds a four-column table with an array content provider and a column-aware
 * label provider, then calls refresh to fill it. refresh creates the SVNHistoryUtils that both
 * loads the log messages and serves the double-click listener. If the object or its property is
 * null, refresh leaves that helper null, so the table is empty and double-clicks do nothing.
 */
package org.talend.repository.svnprovider.ui.history;

import java.text.DateFormat;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.ui.properties.tab.IDynamicProperty;
import org.talend.repository.svnprovider.utils.SVNHistoryUtils;
import org.tigris.subversion.javahl.LogMessage;

/**
 * Property tab listing the svn history of one item: revision, author, date and message of each
 * commit of its item file, newest first. A double-click opens the item as it was at that revision.
 */
public class ProcessSVNHistoryComposite extends Composite implements IDynamicProperty {

    /**
     * The order of these columns must match the column indexes used in getColumnText. The
     * "Message" column is recognised by its text when widths are set.
     */
    private static final String[] COLUMNS = { "Revision", "Author", "Date", "Message" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    private final IRepositoryViewObject repositoryObject;

    private final TableViewer viewer;

    private SVNHistoryUtils historyUtils;

    public ProcessSVNHistoryComposite(Composite parent, int style, TabbedPropertySheetWidgetFactory widgetFactory,
            IRepositoryViewObject repositoryObject) {
        super(parent, style);
        this.repositoryObject = repositoryObject;
        setLayout(new FillLayout());
        viewer = new TableViewer(this, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
        Table table = viewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        for (String name : COLUMNS) {
            TableColumn column = new TableColumn(table, SWT.LEFT);
            column.setText(name);
            // The message column is 300 pixels wide and every other column is 100.
            column.setWidth(name.equals("Message") ? 300 : 100); //$NON-NLS-1$
        }
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setLabelProvider(new LogLabelProvider());
        viewer.addDoubleClickListener(event -> {
            Object selected = ((IStructuredSelection) event.getSelection()).getFirstElement();
            // The listener reads historyUtils when the event fires, so it uses whichever helper
            // the latest refresh created.
            if (selected instanceof LogMessage && historyUtils != null) {
                historyUtils.rewriteJobPropertyFile((LogMessage) selected, repositoryObject);
            }
        });
        refresh();
    }

    /**
     * Reads the history again from the server.
     */
    public void refresh() {
        LogMessage[] logs = null;
        if (repositoryObject != null && repositoryObject.getProperty() != null) {
            // A new helper is made on each refresh and replaces the one the listener uses.
            historyUtils = new SVNHistoryUtils();
            logs = historyUtils.getContentElements(repositoryObject.getProperty());
        }
        // A null result becomes an empty array, so the table is cleared rather than keeping rows
        // from an earlier refresh.
        if (logs == null) {
            logs = new LogMessage[0];
        }
        // Reverses the array. For example, revisions [3, 5, 8] are shown as 8, 5, 3.
        LogMessage[] newestFirst = new LogMessage[logs.length];
        for (int i = 0; i < logs.length; i++) {
            newestFirst[i] = logs[logs.length - 1 - i];
        }
        viewer.setInput(newestFirst);
    }

    public ISelection getSelection() {
        return viewer.getSelection();
    }

    public IRepositoryViewObject getRepositoryObject() {
        return repositoryObject;
    }

    /**
     * Column 0 shows the revision number, 1 the author and 2 the date. Column 3 shows the message,
     * and so would any higher index, through the default case. No column has an image.
     */
    private static class LogLabelProvider extends LabelProvider implements ITableLabelProvider {

        @Override
        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }

        @Override
        public String getColumnText(Object element, int columnIndex) {
            LogMessage log = (LogMessage) element;
            switch (columnIndex) {
            case 0:
                return String.valueOf(log.getRevisionNumber());
            case 1:
                return log.getAuthor();
            case 2:
                // A null date shows as an empty cell; any other date is formatted in the default
                // locale's date-time style.
                return log.getDate() == null ? "" : DateFormat.getDateTimeInstance().format(log.getDate()); //$NON-NLS-1$
            default:
                return log.getMessage();
            }
        }
    }
}
