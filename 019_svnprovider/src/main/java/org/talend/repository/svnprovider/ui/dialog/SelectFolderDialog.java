/*
 * Lists SVN folders below a root DirEntry and, on OK or double-click, copies the selected
 * repository item's .properties, .item and .screenshot files from the current project's SVN URL
 * into the chosen folder under the project root URL. If an item with the same file name already
 * exists in the process or joblet folder, an overwrite prompt either deletes and re-copies it or
 * opens the compare view. After a fresh copy, the item's other versions are moved or copied into
 * the same target folder. Callers must set the input, both providers and the selected node before
 * opening, and doCopy sets folderSort before getSourcePath and existJob read it.
 */
package org.talend.repository.svnprovider.ui.dialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.SelectionDialog;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.runtime.exception.ExceptionHandler;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.impl.PropertyImpl;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.tis.showchanges.ui.view.CompareResultView;
import org.talend.repository.ProjectManager;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.remoteprovider.ProjectUrlHelper;
import org.talend.repository.svnprovider.SvnHandler;
import org.talend.repository.svnprovider.utils.SVNUtil;
import org.tigris.subversion.javahl.ClientException;
import org.tigris.subversion.javahl.DirEntry;

public class SelectFolderDialog extends SelectionDialog {

    private TreeViewer treeViewer;

    private ITreeContentProvider contentProvider;

    private ILabelProvider labelProvider;

    /**
     * Root entry: its absolute path is the prefix stripped from selected paths, and it is also the
     * search root for existJob and an input of the compare view.
     */
    private DirEntry input;

    /**
     * Tree size in character units; createDialogArea converts both values to pixel hints.
     */
    private int widthInChars = 55;

    private int heightInChars = 15;

    /**
     * Must be set before OK is pressed, since doCopy dereferences it without a null check.
     */
    private RepositoryNode selectedNode;

    private SvnHandler svnHandler;

    private SVNUtil svnUtil;

    /**
     * Held only to pass to the compare view; it is set by callers and is separate from the tree's
     * own selection.
     */
    private IStructuredSelection selection;

    /**
     * Folder name of the selected object's repository type, set in doCopy. getSourcePath cuts URIs
     * at its first occurrence, and existJob uses it to locate the process or joblet folder.
     */
    private String folderSort;

    protected SelectFolderDialog(Shell parentShell, SvnHandler svnHandler) {
        super(parentShell);
        this.svnHandler = svnHandler;
        svnUtil = new SVNUtil();
    }

    public void setInput(DirEntry input) {
        this.input = input;
    }

    public void setContentProvider(ITreeContentProvider contentProvider) {
        this.contentProvider = contentProvider;
    }

    public void setLabelProvider(ILabelProvider labelProvider) {
        this.labelProvider = labelProvider;
    }

    @Override
    protected Control createDialogArea(Composite container) {
        // Content provider, label provider and input are read here, so they must be set before the
        // dialog is opened.
        Composite parent = (Composite) super.createDialogArea(container);
        createMessageArea(parent);
        treeViewer = new TreeViewer(parent, SWT.BORDER);
        treeViewer.setContentProvider(contentProvider);
        treeViewer.setLabelProvider(labelProvider);
        treeViewer.setInput(input);
        treeViewer.addDoubleClickListener(new IDoubleClickListener() {

            public void doubleClick(DoubleClickEvent event) {
                // A double-click runs the same copy as the OK button.
                okPressed();
            }

        });
        GridData gd = new GridData(GridData.FILL_BOTH);
        treeViewer.getTree().setLayoutData(gd);
        // The hints are set after setLayoutData, which still works because the tree holds the same
        // GridData object when layout happens.
        gd.heightHint = this.convertHeightInCharsToPixels(heightInChars);
        gd.widthHint = this.convertWidthInCharsToPixels(widthInChars);

        return parent;
    }

    @Override
    protected void okPressed() {
        // super.okPressed is not called here; doCopy closes the dialog itself, and only on paths
        // that reach its own super.okPressed calls. Otherwise the dialog stays open.
        doCopy();
    }

