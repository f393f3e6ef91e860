/*
 * Shows a tree of folders rooted at a path string and, when one is chosen by OK or double-click,
 * copies the selected repository item's .properties, .item and .screenshot files from the current
 * project's git URL into that folder under the project root URL through GitHandler. Callers set
 * the input, the content and label providers and the selected node before opening, because
 * createDialogArea and doCopy read them. If an item with the same file name already exists, an
 * OverwriteDialog chooses between deleting and re-copying and opening a compare view. After a
 * plain copy, the item's other versions are moved or copied into the same target folder. Errors go
 * to ExceptionHandler instead of being thrown.
 */
package org.talend.repository.gitprovider.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.dialogs.IDialogConstants;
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
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.ui.dialog.OverwriteDialog;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.remoteprovider.ProjectUrlHelper;

public class SelectFolderDialog extends SelectionDialog {

    private TreeViewer treeViewer;

    private ITreeContentProvider contentProvider;

    private ILabelProvider labelProvider;

    /**
     * Root path string, used both as the tree viewer's input and as the prefix removed from chosen
     * folder paths in doCopy and moveOldVersions; GITUtil also receives it when looking up
     * existing jobs.
     */
    private String input;

    /**
     * Size hints in character units, converted to pixels in createDialogArea.
     */
    private int widthInChars = 55;

    private int heightInChars = 15;

    /**
     * Node whose object is copied; it must be set before OK is pressed, since doCopy calls
     * getObject on it directly.
     */
    private RepositoryNode selectedNode;

    private GitHandler gitHandler;

    /**
     * Separate from the tree viewer's selection; it is only handed to the compare view in
     * compareJobs.
     */
    private IStructuredSelection selection;

    /**
     * Type folder name of the object being copied, assigned in doCopy; getSourcePath and existJob
     * both read it, so it must be set before either runs.
     */
    private String folderSort;

    private GITUtil gitUtil;

    public SelectFolderDialog(Shell parentShell, GitHandler gitHandler) {
        super(parentShell);

        this.gitHandler = gitHandler;

        gitUtil = new GITUtil();
    }

    public void setInput(String input) {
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
        Composite parent = (Composite) super.createDialogArea(container);
        // Puts the dialog message above the tree.
        this.createMessageArea(parent);

        treeViewer = new TreeViewer(parent, SWT.BORDER);
        treeViewer.setContentProvider(contentProvider);
        treeViewer.setLabelProvider(labelProvider);
        // The content provider receives the raw root path string as its input element.
        treeViewer.setInput(input);
        // Double-clicking a folder runs the same copy as pressing OK.
        treeViewer.addDoubleClickListener(new IDoubleClickListener() {

            @Override
            public void doubleClick(DoubleClickEvent event) {
                SelectFolderDialog.this.okPressed();
            }
        });

        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL | GridData.FILL_BOTH);
        treeViewer.getTree().setLayoutData(gd);
        // The hints are set after setLayoutData but on the same GridData object, so they still
        // apply at layout time.
        gd.heightHint = convertHeightInCharsToPixels(heightInChars);
        gd.widthHint = convertWidthInCharsToPixels(widthInChars);

