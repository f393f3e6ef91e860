/*
 * Builds the SWT form that picks two jobs or joblets to compare, each with a version: a current
 * one from the local repository, and a second one from an SVN branch for remote projects or from
 * the same repository for local projects. The constructor reads the project kind, finds from the
 * selection whether the type is job or joblet and loads its versions. For remote projects it then
 * lists the SVN item entries of the current branch, and all of this runs before setupForm. Dialogs
 * behind the choose buttons fill the text fields and version combos. Each change calls
 * checkFieldsValue, and callers read the result back through getVersion1Value, getVersion2Value
 * and the entry getters.
 */
package org.talend.repository.svnprovider.ui.wizards.forms;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.runtime.exception.ExceptionHandler;
import org.talend.commons.ui.swt.formtools.LabelledCombo;
import org.talend.commons.ui.swt.formtools.LabelledText;
import org.talend.core.CorePlugin;
import org.talend.core.model.general.Project;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryObject;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.metadata.managment.ui.wizard.AbstractForm;
import org.talend.repository.ProjectManager;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.remoteprovider.ProjectUrl;
import org.talend.repository.remoteprovider.ProjectUrlHelper;
import org.talend.repository.svnprovider.SvnHandler;
import org.talend.repository.svnprovider.i18n.Messages;
import org.talend.repository.svnprovider.ui.dialog.SVNSwitchDialog;
import org.talend.repository.svnprovider.utils.SVNUtil;
import org.talend.repository.svnprovider.utils.compare.SvnRepositorySelectionDialog;
import org.tigris.subversion.javahl.ClientException;
import org.tigris.subversion.javahl.DirEntry;

/**
 * Two groups stacked in a vertical sash: "Current" on top, and "SVN" or "Another" below depending
 * on whether the project is local.
 */
public class CompareWithForm extends AbstractForm {

    /**
     * Its first element decides job versus joblet and gives the object shown as the current side
     * when the form opens.
     */
    private IStructuredSelection selection;

    /**
     * The node type picks the SVN folder ("process" or "joblets") and the repository type passed
     * to selection dialogs.
     */
    private RepositoryNode processNode;

    /**
     * Overwritten on every getVersions call with all versions of the last object looked up.
     */
    private List<IRepositoryViewObject> currentversions;

    /**
     * Item entries under the process or joblets folder of the chosen SVN branch. It is replaced on
     * each branch choice and stays null for local projects, because initCurrentBranchSVNJob
     * returns early for them.
     */
    List<DirEntry> svndirEntryList;

    /**
     * Version strings of the selected node's object, used as the first items of the version1
     * combo.
     */
    private List<String> currentStrversions;

    private LabelledText currentJob;

    private LabelledText svnBranch;

    private LabelledText svnJob;

    private LabelledCombo version1;

    private LabelledCombo version2;

    private Button selCurrentJob;

    private Button selSVNBranch;

    private Button selSVNJob;

    /**
     * Current-side object, whose id getVersion1Value uses to look up all its versions.
     */
    private IRepositoryViewObject selectedObj;

    /**
     * Other-side object, set only by the local-project branch of the choose listener.
     * getVersion2Value depends on it.
     */
    private IRepositoryViewObject svnSelectedObj;

    /**
     * Branch entry, found when the form opens by name match or set from the branch dialog.
     */
    private DirEntry selectedEntry;

    /**
     * Entry matching the chosen SVN job and version2, set only for remote projects.
     */
    private DirEntry svnJobEntry;

    private SVNUtil svnUtil;

    private String version1Value; // Currently selected version in edit local Job/ Joblet

    /**
     * Switches every step between SVN entries (remote) and repository objects (local).
     */
    private boolean isLocalProject;

    /**
     * False only when the selected node is a joblet, and then drives labels and status messages.
     */
    private boolean isJob = true;

    private List<IRepositoryViewObject> repObjList;

    /**
     * Passed to both repository selection dialogs and stays null when the node is neither a
     * process nor a joblet.
     */
    private ERepositoryObjectType repositoryType;