    private void doCopy() {
        IStructuredSelection selection = (IStructuredSelection) treeViewer.getSelection();
        StringBuffer toBuff = null;
        // With no DirEntry selected nothing happens and the dialog stays open.
        if (selection.getFirstElement() instanceof DirEntry) {
            DirEntry secDir = (DirEntry) selection.getFirstElement();
            String secDirPath = secDir.getAbsPath();
            String rootAbsPath = input.getAbsPath();
            // Rewrites the absolute path relative to the root entry. For example, root "/p" and
            // selected "/p/a" give "/a". Paths under "/branches" get the root prefix swapped for
            // "/branches". replaceFirst matches the root path literally.
            if (secDirPath.contains(rootAbsPath)) {
                if (secDirPath.contains("/branches")) {
                    secDirPath = secDirPath.replaceFirst(Pattern.quote(rootAbsPath), "/branches");
                } else {
                    secDirPath = secDirPath.replaceFirst(Pattern.quote(rootAbsPath), "");
                }
            }
            Project project = ProjectManager.getInstance().getCurrentProject();
            // Source base: the project's SVN URL, from which the item files are copied.
            String fromUrl = SVNUtil.getSVNProjectURL(project.getEmfProject());
            String toUrl = null;
            try {
                // Target base; if it cannot be resolved, the error is reported and the dialog
                // stays open.
                toUrl = ProjectUrlHelper.getProjectRootUrl(project.getEmfProject());
            } catch (PersistenceException e1) {
                ExceptionHandler.process(e1);
                return;
            }
            toBuff = new StringBuffer(toUrl);
            StringBuffer fromBuff = new StringBuffer(fromUrl);

            // Target is root URL + relative folder + "/" + entry name; for example root URL "R",
            // root "/p", selected abs path "/p/a" with path "b" gives "R/a/b".
            toBuff.append(secDirPath);
            toBuff.append("/");
            toBuff.append(secDir.getPath());

            // With no object on the node, or an object without a property, nothing is copied and
            // the dialog stays open.
            if (getSelectedNode().getObject() != null) {
                IRepositoryViewObject obj = getSelectedNode().getObject();
                if (obj.getProperty() == null) {
                    return;
                }
                // Must be assigned before getSourcePath and existJob, which both read folderSort.
                folderSort = obj.getRepositoryObjectType().getFolder();
                String sourceFilePath = getSourcePath(obj);
                fromBuff.append("/");
                fromBuff.append(sourceFilePath);

                // The .item and .screenshot URLs are derived from the .properties URL by replacing
                // the first match of ".properties".
                String itemPath = fromBuff.toString().replaceFirst(".properties", ".item");
                String screenshotPath = fromBuff.toString().replaceFirst(".properties", ".screenshot");

                // Sub-folder part between the first and last slash:
                // "process/a/b/job_0.1.properties" gives "/a/b", while
                // "process/job_0.1.properties" gives "" (indexOf and lastIndexOf are both 7).
                String folderPath = "";
                if (sourceFilePath.indexOf("/") != -1) {
                    folderPath = sourceFilePath.substring(sourceFilePath.indexOf("/"), sourceFilePath.lastIndexOf("/"));
                }
                /* check exist or not */
                DirEntry existJob = existJob(sourceFilePath.replaceFirst(".properties", ".item"));
                if (existJob != null) {
                    OverwriteDialog dialog = new OverwriteDialog(this.getShell());
                    // OK with overwrite deletes and re-copies the item; OK without overwrite opens
                    // the compare view; cancel does neither.
                    if (dialog.open() == OverwriteDialog.OK) {
                        if (dialog.isOverWrite()) {
                            // Same root-prefix rewrite as for the selected path, so the delete URL
                            // uses the existing item's own folder.
                            String existPath = existJob.getAbsPath();
                            if (existPath.contains(rootAbsPath)) {
                                if (existPath.contains("/branches")) {
                                    existPath = existPath.replaceFirst(Pattern.quote(rootAbsPath), "/branches");
                                } else {
                                    existPath = existPath.replaceFirst(Pattern.quote(rootAbsPath), "");
                                }
                            }
                            StringBuffer bu = new StringBuffer(toUrl);
                            bu.append(existPath);
                            bu.append("/");
                            bu.append(existJob.getPath());
                            try {
                                // Deletes the .item first, then the .properties and .screenshot
                                // URLs derived from it.
                                svnHandler.delete(bu.toString());
                                String exitemPath = bu.toString().replaceFirst(".item", ".properties");
                                String exscreenshotPath = bu.toString().replaceFirst(".item", ".screenshot");
                                svnHandler.delete(exitemPath);
                                svnHandler.delete(exscreenshotPath);
                                // If the chosen folder is neither the process nor the joblet
                                // folder, files go straight into it; otherwise the item's
                                // sub-folder chain is rebuilt under it first.
                                if (!secDir.getPath().equals(ERepositoryObjectType.getFolderName(ERepositoryObjectType.PROCESS))
                                        && ERepositoryObjectType.JOBLET != null
                                        && !secDir.getPath().equals(
                                                ERepositoryObjectType.getFolderName(ERepositoryObjectType.JOBLET))) {
                                    svnHandler.copy(fromBuff.toString(), toBuff.toString(), -1L);
                                    svnHandler.copy(itemPath, toBuff.toString(), -1L);
                                    svnHandler.copy(screenshotPath, toBuff.toString(), -1L);
                                } else {
                                    // make sub folder and copy items
                                    try {
                                        // For folderPath "/a/b", split gives ["", "a", "b"], so
                                        // toBuff/a and then toBuff/a/b are created; for "" the
                                        // split has length 1 and toBuff itself is created.
                                        String subFolder = toBuff.toString();
                                        String[] split = folderPath.split("/");
                                        if (split.length > 1) {
                                            for (int i = 1; i < split.length; i++) {
                                                subFolder = subFolder + "/" + split[i];
                                                String[] s = { subFolder };
                                                svnHandler.mkdir(s, "");
                                            }
                                        } else {
                                            String[] s = { toBuff.toString() + folderPath };
                                            svnHandler.mkdir(s, "");
                                        }
                                    } catch (ClientException e) {
                                        // a failed folder creation does not stop the copy below
                                    } finally {
                                        // Copying happens in finally, so it runs even when mkdir
                                        // throws because a folder already exists; a
                                        // ClientException from copy reaches the outer catch.
                                        svnHandler.copy(fromBuff.toString(), toBuff.toString() + folderPath, -1L);
                                        svnHandler.copy(itemPath, toBuff.toString() + folderPath, -1L);
                                        svnHandler.copy(screenshotPath, toBuff.toString() + folderPath, -1L);
                                    }
                                }
                            } catch (ClientException e) {
                                ExceptionHandler.process(e);
                            }
                        } else {// compare two job
                            compareJobs(existJob);
                        }
                    }
                    // After the existing-item branch, the dialog closes whatever the overwrite
                    // prompt returned, and moveOldVersions is not run on this path.
                    super.okPressed();
                    return;
                }
                try {
                    // Records where the files landed, so moveOldVersions places the other versions
                    // beside them.
                    String targetFolder = "";
                    // Same choice as in the overwrite branch: a direct copy into a plain folder,
                    // or a rebuilt sub-folder chain under the process or joblet folder.
                    if (ERepositoryObjectType.PROCESS != null
                            && !secDir.getPath().equals(ERepositoryObjectType.getFolderName(ERepositoryObjectType.PROCESS))
                            && ERepositoryObjectType.JOBLET != null
                            && !secDir.getPath().equals(ERepositoryObjectType.getFolderName(ERepositoryObjectType.JOBLET))) {
                        svnHandler.copy(fromBuff.toString(), toBuff.toString(), -1L);
                        svnHandler.copy(itemPath, toBuff.toString(), -1L);
                        svnHandler.copy(screenshotPath, toBuff.toString(), -1L);
                        targetFolder = toBuff.toString();
                    } else {
                        try {
                            String subFolder = toBuff.toString();
                            String[] split = folderPath.split("/");
                            if (split.length > 1) {
                                for (int i = 1; i < split.length; i++) {
                                    subFolder = subFolder + "/" + split[i];
                                    String[] s = { subFolder };
                                    svnHandler.mkdir(s, "");
                                }
                            } else {
                                String[] s = { toBuff.toString() + folderPath };
                                svnHandler.mkdir(s, "");
                            }
                        } catch (ClientException e) {
                            // a failed folder creation does not stop the copy below
                        } finally {
                            svnHandler.copy(fromBuff.toString(), toBuff.toString() + folderPath, -1L);
                            svnHandler.copy(itemPath, toBuff.toString() + folderPath, -1L);
                            svnHandler.copy(screenshotPath, toBuff.toString() + folderPath, -1L);
                            targetFolder = toBuff.toString() + folderPath;
                        }
                    }
                    // Skipped when any copy throws; the dialog still closes below.
                    moveOldVersions(obj, targetFolder, toUrl, fromUrl);
                } catch (ClientException e) {
                    ExceptionHandler.process(e);
                }
                super.okPressed();
            }
        }

    }

