/*
 * Shows Git commits in a non-modal, resizable dialog whose tree expands each commit into its file
 * diffs. setData takes the repository and commits either before or after the dialog area exists.
 * Before, the values are only stored and createDialogArea replays them; after, the viewer input is
 * reset at once. setData and the dispose listener share one ObjectReader, which each setData
 * replaces and which is closed when the tree panel goes away. Title, message and message type are
 * read only while the area is built, so set them before open.
 */
package org.talend.repository.gitprovider.ui.dialog;

import java.util.List;

import org.eclipse.egit.ui.UIUtils;
import org.eclipse.egit.ui.internal.WorkbenchStyledLabelProvider;
import org.eclipse.egit.ui.internal.commit.CommitEditor;
import org.eclipse.egit.ui.internal.commit.RepositoryCommit;
import org.eclipse.egit.ui.internal.history.FileDiff;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.util.OpenStrategy;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.OpenAndLinkWithEditorHelper;
import org.eclipse.ui.model.WorkbenchContentProvider;

public class GitCommitsDialog extends TitleAreaDialog {

    /**
     * Two-column panel holding the commit tree on the left and a vertical expansion toolbar on the
     * right.
     */
    private Composite treePanel;

    private TreeViewer treeViewer;

    /**
     * Opened from the repository by setData; closed when the next setData replaces it or when
     * treePanel is disposed.
     */
    private ObjectReader reader;

    /**
     * Kept so data given before the dialog area exists can be applied at the end of
     * createDialogArea.
     */
    private Repository repo;

    private List<RepositoryCommit> repCommits;

    private String shellTitle;

    private String dialogTitle;

    private String dialogMessage;

    private int dialogMessageType = IMessageProvider.NONE;

    public GitCommitsDialog(final Shell parentShell, String title) {
        super(parentShell);

        // Clears the application-modal bit and adds modeless, resize and maximize styles. With
        // setBlockOnOpen(false), open returns at once instead of waiting for the dialog to close.
        setShellStyle((getShellStyle() & ~SWT.APPLICATION_MODAL) | SWT.MODELESS | SWT.RESIZE | SWT.MAX);
        setBlockOnOpen(false);
        this.shellTitle = title;
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite composite = (Composite) super.createDialogArea(parent);
        if (dialogTitle != null) {
            setTitle(dialogTitle);
        }
        if (dialogMessage != null) {
            setMessage(dialogMessage, dialogMessageType);
        }
        boolean isSupportDoubleClick = false;
        treePanel = new Composite(composite, SWT.NONE);
        GridLayoutFactory.swtDefaults().numColumns(2).applyTo(treePanel);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(treePanel);

        treeViewer = new TreeViewer(treePanel);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(treeViewer.getControl());

        // addToolbar binds its items to treeViewer, so the viewer must be created first.
        addToolbar(treePanel);

        // Commits draw their own styled text; other elements, such as file diffs, fall back to the
        // workbench adapter labels.
        IStyledLabelProvider styleProvider = new WorkbenchStyledLabelProvider() {

            public StyledString getStyledText(Object element) {
                if (element instanceof RepositoryCommit) {
                    return ((RepositoryCommit) element).getStyledText(element);
                }

                return super.getStyledText(element);
            }
        };

        treeViewer.setLabelProvider(new DelegatingStyledCellLabelProvider(styleProvider) {

            @Override
            public String getToolTipText(final Object element) {
                return super.getToolTipText(element);
            }

        });
        // Commits compare equal, so they keep the order of the input list. File diffs under a
        // commit are sorted by path, e.g. a/B.java before b/A.java.
        treeViewer.setSorter(new ViewerSorter() {

            @Override
            public int compare(final Viewer viewer, final Object e1, final Object e2) {
                if (e1 instanceof RepositoryCommit && e2 instanceof RepositoryCommit) {
                    return 0;
                }
                if (e1 instanceof FileDiff && e2 instanceof FileDiff) {
                    final FileDiff f1 = (FileDiff) e1;
                    final FileDiff f2 = (FileDiff) e2;
                    return f1.getPath().compareTo(f2.getPath());
                }
                return super.compare(viewer, e1, e2);
            }

        });

        // Needed for the label provider's tooltip text to be shown.
        ColumnViewerToolTipSupport.enableFor(treeViewer);
        Tree tree = treeViewer.getTree();
        GridDataFactory.fillDefaults().grab(true, true).applyTo(tree);

        tree.setLinesVisible(true);
        treePanel.addDisposeListener(new DisposeListener() {

            public void widgetDisposed(final DisposeEvent e) {
                // The reader is still null if setData never ran while the viewer existed.
                if (reader != null) {
                    reader.close();
                }
            }
        });
        // A List or Object[] input gives the root commits; any other input, including the null set
        // at the start of setData, gives an empty array.
        treeViewer.setContentProvider(new WorkbenchContentProvider() {

            @Override
            public Object[] getElements(Object inputElement) {
                Object[] elements = null;
                if (inputElement instanceof List) {
                    elements = ((List) inputElement).toArray();
                } else if (inputElement instanceof Object[]) {
                    elements = (Object[]) inputElement;
                }
                if (elements == null) {
                    elements = new RepositoryCommit[0];
                }
                return elements;
            }

            @Override
            public Object[] getChildren(final Object element) {
                // Expanding a commit shows its diffs as children.
                if (element instanceof RepositoryCommit) {
                    return ((RepositoryCommit) element).getDiffs();
                }
                return super.getChildren(element);
            }
        });
        if (isSupportDoubleClick) {
            @SuppressWarnings("unused")
            OpenAndLinkWithEditorHelper openAndLinkWithEditorHelper = new OpenAndLinkWithEditorHelper(treeViewer) {

                @Override
                protected void linkToEditor(ISelection selection) {
                    // nothing
                }

                @Override
                protected void open(ISelection selection, final boolean activate) {
                    handleOpen(selection, OpenStrategy.activateOnOpen());
                }

                @Override
                protected void activate(ISelection selection) {
                    handleOpen(selection, true);
                }

                private void handleOpen(ISelection selection, boolean activateOnOpen) {
                    if (selection instanceof IStructuredSelection) {
                        Object[] selected = ((IStructuredSelection) selection).toArray();
                        for (Object element : selected) {
                            if (element instanceof RepositoryCommit) {
                                IEditorPart editorPart = CommitEditor.openQuiet((RepositoryCommit) element, activateOnOpen);
                                if (editorPart instanceof CommitEditor) {
                                    ((CommitEditor) editorPart).getHeaderForm().getForm().getToolBarManager().removeAll();
                                    ((CommitEditor) editorPart).getHeaderForm().getForm().getToolBarManager().update(true);
                                }
                            }
                        }
                    }
                }
            };
        }

        applyDialogFont(composite);

        // Replays data handed to setData before the viewer existed.
        if (repo != null && repCommits != null) {
            setData(repo, repCommits);
        }

        return composite;
    }