    /**
     * Creates the form comparing the selected job or joblet with another one.
     *
     * @param parent widget parent.
     * @param style widget style.
     */
    public CompareWithForm(Composite parent, int style, IStructuredSelection selection, SVNUtil svnUtil) {
        super(parent, style);
        this.selection = selection;
        this.svnUtil = svnUtil;
        // Must be set first, because getCurrentBranch and initCurrentBranchSVNJob both return
        // early when it is true.
        isLocalProject = svnUtil.getProject().isLocal();
        initVersions();
        // Passing null for project and util makes the method use the current project and a new
        // SVNUtil, not the one given here.
        initCurrentBranchSVNJob(getCurrentBranch(), null, null);
        setupForm(true);
    }

    @Override
    protected void adaptFormToReadOnly() {
    }

    @Override
    protected void addFields() {
        // Word reused in the labels, so a joblet gives "Current Joblet" and "Choose Joblet".
        String isProcess = "Job";
        if (!isJob) {
            isProcess = "Joblet";
        }
        // definition of the main layout
        GridData gridData = new GridData(GridData.FILL_BOTH);
        SashForm sashForm = new SashForm(this, SWT.VERTICAL);
        sashForm.setLayoutData(gridData);
        GridLayout sashGrid = new GridLayout();
        sashForm.setLayout(sashGrid);
        sashForm.pack();

        // the first part of the sash
        Group currentGroup = new Group(sashForm, SWT.NONE);
        currentGroup.setText("Current");
        GridLayout layoutGroup = new GridLayout();
        layoutGroup.numColumns = 3;
        currentGroup.setLayout(layoutGroup);
        currentGroup.setLayoutData(gridData);
        currentGroup.setLayoutData(gridData);
        // current job field
        currentJob = new LabelledText(currentGroup, "Current " + isProcess);
        currentJob.getTextControl().setEditable(false);
        // browse button for current job
        selCurrentJob = new Button(currentGroup, SWT.PUSH);
        selCurrentJob.setText("Choose " + isProcess);
        // comobox for version1
        version1 = new LabelledCombo(currentGroup, "Version", "", currentStrversions, false);

        // Prefills the current side from the selected node. version1Value is set directly, so
        // getVersion1Value works even if the combo is never edited.
        if (selection.getFirstElement() instanceof RepositoryNode) {
            RepositoryNode repNode = (RepositoryNode) selection.getFirstElement();
            if (repNode.getObject() != null) {
                selectedObj = repNode.getObject();
                currentJob.setText(selectedObj.getLabel());
                version1Value = selectedObj.getVersion();
                version1.setText(selectedObj.getVersion());
            }

        }

        // the second part of the sash
        Group svnGroup = new Group(sashForm, SWT.NONE);
        svnGroup.setLayoutData(gridData);
        if (!isLocalProject) {
            svnGroup.setText("SVN");
        } else {
            svnGroup.setText("Another");
        }
        layoutGroup = new GridLayout();
        layoutGroup.numColumns = 3;
        svnGroup.setLayout(layoutGroup);
        gridData = new GridData(GridData.FILL_BOTH);
        svnGroup.setLayoutData(gridData);
        // branch
        svnBranch = new LabelledText(svnGroup, "SVN Branch");
        svnBranch.getTextControl().setEditable(false);

        // Looks for the current branch name first among getDirEntryList and then among
        // getBranchesChild, and the first equal path wins. If neither has it, selectedEntry stays
        // unset, but the text still shows the name.
        if (!isLocalProject) {
            String currentBranch = getCurrentBranch();
            boolean flag = true;
            for (DirEntry dirE : svnUtil.getDirEntryList()) {
                if (dirE.getPath().equals(currentBranch)) {
                    selectedEntry = dirE;
                    flag = false;
                    break;
                }
            }
            if (flag) {
                for (DirEntry dirE : svnUtil.getBranchesChild()) {
                    if (dirE.getPath().equals(currentBranch)) {
                        selectedEntry = dirE;
                        flag = false;
                        break;
                    }
                }
            }
            svnBranch.setText(currentBranch);
        }
        // branch select button
        selSVNBranch = new Button(svnGroup, SWT.PUSH);
        selSVNBranch.setText("Choose Branch");
        // job to compare with
        svnJob = new LabelledText(svnGroup, isProcess);
        svnJob.getTextControl().setEditable(false);
        // snv job select button
        selSVNJob = new Button(svnGroup, SWT.PUSH);
        selSVNJob.setText("Choose " + isProcess);
        // comobox for version2
        version2 = new LabelledCombo(svnGroup, "Version", "", null, false);
        // The top group gets 3 parts of the height and the bottom group 4.
        sashForm.setWeights(new int[] { 3, 4 });

        // Local projects hide the branch controls, matching checkFieldsValue, which checks the
        // branch only for remote projects.
        if (svnUtil.getProject().isLocal()) {
            svnBranch.setVisible(false);
            selSVNBranch.setVisible(false);
        }
    }