    /**
     * Loads every version of obj through ProxyRepositoryFactory and collects the source paths of
     * those whose version differs from obj's. For each path containing a slash: a same-named item
     * found under the process or joblet folder is moved into targetPath; otherwise the three files
     * are copied from the project URL.
     */
    private void moveOldVersions(IRepositoryViewObject obj, String targetPath, String toURL, String fromURL) {
        List<String> otherVersionPath = new ArrayList<String>();
        try {
            List<IRepositoryViewObject> allVersions = ProxyRepositoryFactory.getInstance().getAllVersion(
                    ProjectManager.getInstance().getCurrentProject(), obj.getId(),
                    obj.getProperty().getItem().getState().getPath(), obj.getRepositoryObjectType());
            for (IRepositoryViewObject otherObject : allVersions) {
                // The current version was already copied by doCopy, so it is skipped here.
                if (otherObject.getVersion().equals(obj.getVersion())) {
                    continue;
                }
                otherVersionPath.add(getSourcePath(otherObject));
            }
            if (!otherVersionPath.isEmpty()) {
                for (String sourceFilePath : otherVersionPath) {
                    if (sourceFilePath.indexOf("/") != -1) {
                        /* check exist or not */
                        DirEntry existJob = existJob(sourceFilePath.replaceFirst(".properties", ".item"));
                        if (existJob != null) {
                            String existPath = existJob.getAbsPath();
                            String rootAbsPath = input.getAbsPath();

                            StringBuffer bu = new StringBuffer(toURL);
                            // Rewrites the existing item's folder with the same root-prefix rule
                            // as doCopy before building its URL.
                            if (existPath.contains(rootAbsPath)) {
                                if (existPath.contains("/branches")) {
                                    existPath = existPath.replaceFirst(Pattern.quote(rootAbsPath), "/branches");
                                } else {
                                    existPath = existPath.replaceFirst(Pattern.quote(rootAbsPath), "");
                                }
                            }
                            bu.append(existPath);
                            // If the existing item already sits in the target folder, the method
                            // returns, which also skips every remaining version in the list.
                            if (bu.toString().equals(targetPath)) {
                                return;
                            }
                            bu.append("/");
                            bu.append(existJob.getPath());
                            String propertiesPath = bu.toString().replaceFirst(".item", ".properties");
                            String screenshotPath = bu.toString().replaceFirst(".item", ".screenshot");

                            try {
                                // The move is attempted only when the .item URL is under version
                                // control; the .properties and .screenshot moves follow with names
                                // derived from it.
                                if (svnHandler.isInSvn(bu.toString())) {
                                    svnHandler.move(bu.toString(), targetPath + "/" + existJob.getPath());
                                    svnHandler.move(propertiesPath,
                                            targetPath + "/" + existJob.getPath().replaceFirst(".item", ".properties"));
                                    svnHandler.move(screenshotPath,
                                            targetPath + "/" + existJob.getPath().replaceFirst(".item", ".screenshot"));
                                }
                            } catch (ClientException e) {
                                ExceptionHandler.process(e);
                            }

                        } else {

                            try {
                                // No existing copy was found, so the three files are copied from
                                // the project URL into targetPath, keeping their names.
                                StringBuffer from = new StringBuffer(fromURL);
                                from.append("/");
                                from.append(sourceFilePath);
                                String itemPath = from.toString().replaceFirst(".properties", ".item");
                                String screenshotPath = from.toString().replaceFirst(".properties", ".screenshot");
                                svnHandler.copy(from.toString(), targetPath + "/", -1L);
                                svnHandler.copy(itemPath, targetPath + "/", -1L);
                                svnHandler.copy(screenshotPath, targetPath + "/", -1L);
                            } catch (ClientException e) {
                                ExceptionHandler.process(e);
                            }
                        }
                    }
                }
            }
        } catch (PersistenceException e1) {
            ExceptionHandler.process(e1);
        }
    }