        return parent;
    }

    @Override
    protected void okPressed() {

        doCopy();

    }

    private void doCopy() {
        // This local shadows the selection field; here the tree viewer's own selection is read.
        IStructuredSelection selection = (IStructuredSelection) treeViewer.getSelection();
        StringBuffer toBuff = null;
        // Only String tree elements, which are folder paths, lead to a copy.
        if (selection.getFirstElement() instanceof String) {
            String secDir = (String) selection.getFirstElement();

            String secDirPath = secDir;
            String rootAbsPath = input;
            // The root prefix is turned into a path relative to the root URL: the first occurrence
            // is replaced by "/branches" when the path contains "/branches", and removed
            // otherwise. For example, root "/ws/p" and folder "/ws/p/process" give "/process"; a
            // path without the root stays unchanged.
            if (secDirPath.contains(rootAbsPath)) {
                if (secDirPath.contains("/branches")) {
                    secDirPath = secDirPath.replaceFirst(Pattern.quote(rootAbsPath), "/branches");
                } else {
                    secDirPath = secDirPath.replaceFirst(Pattern.quote(rootAbsPath), "");
                }
            }

            Project project = ProjectManager.getInstance().getCurrentProject();
            String fromUrl = GITUtil.getGITProjectURL(project.getEmfProject());

            String toUrl = null;
            // If the root URL cannot be read, the error is logged and toUrl stays null for the
            // steps below.
            try {
                toUrl = ProjectUrlHelper.getProjectRootUrl(project.getEmfProject());
            } catch (PersistenceException e1) {
                ExceptionHandler.process(e1);
            }
            toBuff = new StringBuffer(toUrl);
            StringBuffer fromBuff = new StringBuffer(fromUrl);

            // Target is the root URL, then the relative folder, then "/" and the selected element
            // itself.
            toBuff.append(secDirPath);
            toBuff.append("/");
            toBuff.append(secDir);

            if (getSelectedNode().getObject() != null) {

                IRepositoryViewObject obj = getSelectedNode().getObject();
                // Without a property there is no resource URI to locate the source files, so
                // nothing is copied and the dialog stays open.
                if (obj.getProperty() == null) {
                    return;
                }
                // Must precede getSourcePath, which cuts the URI at this folder name.
                folderSort = obj.getRepositoryObjectType().getFolder();
                String sourceFilePath = getSourcePath(obj);

                fromBuff.append("/");
                fromBuff.append(sourceFilePath);

                // The sibling files are derived by replacing the first regex match of
                // ".properties"; for example, ".../j_0.1.properties" becomes ".../j_0.1.item".
                String itemPath = fromBuff.toString().replaceFirst(".properties", ".item");
                String screenshotPath = fromBuff.toString().replaceFirst(".properties", ".screenshot");

                String folderPath = "";
                // Subfolder part between the first and the last slash:
                // "process/a/b/j_0.1.properties" gives "/a/b", while "process/j_0.1.properties"
                // gives "" because both slashes coincide.
                if (sourceFilePath.indexOf("/") != -1) {
                    folderPath = sourceFilePath.substring(sourceFilePath.indexOf("/"), sourceFilePath.lastIndexOf("/"));
                }

                // Looks for an existing job whose item file name matches the one being copied.
                String existJob = existJob(sourceFilePath.replaceFirst(".properties", ".item"));
                if (existJob != null) {
                    OverwriteDialog dialog = new OverwriteDialog(this.getShell());
                    if (dialog.open() == IDialogConstants.OK_ID) {
                        if (dialog.isOverWrite()) {
                            String existPath = existJob;
                            // Same root-to-relative conversion as for the selected folder, applied
                            // to the existing entry.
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
                            bu.append(existJob);

                            try {
                                // All three files of the existing job are deleted before the new
                                // copy is written.
                                gitHandler.delete(bu.toString());

                                String exitemPath = bu.toString().replaceFirst(".item", ".properties");
                                String exscreenshotPath = bu.toString().replaceFirst(".item", ".screenshot");

                                gitHandler.delete(exitemPath);
                                gitHandler.delete(exscreenshotPath);

                                // Targets other than the process and joblet folders receive the
                                // files directly; those two folders get the source subfolder
                                // structure rebuilt first.
                                if (!secDir.equals(ERepositoryObjectType.getFolderName(ERepositoryObjectType.PROCESS))
                                        && ERepositoryObjectType.JOBLET != null
                                        && !secDir.equals(ERepositoryObjectType.getFolderName(ERepositoryObjectType.JOBLET))) {
                                    gitHandler.copy(fromBuff.toString(), toBuff.toString(), -1);
                                    gitHandler.copy(itemPath, toBuff.toString(), -1);
                                    gitHandler.copy(screenshotPath, toBuff.toString(), -1);

                                } else {
                                    try {
                                        String subFolder = toBuff.toString();
                                        // "/a/b".split("/") gives ["", "a", "b"], so the loop
                                        // creates target/a and then target/a/b one level at a
                                        // time; an empty folderPath gives [""] and the else branch
                                        // creates the target itself.
                                        String[] split = folderPath.split("/");
                                        if (split.length > 1) {
                                            for (int i = 1; i < split.length; i++) {
                                                subFolder = subFolder + "/" + split[i];
                                                String[] s = new String[] { subFolder };
                                                gitHandler.mkdir(s, "");
                                            }
                                        } else {
                                            String[] s = new String[] { toBuff.toString() + folderPath };
                                            gitHandler.mkdir(s, "");
                                        }
                                    } catch (Exception e) {
                                        // mkdir failure is ignored, the files are still copied below
                                    } finally {
                                        // Run in finally, so the three copies happen even when a
                                        // mkdir call throws.
                                        gitHandler.copy(fromBuff.toString(), toBuff.toString() + folderPath, -1);
                                        gitHandler.copy(itemPath, toBuff.toString() + folderPath, -1);
                                        gitHandler.copy(screenshotPath, toBuff.toString() + folderPath, -1);
                                    }

                                }
                            } catch (Exception e) {
                                ExceptionHandler.process(e);
                            }

                        } else {
                            // Choosing not to overwrite opens the compare view instead of changing
                            // any files.
                            compareJobs(existJob);
                        }
                    }
                    // Closes the dialog whether the overwrite dialog was confirmed or cancelled;
                    // older versions are not moved on this path.
                    super.okPressed();
                    return;
                }

                try {
                    String targetFolder = "";

                    // Unlike the overwrite branch, a null PROCESS or JOBLET type also routes into
                    // the subfolder-creating branch.
                    if (ERepositoryObjectType.PROCESS == null
                            || secDir.equals(ERepositoryObjectType.getFolderName(ERepositoryObjectType.PROCESS))
                            || (ERepositoryObjectType.JOBLET == null
                            || secDir.equals(ERepositoryObjectType.getFolderName(ERepositoryObjectType.JOBLET)))) {
                        try {
                            String subFolder = toBuff.toString();
                            String[] split = folderPath.split("/");
                            if (split.length > 1) {
                                for (int i = 1; i < split.length; i++) {
                                    subFolder = subFolder + "/" + split[i];
                                    String[] s = new String[] { subFolder };
                                    gitHandler.mkdir(s, "");
                                }
                            } else {
                                String[] s = new String[] { toBuff.toString() + folderPath };
                                gitHandler.mkdir(s, "");
                            }
                        } catch (Exception e) {
                            // mkdir failure is ignored, the files are still copied below
                        } finally {
                            gitHandler.copy(fromBuff.toString(), toBuff.toString() + folderPath, -1);
                            gitHandler.copy(itemPath, toBuff.toString() + folderPath, -1);
                            gitHandler.copy(screenshotPath, toBuff.toString() + folderPath, -1);

                            // Records where the files landed so moveOldVersions can put the other
                            // versions beside them.
                            targetFolder = toBuff.toString() + folderPath;
                        }
                    } else {
                        gitHandler.copy(fromBuff.toString(), toBuff.toString(), -1);
                        gitHandler.copy(itemPath, toBuff.toString(), -1);
                        gitHandler.copy(screenshotPath, toBuff.toString(), -1);
                        targetFolder = toBuff.toString();
                    }
                    moveOldVersions(obj, targetFolder, toUrl, fromUrl);
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }
                super.okPressed();
            }
        }
    }

    /**
     * Gathers the source paths of every version of obj except its own, then for each path either
     * moves an existing same-named job's three files into targetPath when it is tracked in git, or
     * copies the version's files from the source URL.
     */
    private void moveOldVersions(IRepositoryViewObject obj, String targetPath, String toURL, String fromURL) {

        List<String> otherVersionPath = new ArrayList<String>();

        try {
            // Versions are looked up by id, item state path and type in the current project.
            List<IRepositoryViewObject> allVersions = ProxyRepositoryFactory.getInstance().getAllVersion(
                    ProjectManager.getInstance().getCurrentProject(), obj.getId(),
                    obj.getProperty().getItem().getState().getPath(), obj.getRepositoryObjectType());

            for (IRepositoryViewObject otherObject : allVersions) {
                // The current version was already copied by doCopy.
                if (otherObject.getVersion().equals(obj.getVersion())) {
                    continue;
                }
                otherVersionPath.add(getSourcePath(otherObject));
            }
            if (!otherVersionPath.isEmpty()) {
                for (String sourceFilePath : otherVersionPath) {
                    // Paths without a slash are skipped.
                    if (sourceFilePath.indexOf("/") != -1) {

                        String existJob = existJob(sourceFilePath.replaceFirst(".properties", ".item"));
                        if (existJob != null) {

                            String existPath = existJob;
                            String rootAbsPath = input;
                            StringBuffer bu = new StringBuffer(toURL);
                            if (existPath.contains(rootAbsPath)) {
                                if (existPath.contains("/branches")) {
                                    existPath = existPath.replaceFirst(Pattern.quote(rootAbsPath), "/branches");
                                } else {
                                    existPath = existPath.replaceFirst(Pattern.quote(rootAbsPath), "");
                                }
                            }
                            bu.append(existPath);
                            // An existing job already in the target folder ends the method, so any
                            // versions left in the list are not processed.
                            if (bu.toString().equals(targetPath)) {
                                return;
                            }
                            bu.append("/");
                            bu.append(existJob);

                            String propertiesPath = bu.toString().replaceFirst(".item", ".properties");
                            String screenshotPath = bu.toString().replaceFirst(".item", ".screenshot");
                            try {
                                // Only files tracked in git are moved; otherwise nothing is done
                                // for this version.
                                if (gitHandler.isInGit(bu.toString())) {
                                    gitHandler.move(bu.toString(), targetPath + "/" + existJob);
                                    gitHandler.move(propertiesPath, targetPath + "/"
                                            + existJob.replaceFirst(".item", ".properties"));
                                    gitHandler.move(screenshotPath, targetPath + "/"
                                            + existJob.replaceFirst(".item", ".screenshot"));
                                }
                            } catch (Exception e) {
                                ExceptionHandler.process(e);
                            }
                        } else {
                            try {
                                StringBuffer from = new StringBuffer(fromURL);
                                from.append("/");
                                from.append(sourceFilePath);

                                String itemPath = from.toString().replaceFirst(".properties", ".item");
                                String screenshotPath = from.toString().replaceFirst(".properties", ".screenshot");

                                // Copies the version's three files into the target folder, keeping
                                // their file names.
                                gitHandler.copy(from.toString(), targetPath + "/", -1);
                                gitHandler.copy(itemPath, targetPath + "/", -1);
                                gitHandler.copy(screenshotPath, targetPath + "/", -1);

                            } catch (Exception e) {
                                ExceptionHandler.process(e);
                            }
                        }
                    }
                }
            }
        } catch (PersistenceException e1) {
            // If the versions cannot be read, nothing is moved or copied.
            ExceptionHandler.process(e1);
            return;
        }

    }

    /**
     * Builds a path starting at the first occurrence of folderSort in the property's resource URI,
     * or, for an unloaded PropertyImpl, in its proxy URI with everything from "#" removed. For
     * example, ".../P/process/a/j_0.1.properties" with folderSort "process" gives
     * "process/a/j_0.1.properties"; when neither case applies, the result is "".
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

    /**
     * Returns false for null; otherwise it asks the tree, so it needs createDialogArea to have
     * run.
     */
    public boolean getExpandedState(Object element) {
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
     * Compares the file name after the last slash with the entries GITUtil lists for the process
     * or joblet folder under the root, and returns the first equal entry or null. The returned
     * name is used by callers both as a path and as a file name.
     */
    private String existJob(String properFile) {
        String name = properFile.substring(properFile.lastIndexOf("/") + 1);
        String folder = gitUtil.getProcessORJobletFolder(input, input, folderSort);
        String[] allJobs = gitUtil.getAllJobs(folder, input);
        for (String entry : allJobs) {
            if (entry.equals(name)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * The argument is not read; the view is opened by its id and filled from the dialog's
     * selection field.
     */
    private void compareJobs(String jobEntry) {

        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();
        try {
            // If opening fails, the error is logged and findView below may return nothing, in
            // which case the instanceof check skips the update.
            page.showView("org.talend.core.tis.showchanges.ui.view.CompareResultView");
        } catch (PartInitException e) {
            ExceptionHandler.process(e);
        }
        IViewPart viewPart = page.findView("org.talend.core.tis.showchanges.ui.view.CompareResultView");
        if (viewPart instanceof CompareResultView) {
            ((CompareResultView) viewPart).setSelection(getSelection());
            ((CompareResultView) viewPart).getHeader().initData(getSelection(), false);
        }
    }

    /**
     * Selection passed to the compare view; it is set by callers and never derived from the tree.
     */
    public IStructuredSelection getSelection() {
        return selection;
    }

    public void setSelection(IStructuredSelection selection) {
        this.selection = selection;
    }

}