    @Override
    protected void addFieldsListeners() {
        Shell shell = getShell();
        // On OK the combo items are replaced with the versions of the chosen object. Validation
        // runs even on cancel so the status reflects the current fields.
        selCurrentJob.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                SvnRepositorySelectionDialog dialog = new SvnRepositorySelectionDialog(shell, repositoryType);
                if (dialog.open() == Window.OK) {
                    selectedObj = dialog.getSelectedObj();
                    currentJob.setText(selectedObj.getLabel());
                    version1.removeAll();
                    for (String version : getVersions(selectedObj)) {
                        version1.add(version);
                    }
                }
                checkFieldsValue();
            }

        });
        // Keeps version1Value in step with the combo, since getVersion1Value reads the field and
        // not the combo.
        version1.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                version1Value = version1.getText();
                checkFieldsValue();
            }

        });
        // select branches
        selSVNBranch.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // On OK the branch path is shown and svndirEntryList is reloaded for that branch,
                // so later job and version choices come from it. A PersistenceException is
                // reported and skips validation.
                Project project = ProjectManager.getInstance().getCurrentProject();
                try {
                    SVNSwitchDialog dialog = new SVNSwitchDialog(shell, null, svnUtil.getDirEntryList(), project,
                            svnUtil.getSvnHandler(), false, false);
                    if (dialog.open() == Window.OK) {
                        selectedEntry = dialog.getSelectedDirEntry();
                        String path = selectedEntry.getPath();
                        svnBranch.setText(path);
                        initCurrentBranchSVNJob(path, project, svnUtil);
                    }
                    checkFieldsValue();
                } catch (PersistenceException e1) {
                    ExceptionHandler.process(e1);
                }
            }
        });
        // svn Job
        selSVNJob.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                if (!isLocalProject) {
                    List<String> fileNames = new ArrayList<String>();
                    List<DirEntry> entryList = new ArrayList<DirEntry>();
                    // Item entries are named like "MyJob_0.1.item". Only the first entry for each
                    // prefix before the last "_" is offered, so each job appears once. Entries
                    // without "_" are left out.
                    for (DirEntry dir : svndirEntryList) {
                        String fileName = dir.getPath();
                        if (fileName.contains("_")) {
                            String path = fileName.substring(0, fileName.lastIndexOf("_"));
                            if (!fileNames.contains(path)) {
                                fileNames.add(path);
                                entryList.add(dir);
                            }
                        }
                    }
                    // The dialog lists one representative entry per job name.
                    SvnRepositorySelectionDialog dialog = new SvnRepositorySelectionDialog(shell, entryList, true);
                    if (dialog.open() == Window.OK) {
                        // This local variable only holds the dialog choice. The svnJobEntry field
                        // is set later by the version2 listener once a version is picked.
                        DirEntry svnJobEntry = dialog.getSelectedEntry();
                        String path = svnJobEntry.getPath();
                        // For "MyJob_0.1.item", the text shown is "MyJob", and every entry with
                        // the prefix "MyJob" adds its version to version2.
                        if (path.contains("_")) {
                            path = path.substring(0, path.lastIndexOf("_"));
                            svnJob.setText(path);
                            List<String> svnVersions = new ArrayList<String>();
                            for (DirEntry dir : svndirEntryList) {
                                String ve = dir.getPath();
                                if (ve.contains("_") && ve.substring(0, ve.lastIndexOf("_")).equals(path)) {
                                    // Takes the text between the last "_" and the dot before the
                                    // last "item". For "MyJob_0.1.item", lastIndexOf("_") is 5 and
                                    // lastIndexOf("item") is 10, so substring(6, 9) gives "0.1".
                                    // Every entry has "item", because getAllFiles keeps only those.
                                    ve = ve.substring(ve.lastIndexOf("_") + 1, ve.lastIndexOf("item") - 1);
                                    svnVersions.add(ve);
                                }
                            }
                            // Old versions are dropped so the combo lists only those of the newly
                            // chosen job.
                            version2.removeAll();
                            for (String version : svnVersions) {
                                version2.add(version);
                            }
                        }
                    }
                } else {
                    // Local projects pick the other object from the repository, as on the current
                    // side, and list its versions by id.
                    SvnRepositorySelectionDialog dialog = new SvnRepositorySelectionDialog(shell, repositoryType);
                    if (dialog.open() == Window.OK) {
                        svnSelectedObj = dialog.getSelectedObj();
                        svnJob.setText(svnSelectedObj.getLabel());
                        version2.removeAll();
                        for (String version : getVersions(svnSelectedObj)) {
                            version2.add(version);
                        }
                    }
                }
                checkFieldsValue();
            }
        });
        // version2 modify
        version2.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                if (!isLocalProject) {
                    // Rebuilds the entry name without ".item". For job "MyJob" and version "0.2",
                    // the key "MyJob_0.2" matches "MyJob_0.2.item" cut at lastIndexOf("item") - 1 = 9.
                    // The first match wins. With no match, svnJobEntry keeps its previous value.
                    String key = svnJob.getText() + "_" + version2.getText();
                    for (DirEntry dir : svndirEntryList) {
                        String path = dir.getPath();
                        path = path.substring(0, path.lastIndexOf("item") - 1);
                        if (path.equals(key)) {
                            svnJobEntry = dir;
                            break;
                        }
                    }

                    checkFieldsValue();
                } else {
                    checkFieldsValue();
                }

            }
        });
    }

    /**
     * Recursively collects the item entries under the given url, skipping "bin" and descending into folders.
     */
    private List<DirEntry> getAllFiles(SvnHandler svnHandler, String url) throws ClientException {
        // An entry named "bin" or containing a dot is a leaf and is kept only if it contains
        // "item". Any other entry is a folder, listed recursively at url + "/" + name. Under
        // ".../process", "sub" is descended into, "MyJob_0.1.item" is kept, and
        // "MyJob_0.1.properties" and "bin" are dropped. A ClientException reaches the caller.
        List<DirEntry> list = new ArrayList<DirEntry>();
        for (DirEntry entry : svnHandler.list(url)) {
            if (entry.getPath().equals("bin") || entry.getPath().contains(".")) {
                if (entry.getPath().contains("item")) {
                    list.add(entry);
                }
            } else {
                String filePath = url + "/" + entry.getPath();
                list.addAll(getAllFiles(svnHandler, filePath));
            }
        }
        return list;
    }

    @Override
    protected void addUtilsButtonListeners() {
    }

    @Override
    protected boolean checkFieldsValue() {
        // Checks in a fixed order: current name, version1, branch (remote only), other name, then
        // version2. The first empty field reports an error through updateStatus and returns false.
        // Messages depend on isJob and isLocalProject.
        if (currentJob.getText() == null || "".equals(currentJob.getText())) {
            if (isJob) {
                updateStatus(IStatus.ERROR, Messages.getString("CompareWithForm.checkFieldsValue.choosecurrentjob"));
            } else {
                updateStatus(IStatus.ERROR, Messages.getString("CompareWithForm.checkFieldsValue.choosecurrentjoblet"));
            }
            return false;
        }
        if (version1.getText() == null || "".equals(version1.getText())) {
            if (isJob) {
                updateStatus(IStatus.ERROR, Messages.getString("CompareWithForm.checkFieldsValue.choosecurrentjobversion"));
            } else {
                updateStatus(IStatus.ERROR,
                        Messages.getString("CompareWithForm.checkFieldsValue.choosecurrentjobletversion"));
            }
            return false;
        }

        if (!isLocalProject) { // for svn
            if (svnBranch.getText() == null || "".equals(svnBranch.getText())) {
                updateStatus(IStatus.ERROR, Messages.getString("CompareWithForm.checkFieldsValue.chooseSVNbranch"));
                return false;
            }
        }
        if (svnJob.getText() == null || "".equals(svnJob.getText())) {
            if (isLocalProject) {
                if (isJob) {
                    updateStatus(IStatus.ERROR, Messages.getString("CompareWithForm.checkFieldsValue.chooseanotherjob"));
                } else {
                    updateStatus(IStatus.ERROR, Messages.getString("CompareWithForm.checkFieldsValue.chooseanotherjoblet"));
                }
            } else {
                if (isJob) {
                    updateStatus(IStatus.ERROR, Messages.getString("CompareWithForm.checkFieldsValue.chooseSVNjob"));
                } else {
                    updateStatus(IStatus.ERROR, Messages.getString("CompareWithForm.checkFieldsValue.chooseSVNjoblet"));
                }
            }
            return false;
        }
        if (version2.getText() == null || "".equals(version2.getText())) {
            if (isLocalProject) {
                if (isJob) {
                    updateStatus(IStatus.ERROR,
                            Messages.getString("CompareWithForm.checkFieldsValue.chooseanotherjobversion"));
                } else {
                    updateStatus(IStatus.ERROR,
                            Messages.getString("CompareWithForm.checkFieldsValue.chooseanotherjobletversion"));
                }
            } else {
                if (isJob) {
                    updateStatus(IStatus.ERROR, Messages.getString("CompareWithForm.checkFieldsValue.chooseSVNjobVersion"));
                } else {
                    updateStatus(IStatus.ERROR,
                            Messages.getString("CompareWithForm.checkFieldsValue.chooseSVNjobletVersion"));
                }
            }
            return false;
        }
        // All fields are filled, so the error status is cleared.
        updateStatus(IStatus.OK, null);
        return true;
    }

    @Override
    protected void initialize() {

    }

    private void initVersions() {
        // Only a JOBLET node clears isJob, so any other node type is treated as a job.
        if (this.selection.getFirstElement() instanceof RepositoryNode) {
            processNode = (RepositoryNode) this.selection.getFirstElement();
            if (processNode.getObjectType() == ERepositoryObjectType.JOBLET) {
                isJob = false;
            }
        }
        // currentStrversions stays null when the node has no object.
        if (processNode.getObject() != null) {
            IRepositoryViewObject obj = processNode.getObject();
            currentStrversions = getVersions(obj);
        }
        IProxyRepositoryFactory reposiotyFactory = CorePlugin.getDefault().getProxyRepositoryFactory();
        try {
            // Loads all objects of the matching type and records that type for the selection
            // dialogs. Other types leave both unset.
            if (processNode.getObjectType() == ERepositoryObjectType.PROCESS) {
                repObjList = reposiotyFactory.getAll(ERepositoryObjectType.PROCESS, true);
                repositoryType = ERepositoryObjectType.PROCESS;
            } else if (processNode.getObjectType() == ERepositoryObjectType.JOBLET) {
                repObjList = reposiotyFactory.getAll(ERepositoryObjectType.JOBLET, true);
                repositoryType = ERepositoryObjectType.JOBLET;
            }
        } catch (PersistenceException e1) {
            ExceptionHandler.process(e1);
        }
    }

    /**
     * Loads the SVN item entries of the given branch for the selected job or joblet type.
     */
    private void initCurrentBranchSVNJob(String path, Project project, SVNUtil svnUtil) {
        if (isLocalProject) {// Local Project
            return;
        }
        if (project == null) {
            project = ProjectManager.getInstance().getCurrentProject();
        }
        if (svnUtil == null) {
            svnUtil = new SVNUtil();
        }
        try {
            SvnHandler svnHandler = svnUtil.getSvnHandler();
            // The branch URL gets "/process" or "/joblets" appended, matching the job or joblet
            // type.
            String url = svnUtil.getSVNBranchPath(path, project);
            if (processNode.getObjectType() == ERepositoryObjectType.PROCESS) {
                svndirEntryList = getAllFiles(svnHandler, url + "/" + "process");
            } else if (processNode.getObjectType() == ERepositoryObjectType.JOBLET) {
                svndirEntryList = getAllFiles(svnHandler, url + "/" + "joblets");
            }
        } catch (Exception e2) {
            ExceptionHandler.process(e2);
        }
    }

    /**
     * Collects the version string of every stored version of the object, looked up by its id. It
     * returns an empty list when the factory gives null or throws a PersistenceException.
     */
    private List<String> getVersions(IRepositoryViewObject obj) {
        List<String> versions = new ArrayList<String>();
        IProxyRepositoryFactory reposiotyFactory = CorePlugin.getDefault().getProxyRepositoryFactory();
        String id = obj.getId();
        try {
            currentversions = reposiotyFactory.getAllVersion(id);
            if (currentversions != null) {
                for (IRepositoryViewObject repoObj : currentversions) {
                    versions.add(repoObj.getVersion());
                }
                return versions;
            }
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
        }
        return versions;
    }

    private String getCurrentBranch() {

        if (isLocalProject) {// Local Project
            return "";
        }

        // The current project's branch URL is parsed, and its location part is used.
        String projectUrl = ProjectManager.getInstance().getCurrentBranchURL(
                ProjectManager.getInstance().getCurrentProject());
        String urlPath = ""; //$NON-NLS-1$
        try {
            ProjectUrl pUrl = ProjectUrlHelper.fromUrl(projectUrl);
            urlPath = pUrl.getLocation();
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
        }

        // Only locations ending in "trunk" or containing "branches" give a name, their last path
        // segment. "/repo/branches/dev" gives "dev", "/repo/trunk" gives "trunk", and anything
        // else gives null. If parsing throws, urlPath stays "" and null is returned.
        if (urlPath.endsWith("trunk") || urlPath.contains("branches")) {
            if ("".equals(urlPath) || urlPath == null) {
                return null;
            }
            String[] urlEles = urlPath.split("/");
            return urlEles[urlEles.length - 1];
        }
        return null;
    }

    public IRepositoryViewObject getSelectedObj() {
        return selectedObj;
    }

    public void setSelectedObj(IRepositoryObject selectedObj) {
        this.selectedObj = selectedObj;
    }

    public IRepositoryViewObject getSvnSelectedObj() {
        return svnSelectedObj;
    }

    public void setSvnSelectedObj(IRepositoryObject svnSelectedObj) {
        this.svnSelectedObj = svnSelectedObj;
    }

    public DirEntry getSelectedEntry() {
        return selectedEntry;
    }

    public void setSelectedEntry(DirEntry selectedEntry) {
        this.selectedEntry = selectedEntry;
    }

    public DirEntry getSvnJobEntry() {
        return svnJobEntry;
    }

    public void setSvnJobEntry(DirEntry svnJobEntry) {
        this.svnJobEntry = svnJobEntry;
    }

    /**
     * Looks up all versions of selectedObj by id and returns the first whose version equals
     * version1Value. It returns null when none matches or the lookup throws.
     */
    public IRepositoryViewObject getVersion1Value() {
        IProxyRepositoryFactory reposiotyFactory = CorePlugin.getDefault().getProxyRepositoryFactory();
        try {
            List<IRepositoryViewObject> allVersion = reposiotyFactory.getAllVersion(selectedObj.getId());
            for (IRepositoryViewObject obj : allVersion) {
                if (obj.getVersion().equals(version1Value)) {
                    return obj;
                }
            }
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
        }

        return null;
    }

    /**
     * Same lookup for svnSelectedObj, matched against the version2 text read at call time. It
     * needs svnSelectedObj, which only local projects set.
     */
    public IRepositoryViewObject getVersion2Value() {
        IProxyRepositoryFactory reposiotyFactory = CorePlugin.getDefault().getProxyRepositoryFactory();
        try {
            List<IRepositoryViewObject> allVersion = reposiotyFactory.getAllVersion(svnSelectedObj.getId());
            for (IRepositoryViewObject obj : allVersion) {
                if (obj.getVersion().equals(version2.getText())) {
                    return obj;
                }
            }
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
        }
        return null;
    }

    /**
     * Revalidates each time the page is shown or hidden, so the status matches whatever the fields
     * hold then.
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        checkFieldsValue();
    }
}