    /**
     * Takes the URI of the property's resource, or the proxy URI of an unloaded PropertyImpl, and
     * keeps the text from the first occurrence of folderSort. For example
     * ".../proj/process/a/job_0.1.properties" gives "process/a/job_0.1.properties"; the proxy form
     * is also cut at "#". If neither case applies, "" is returned.
     */
    private String getSourcePath(IRepositoryViewObject obj) {
        String sourceFilePath = "";
        if (obj.getProperty().eResource() != null) {
            URI uri = obj.getProperty().eResource().getURI();
            sourceFilePath = uri.toString().substring(uri.toString().indexOf(folderSort));
        } else if (obj.getProperty() instanceof PropertyImpl) {
            PropertyImpl imp = (PropertyImpl) obj.getProperty();
            URI uri = imp.eProxyURI();
            sourceFilePath = uri.toString().substring(uri.toString().indexOf(folderSort));
            sourceFilePath = sourceFilePath.substring(0, sourceFilePath.indexOf("#"));
        }
        if (sourceFilePath == null) {
            sourceFilePath = "";
        }
        return sourceFilePath;
    }

    public boolean getExpandedState(Object element) {
        // A null element counts as collapsed.
        if (element == null) {
            return false;
        }
        return treeViewer.getExpandedState(element);
    }