    /**
     * Adds EGit's expansion tool items for treeViewer to a vertical toolbar that grabs vertical
     * space only.
     */
    private void addToolbar(Composite parent) {
        ToolBar toolbar = new ToolBar(parent, SWT.VERTICAL);
        GridDataFactory.fillDefaults().grab(false, true).applyTo(toolbar);
        UIUtils.addExpansionItems(toolbar, treeViewer);
    }

    public void setData(Repository db, List<RepositoryCommit> repCommits) {
        this.repo = db;
        this.repCommits = repCommits;
        // Before createDialogArea runs, treeViewer is null and the values are only stored.
        if (treeViewer != null) {
            // The input is cleared before the old reader is closed so the viewer drops the
            // previous commits first. A new reader is then taken from db, and the list becomes the
            // input.
            treeViewer.setInput(null);

            if (reader != null) {
                reader.close();
            }
            reader = db.newObjectReader();
            treeViewer.setInput(repCommits);
        }
    }

    @Override
    protected void createButtonsForButtonBar(final Composite parent) {
        // Only an OK button is created; the dialog has no Cancel button.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        // shellTitle is applied only when the shell is created, so a later setShellTitle does not
        // change an open dialog.
        if (newShell != null) {
            if (shellTitle != null) {
                newShell.setText(shellTitle);
            }
        }
    }

    /**
     * Getter for shellTitle.
     *
     * @return the shellTitle
     */
    public String getShellTitle() {
        return this.shellTitle;
    }

    /**
     * Sets the shellTitle.
     *
     * @param shellTitle the shellTitle to set
     */
    public void setShellTitle(String shellTitle) {
        this.shellTitle = shellTitle;
    }

    /**
     * Getter for dialogTitle.
     *
     * @return the dialogTitle
     */
    public String getDialogTitle() {
        return this.dialogTitle;
    }

    /**
     * Sets the dialogTitle.
     *
     * @param dialogTitle the dialogTitle to set
     */
    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    /**
     * Getter for dialogMessage.
     *
     * @return the dialogMessage
     */
    public String getDialogMessage() {
        return this.dialogMessage;
    }

    /**
     * Sets the dialogMessage.
     *
     * @param dialogMessage the dialogMessage to set
     */
    public void setDialogMessage(String dialogMessage) {
        this.dialogMessage = dialogMessage;
    }

    /**
     * Getter for dialogMessageType.
     *
     * @return the dialogMessageType
     */
    public int getDialogMessageType() {
        return this.dialogMessageType;
    }

    /**
     * Sets the dialogMessageType.
     *
     * @param dialogMessageType the dialogMessageType to set
     */
    public void setDialogMessageType(int dialogMessageType) {
        this.dialogMessageType = dialogMessageType;
    }

}