    public RepositoryNode getSelectedNode() {
        return selectedNode;
    }

    public void setSelectedNode(RepositoryNode selectedNode) {
        this.selectedNode = selectedNode;
    }

    /**
     * Takes the file name after the last slash, for example "job_0.1.item" from
     * "process/a/job_0.1.item". It then returns the first job entry under the folder matching
     * folderSort whose path equals that name, or null when none does.
     */
    private DirEntry existJob(String properFile) {

        String name = properFile.substring(properFile.lastIndexOf("/") + 1);

        DirEntry folder = svnUtil.getProcessORJobletFolder(input, input.getAbsPath(), folderSort);

        List<DirEntry> jobs = svnUtil.getAllJobs(folder, input.getAbsPath());

        for (DirEntry entry : jobs) {
            if (entry.getPath().equals(name)) {
                return entry;
            }
        }

        return null;
    }

    /**
     * Opens the compare view by id, then looks it up. If opening fails, the error is reported and
     * the view is only filled when findView still returns a CompareResultView. It receives the
     * dialog's stored selection, the root input and the existing entry.
     */
    private void compareJobs(DirEntry jobEntry) {
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();
        try {
            page.showView("org.talend.core.tis.showchanges.ui.view.CompareResultView");
        } catch (PartInitException e) {
            ExceptionHandler.process(e);
        }
        IViewPart viewPart = page.findView("org.talend.core.tis.showchanges.ui.view.CompareResultView");
        // Receives the caller-supplied selection, not the tree's, together with the root input and
        // the existing job entry.
        if (viewPart instanceof CompareResultView) {
            ((CompareResultView) viewPart).setSelection(this.getSelection());
            ((CompareResultView) viewPart).getHeader().initData(this.getSelection(), false);
            ((CompareResultView) viewPart).getHeader().initCopyCompare(input, jobEntry);
        }
    }

    public IStructuredSelection getSelection() {
        return selection;
    }

    public void setSelection(IStructuredSelection selection) {
        this.selection = selection;
    }

}
