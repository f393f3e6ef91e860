/*
 * Lets the user pick a testing branch name, checks it, and on finish creates that branch for the
 * current project and for each project it references. The name is built from the current source
 * branch plus a new-version suffix. The constructor collects one Git handler per project. init
 * must run before the page is usable: it fetches every distinct repository, then fills the widgets
 * on the UI thread. When referenced projects live in other repositories, a table lets the user set
 * and check a branch name for each of them. performFinish works through references depth-first,
 * creating and checking out the branches and committing the changes. It then records command-line
 * exit-data properties, which include the new branch.
 */
package org.talend.repository.gitprovider.ui.wizard;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.SneakyThrows;

import org.apache.commons.codec.binary.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectLoader;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevTree;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.PathFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.talend.commons.exception.CommonExceptionHandler;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.ui.runtime.ColorConstants;
import org.talend.commons.utils.VersionUtils;
import org.talend.commons.utils.system.EclipseCommandLine;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.ProjectReference;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.repository.ProjectManager;
import org.talend.repository.ReferenceProjectProvider;
import org.talend.repository.gitprovider.core.DefaultGitHandler;
import org.talend.repository.gitprovider.core.GitCommitAbstractStrategy;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.ui.GitImages;
import org.talend.repository.gitprovider.ui.i18n.Messages;
import org.talend.repository.gitprovider.utils.GITUtil;
import org.talend.repository.remoteprovider.RemoteHandler;

/**
 * Shared state: the text field's value is copied into testingBranch on every completion check.
 * refBranchesOK blocks completion until the reference table has been checked. inited keeps
 * description updates off until init has fetched every repository.
 */
public class UpdateProjectTestPage extends AbsUpdateProjectPage {

    private Composite panel;

    private StyledText descLabel;

    private Text testingBranchTxt;

    private TableViewer tableViewer;

    private Table table;

    /**
     * Starts as cleanSourceBranch + "_" + defaultSuffix and is overwritten with the raw text field
     * value each time isPageComplete runs. It has no "branches/" prefix, which prepareTestBranch
     * adds.
     */
    private String testingBranch;

    /**
     * The main project branch exactly as ProjectManager returns it. cleanSourceBranch is the same
     * value after GITUtil.getCleanBranchName and is the form used to build default names.
     */
    private String sourceBranch;

    private String cleanSourceBranch;

    /**
     * The new version passed to the constructor and appended after an underscore. For example,
     * source "main" with suffix "8.0" gives the default name "main_8.0".
     */
    private String defaultSuffix;

    /**
     * One entry for the current project and one for each referenced project. Several keys can map
     * to the same handler instance when projects share a repository, which is why callers dedupe
     * the values through a HashSet.
     */
    private Map<Project, GitHandler> gitHandlers;

    private GitHandler curProjGitHandler;

    /**
     * Built lazily by getBranchesMap and never rebuilt, so branches created after the first lookup
     * are not seen by the duplicate-name check.
     */
    private Map<Collection<String>, GitHandler> branchesMap;

    private Project currentProject;

    /**
     * Set only after every fetch has finished. It makes later init calls return at once and keeps
     * updateDescription a no-op before the widgets are filled.
     */
    private boolean inited = false;

    private boolean hasRefProj = false;

    /**
     * True only when references exist and every project resolves to the very same handler object
     * as the current project. In that case no reference table is shown and one name covers the
     * whole repository.
     */
    private boolean inSameRepo = false;

    /**
     * Set to true at once when no table is shown. Otherwise only the check button sets it, when
     * every row is valid, and any edit to a branch cell clears it again.
     */
    private boolean refBranchesOK = false;

    public UpdateProjectTestPage(String pageName, String newVersion, boolean hasRefProj) {
        super(pageName, getTitle(hasRefProj), null);
        this.hasRefProj = hasRefProj;
        this.defaultSuffix = newVersion;

        ProjectManager pm = ProjectManager.getInstance();
        this.currentProject = pm.getCurrentProject();
        this.curProjGitHandler = GitHandlerFactory.getHandler(currentProject);
        this.sourceBranch = pm.getMainProjectBranch(currentProject);
        this.cleanSourceBranch = GITUtil.getCleanBranchName(this.sourceBranch);
        // The default testing branch name, for example "main" + "_" + "8.0" = "main_8.0".
        // initControl writes the same value into the text field.
        this.testingBranch = this.cleanSourceBranch + "_" + this.defaultSuffix;
        gitHandlers = new HashMap<>();
        List<Project> toBeChecked = new LinkedList<>();
        toBeChecked.add(currentProject);
        // The current project comes first, followed by all of its referenced projects.
        toBeChecked.addAll(pm.getAllReferencedProjects(currentProject, false));
        for (Project proj : toBeChecked) {
            gitHandlers.put(proj, GitHandlerFactory.getHandler(proj));
        }
        // The match uses ==, so it tests handler identity, not equality. When every project shares
        // the current handler, the title is switched back to the one used without references.
        if (hasRefProj && gitHandlers.values().stream().allMatch(handler -> handler == curProjGitHandler)) {
            inSameRepo = true;
            setTitle(getTitle(false));
        }
    }

    private static String getTitle(boolean hasRefProj) {
        if (hasRefProj) {
            return Messages.getString("CreateTestingBranchDialog.title.hasRefProj");
        } else {
            return Messages.getString("CreateTestingBranchDialog.title");
        }
    }

    /**
     * Fetches each distinct repository once and checks for cancellation before each fetch,
     * throwing InterruptedException when the user cancels. inited is set before initControl runs
     * so that the updateDescription call inside it takes effect. syncExec runs the widget setup on
     * the display thread and blocks until it has finished.
     */
    public void init(IProgressMonitor monitor) throws Exception {
        if (inited) {
            return;
        }
        monitor.beginTask(Messages.getString("GitUIProviderService.testingBranch.fetch"), IProgressMonitor.UNKNOWN); //$NON-NLS-1$

        // perform fetch for all repos
        for (GitHandler handler : new HashSet<>(gitHandlers.values())) {
            if (monitor.isCanceled()) {
                throw new InterruptedException(Messages.getString("GitUIProviderService.testingBranch.cancel"));
            }
            // Wraps the caller's monitor so that each handler's fetch reports through it.
            SubMonitor convert = SubMonitor.convert(monitor);
            handler.fetch(convert);
        }
        monitor.done();
        inited = true;
        Display.getDefault().syncExec(() -> {
            initControl();
        });
    }

    /**
     * Creates the testing branches, commits what changed and records the exit-data properties. It
     * returns false after logging any failure. testBranches maps each project's technical label to
     * a ProjectItem that holds the chosen branch name and its checked status. prepareTestBranch
     * expects an entry for the current project and for every project it references.
     */
    public boolean performFinish(IProgressMonitor monitor) throws Exception {
        try {
            Map<GitHandler, Project> handlers = new LinkedHashMap<>();
            Set<String> createdBranches = new HashSet<>();

            Map<String, ProjectItem> testBranches;
            if (hasRefProj && !inSameRepo) {
                // With the table shown, each row keeps the user-edited branch name and the flags
                // from the last status check. On duplicate labels the merge function keeps the
                // first row.
                Object[] input = (Object[]) tableViewer.getInput();
                testBranches = Stream.of(input).map(ProjectItem.class::cast)
                        .collect(Collectors.toMap(item -> item.getProject().getTechnicalLabel(),
                                Function.identity(), (a1, a2) -> a1));
                ProjectItem mainItem = new ProjectItem(currentProject);
                // The flags (false, false) mark the branch as neither existing nor remote-only, so
                // prepareTestBranch creates it from the source branch unless a handler for it
                // already exists.
                mainItem.getStatus().setValid(false, false);
                testBranches.put(currentProject.getTechnicalLabel(), mainItem);
            } else {
                // Without the table, each project gets a fresh item whose branch name is that
                // project's main branch plus the suffix. The flags are again (false, false), so
                // the branches are created from source.
                testBranches = gitHandlers.keySet().stream().map(ProjectItem::new)
                        .peek(item -> item.getStatus().setValid(false, false))
                        .collect(Collectors.toMap(item -> item.getProject().getTechnicalLabel(),
                                Function.identity(), (a1, a2) -> a1));
            }

            // The current project uses the name typed in the field, while referenced projects take
            // their names from testBranches. The returned value carries the "branches/" prefix.
            String testingBranch = prepareTestBranch(monitor, handlers, createdBranches, currentProject, sourceBranch,
                    this.testingBranch, testBranches);

            Collection<GitHandler> allHandlers = GitHandlerFactory.getHandlers();
            for (GitHandler gh : allHandlers) {
                // Every created branch name goes into the deletion-locked set of every registered
                // handler, including handlers outside this page.
                gh.getDeletionLockedBranches().addAll(createdBranches);
            }

            // The handlers come in insertion order, with referenced projects before the projects
            // that reference them. Each one holds the work tree of a testing branch that
            // prepareTestBranch may have changed, for example by rewriting
            // reference_projects.settings.
            for (Entry<GitHandler, Project> entry : handlers.entrySet()) {
                GitHandler handler = entry.getKey();
                String curTestingBranchName = ProjectManager.getCleanBranchName(handler.getCurrentBranchName());

                // status() is called before getModifiedFiles so that the set of modified files is
                // current.
                handler.status();
                Set<String> modifiedFiles = handler.getModifiedFiles();

                if (modifiedFiles != null && !modifiedFiles.isEmpty()) {
                    GitCommitAbstractStrategy commitStrategy = handler.getGitRepositoryFactory().getCommitStratey();
                    String message = null;
                    // The commit wizard opens only when the strategy asks for it. If it yields no
                    // message, or the wizard is skipped, the default testing-branch message is
                    // used.
                    if (commitStrategy.isNeedCommitWizard() || commitStrategy.useManualCommit()) {
                        commitStrategy.setDefaultComment(Messages.getString("GitUIProviderService.testingBranch.commitMsg",
                                curTestingBranchName));
                        commitStrategy.launchCommitWizard(handler, modifiedFiles);
                        message = commitStrategy.getCommitMessage();
                    }
                    if (message == null) {
                        message = Messages.getString("GitUIProviderService.testingBranch.commitMsg", curTestingBranchName);
                    }

                    handler.add(modifiedFiles);

                    handler.commit(null, message, monitor);
                }

                // if standard mode, switch back to main branch
                if (handler.isStandardMode()) {
                    // In standard mode the shared repository was left on the testing branch by
                    // prepareTestBranch, so it is checked out back to its main branch unless it is
                    // already there. Handlers in other modes are disposed instead.
                    DefaultGitHandler dh = (DefaultGitHandler) handler;
                    String mainBranch = ProjectManager.getInstance().getMainProjectBranch(dh.getCurrentProject());
                    if (!StringUtils.equals(dh.getCurrentBranchName(), GITUtil.getCleanBranchName(mainBranch))) {
                        dh.checkout(mainBranch);
                    }
                } else {
                    handler.dispose();
                }
            }

            // These properties log in on the testing branch with no login dialog and no project
            // version check. The "-branch" value is the prefixed name returned by
            // prepareTestBranch.
            EclipseCommandLine.updateOrCreateExitDataPropertyWithCommand("-talendContinueLogon", Boolean.TRUE.toString(), false);//$NON-NLS-1$
            EclipseCommandLine.updateOrCreateExitDataPropertyWithCommand("--disableLoginDialog", null, false, true);//$NON-NLS-1$
            EclipseCommandLine.updateOrCreateExitDataPropertyWithCommand("-branch", testingBranch, false);//$NON-NLS-1$
            EclipseCommandLine.updateOrCreateExitDataPropertyWithCommand("-skipProjectVersionCheck", Boolean.TRUE.toString(), false);//$NON-NLS-1$
            return true;
        } catch (Exception e) {
            // Errors are logged, and the page message is set asynchronously so that it runs on the
            // UI thread whichever thread called this method.
            ExceptionHandler.process(e);
            Display.getDefault().asyncExec(() -> setErrorMessage(e.getLocalizedMessage()));
        }
        return false;
    }

    /**
     * In standard mode a reference stored in the same Git repository follows the main project's
     * source branch. Otherwise the branch recorded in the reference is used.
     */
    private String getRefSourceBranch(ProjectReference pr) {
        if (GITUtil.isStandardMode() && GITUtil.sameGitRepo(currentProject, pr.getReferencedProject())) {
            return this.sourceBranch;
        } else {
            return pr.getReferencedBranch();
        }
    }

    /**
     * Works depth-first: each referenced project is prepared first, so its testing branch name is
     * known before this project's reference_projects.settings is written. Along the way it adds
     * each clean branch name to createdBranches and each new branch handler to newHandlers. It
     * returns "branches/" + the given name.
     */
    private String prepareTestBranch(IProgressMonitor monitor, Map<GitHandler, Project> newHandlers,
            Set<String> createdBranches, Project proj, String sourceBranch, String testingBranch,
            Map<String, ProjectItem> testBranches) throws Exception {
        ProjectManager pm = ProjectManager.getInstance();

        List<ProjectReference> newRefList = new ArrayList<>();

        // check all references
        List<ProjectReference> projRefList = proj.getProjectReferenceList();
        for (ProjectReference bean : projRefList) {
            org.talend.core.model.properties.Project referencedProject = bean.getReferencedProject();
            // in standard mode, the reference branch may differ from the source branch
            String refSourceBranch = getRefSourceBranch(bean);
            // The branch chosen for this reference, either from the table or as a default built in
            // performFinish.
            String validatedTestingBranch = testBranches.get(referencedProject.getTechnicalLabel()).getBranch();

            String refTestingBranch = prepareTestBranch(monitor, newHandlers, createdBranches,
                    pm.getProjectFromProjectTechLabel(referencedProject.getTechnicalLabel()),
                    refSourceBranch, validatedTestingBranch, testBranches);

            // the references saved in reference_projects.settings of the testing branch must also be updated
            ProjectReference pr = PropertiesFactory.eINSTANCE.createProjectReference();
            pr.setReferencedProject(referencedProject);
            pr.setReferencedBranch(refTestingBranch);
            newRefList.add(pr);
        }

        // For example, "main_8.0" becomes "branches/main_8.0". The cleaned form is then used for
        // the Git calls and for createdBranches.
        testingBranch = "branches/" + testingBranch;
        ProjectItem refProjectItem = testBranches.get(proj.getTechnicalLabel());
        // These flags come from the last status check. Items that were never marked valid keep
        // false/false, which leads to creation from the source branch.
        boolean branchExisting = refProjectItem.getStatus().isBranchExisting();
        boolean remoteOnly = refProjectItem.getStatus().isRemoteOnly();
        monitor.beginTask(Messages.getString("GitUIProviderService.testingBranch.prog.prepare", testingBranch),
                IProgressMonitor.UNKNOWN); //$NON-NLS-1$

        GitHandler curHandler = GitHandlerFactory.getHandler(proj);
        String cleanTestingBranch = ProjectManager.getCleanBranchName(testingBranch);
        createdBranches.add(cleanTestingBranch);

        GitHandler newHandler = null;

        // A handler that already exists for this project and branch is reused, and no branch is
        // created.
        if (GitHandlerFactory.containsHandler(proj, testingBranch)) {
            newHandler = GitHandlerFactory.getHandler(proj, testingBranch);
        } else {
            // create the testing branch if needed
            if (remoteOnly) {
                // A branch that exists only on origin is created locally from "origin/<name>". A
                // branch that does not exist is created from the source branch. A branch that
                // already exists locally is left as it is.
                curHandler.createNewBranch("origin/" + cleanTestingBranch, cleanTestingBranch, true);
            } else if (!branchExisting) {
                curHandler.createNewBranch(ProjectManager.getCleanBranchName(sourceBranch), cleanTestingBranch, false);
            }

            // The new name is appended to the handler's list of testing branches and saved.
            Collection<String> testingBranches = curHandler.getTestingBranches();
            testingBranches.add(cleanTestingBranch);
            curHandler.saveTestingBranches(testingBranches);

            // get the handler of the testing branch
            newHandler = GitHandlerFactory.getHandler(proj.getEmfProject(), RemoteHandler.LOCAL_MODE, testingBranch, true);
        }

        // in standard mode, check out the testing branch in the current repository
        if (curHandler.isStandardMode()) {
            // Standard mode uses a single checkout, so the branch is created only if it is not
            // already local. The repository is then switched to it, and performFinish switches it
            // back later.
            if (!curHandler.getLocalBranchs().contains(cleanTestingBranch)) {
                if (remoteOnly) {
                    curHandler.createNewBranch("origin/" + cleanTestingBranch, cleanTestingBranch, true);
                } else if (!branchExisting) {
                    curHandler.createNewBranch(ProjectManager.getCleanBranchName(sourceBranch), cleanTestingBranch, false);
                }

                Collection<String> testingBranches = curHandler.getTestingBranches();
                testingBranches.add(cleanTestingBranch);
                curHandler.saveTestingBranches(testingBranches);
            }

            ((DefaultGitHandler) curHandler).checkout(pm.getFormatedBranchName(cleanTestingBranch));
        }
        // The chosen branch is stored as this project's branch preference.
        curHandler.saveBranchNameIntoPreference(proj, cleanTestingBranch, true);

        // The settings file is written only for projects that have references. The target is
        // <workTree>/<technicalLabel>/.settings/reference_projects.settings. Any earlier content
        // is truncated, and the contents are written as a single line.
        if (!newRefList.isEmpty()) {
            File workTree = newHandler.getRepository().getWorkTree();
            File settingsFolder = new File(workTree, proj.getTechnicalLabel() + "/.settings"); //$NON-NLS-1$
            settingsFolder.mkdirs();
            File refProjSettingsFile = new File(settingsFolder, "reference_projects.settings"); //$NON-NLS-1$

            ReferenceProjectProvider refProvider = new ReferenceProjectProvider(proj.getEmfProject());
            refProvider.setProjectReference(newRefList);
            String fileContents = refProvider.toFileContents();
            Files.write(refProjSettingsFile.toPath(), Arrays.asList(fileContents),
                    StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE);
            CommonExceptionHandler.log("update ref: " + newRefList + " for " + cleanTestingBranch);
        }

        // If the same handler is returned again for another project, put replaces its project but
        // keeps its first position in the LinkedHashMap.
        newHandlers.put(newHandler, proj);
        return testingBranch;
    }

    @Override
    public Composite createPageControl(Composite parent) {
        // The panel takes the parent's full width and height, starting at 3% from the top.
        panel = new Composite(parent, SWT.NONE);
        panel.setBackground(getBackgroundColor());
        panel.setForeground(getForegroundColor());

        FormData panelFd = new FormData();
        panelFd.top = new FormAttachment(3);
        panelFd.left = new FormAttachment(0);
        panelFd.right = new FormAttachment(100);
        panelFd.bottom = new FormAttachment(100);
        panel.setLayoutData(panelFd);

        GridLayoutFactory.fillDefaults().numColumns(1).applyTo(panel);

        descLabel = new StyledText(panel, SWT.WRAP);
        descLabel.setText(Messages.getString("CreateTestingBranchDialog.desc"));
        descLabel.setEditable(false);
        descLabel.setBackground(parent.getBackground());
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).indent(2, 0).applyTo(descLabel);

        Label branchLabel = new Label(panel, SWT.NONE);
        branchLabel.setText(Messages.getString("CreateTestingBranchDialog.branch"));
        branchLabel.setBackground(getBackgroundColor());
        branchLabel.setForeground(getForegroundColor());
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, false).indent(0, 8).applyTo(branchLabel);

        testingBranchTxt = new Text(panel, SWT.BORDER);
        testingBranchTxt.setBackground(getBackgroundColor());
        testingBranchTxt.setForeground(getForegroundColor());
        testingBranchTxt.selectAll();
        // Each edit triggers updateButtons, and through it isPageComplete, which checks the name
        // again.
        testingBranchTxt.addModifyListener((ModifyEvent e) -> getContainer().updateButtons());

        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).indent(2, 0).applyTo(testingBranchTxt);

        // Without references in other repositories there is no table to check, so the page
        // completes on the name alone.
        if (!hasRefProj || inSameRepo) {
            refBranchesOK = true;
            return panel;
        }

        Label previewLabel = new Label(panel, SWT.WRAP);
        previewLabel.setText(Messages.getString("CreateTestingBranchDialog.previewGroup"));
        previewLabel.setBackground(getBackgroundColor());
        previewLabel.setForeground(getForegroundColor());
        previewLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT));
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, false).indent(0, 8).applyTo(previewLabel);

        Label previewDescLabel = new Label(panel, SWT.WRAP);
        previewDescLabel.setText(Messages.getString("CreateTestingBranchDialog.previewGroup.desc.hasRefProjs"));
        previewDescLabel.setBackground(getBackgroundColor());
        previewDescLabel.setForeground(getForegroundColor());
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, false).applyTo(previewDescLabel);

        tableViewer = new TableViewer(panel,
                SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
        table = tableViewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        tableViewer.getControl().setBackground(getBackgroundColor());
        tableViewer.getControl().setForeground(getForegroundColor());
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).indent(2, 0).applyTo(table);

        createTableColumns();

        tableViewer.setContentProvider(ArrayContentProvider.getInstance());

        // A click in the branch column (index 1) opens its cell editor. The edit is deferred with
        // asyncExec and skipped if the table has been disposed by then.
        table.addListener(SWT.MouseDown, e -> {
            Point pt = new Point(e.x, e.y);
            TableItem item = table.getItem(pt);
            if (item == null) {
                return;
            }
            for (int i = 0; i < table.getColumnCount(); i++) {
                if (item.getBounds(i).contains(pt)) {
                    // 1-branch column
                    if (i == 1) {
                        ProjectItem data = (ProjectItem) item.getData();
                        int index = i;
                        Display.getDefault().asyncExec(() -> {
                            if (!table.isDisposed()) {
                                tableViewer.editElement(data, index);
                            }
                        });
                    }
                }
            }
        });

        // A toggle button that is forced back to the selected state on every click, so it acts
        // like a push button.
        final Button checkButton = new Button(panel, SWT.TOGGLE);
        checkButton.setText(Messages.getString("UpdateProjectTestPage.checkBranchStatus"));
        checkButton.setSelection(true);
        checkButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
            checkButton.setSelection(true);
            try {
                // run(true, true) checks each row's status in a cancelable background thread, then
                // computes refBranchesOK from the results. The labels are compared with equals
                // against LABEL_VALID. Table updates are posted back to the UI thread.
                getContainer().run(true, true, monitor -> {
                    Object[] input = (Object[]) tableViewer.getInput();
                    // update all branch status
                    Stream.of(input).map(ProjectItem.class::cast).forEach(ProjectItem::updateStatus);
                    refBranchesOK = Stream.of(input).map(ProjectItem.class::cast)
                            .allMatch(item -> item.getStatus().getLabel().equals(BranchStatus.LABEL_VALID));

                    Display.getDefault().asyncExec(() -> {
                        table.setSelection(-1);
                        tableViewer.refresh(true);
                    });
                });
                // Posted after the run returns so that the buttons reflect the new refBranchesOK
                // value.
                Display.getDefault().asyncExec(() -> this.getContainer().updateButtons());
            } catch (InterruptedException e) {
                ExceptionHandler.process(e);
            } catch (Exception e) {
                ExceptionHandler.process(e);
                setErrorMessage(e.getLocalizedMessage());
            }
        }));
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).applyTo(checkButton);

        return panel;
    }

    /**
     * The three columns use weights 1, 2 and 1 with minimum widths of 150, 350 and 150 pixels.
     * Only the branch column is editable.
     */
    private void createTableColumns() {
        TableLayout layout = new TableLayout();
        table.setLayout(layout);

        // -Column project label
        createColumn(tableViewer, layout, Messages.getString("UpdateProjectTestPage.ref.label"), 1, 150,
                e -> ((ProjectItem) e).getProject().getLabel(),
                null, null);

        // -Column project branch
        TableViewerColumn col2 = createColumn(tableViewer, layout, Messages.getString("UpdateProjectTestPage.ref.branch"), 2, 350,
                e -> ((ProjectItem) e).getBranch(),
                null, null);
        col2.setEditingSupport(new EditingSupport(tableViewer) {

            private final TextCellEditor editor = new TextCellEditor(
                    tableViewer.getTable());

            @Override
            protected CellEditor getCellEditor(Object element) {
                return editor;
            }

            @Override
            protected boolean canEdit(Object element) {
                return true;
            }

            @Override
            protected Object getValue(Object element) {
                return ((ProjectItem) element).getBranch();
            }

            @Override
            protected void setValue(Object element, Object value) {
                ProjectItem item = (ProjectItem) element;
                String newValue = String.valueOf(value);
                // Only a changed value resets the row to unchecked and clears refBranchesOK, so
                // the user must run the check again before the page can complete.
                if (!newValue.equals(item.getBranch())) {
                    item.setBranch(newValue);
                    item.resetStatus();
                    refBranchesOK = false;
                    tableViewer.update(element, null);
                    getContainer().updateButtons();
                }
            }
        });

        // -Column status label
        createColumn(tableViewer, layout, Messages.getString("UpdateProjectTestPage.ref.status"), 1, 150,
                e -> ((ProjectItem) e).getStatus().getLabel(),
                e -> ((ProjectItem) e).getStatus().getImage(),
                e -> ((ProjectItem) e).getStatus().getTip());

        // Enables cell tooltips so that the status column can show the error text held in the tip.
        ColumnViewerToolTipSupport.enableFor(tableViewer, ToolTip.NO_RECREATE);
    }

    /**
     * Adds a resizable, weighted column whose text comes from textFunc. When imageFunc or
     * tipFunction is null, the default label provider behaviour applies.
     */
    private TableViewerColumn createColumn(TableViewer viewer, TableLayout layout, String title, int percentage, int width,
            Function<Object, String> textFunc, Function<Object, Image> imageFunc, Function<Object, String> tipFunction) {
        layout.addColumnData(new ColumnWeightData(percentage, width, true));
        TableViewerColumn col = new TableViewerColumn(viewer, SWT.NONE);
        col.getColumn().setResizable(true);
        col.getColumn().setText(title);
        col.setLabelProvider(new ColumnLabelProvider() {

            @Override
            public Image getImage(Object element) {
                if (imageFunc != null) {
                    return imageFunc.apply(element);
                } else {
                    return super.getImage(element);
                }
            }

            @Override
            public String getText(Object element) {
                return textFunc.apply(element);
            }

            @Override
            public String getToolTipText(Object element) {
                if (tipFunction != null) {
                    return tipFunction.apply(element);
                } else {
                    return super.getToolTipText(element);
                }
            }

        });
        return col;
    }

    /**
     * Rebuilds the description and bolds the branch name and project label where they appear in
     * single quotes. The +1 skips the opening quote. For example, in "... 'main_8.0' ..." the bold
     * range starts one character after the quote and covers 8 characters.
     */
    private void updateDescription(String branchName) {
        if (!inited) {
            return;
        }

        String quote = "'"; //$NON-NLS-1$
        String msg = Messages.getString("CreateTestingBranchDialog.desc", branchName, currentProject); //$NON-NLS-1$

        List<StyleRange> styles = new ArrayList<>();
        int branchIndex = msg.indexOf(quote + branchName + quote);
        if (branchIndex >= 0) {
            styles.add(new StyleRange(branchIndex + 1, branchName.length(), null, null, SWT.BOLD));
        }
        // lastIndexOf is used here, so the last quoted match of the project label is bolded.
        int projectIndex = msg.lastIndexOf(quote + currentProject.getLabel() + quote);
        if (projectIndex >= 0) {
            styles.add(new StyleRange(projectIndex + 1, currentProject.getLabel().length(), null, null, SWT.BOLD));
        }

        descLabel.setText(msg);
        try {
            // Any failure while applying the style ranges is logged, and the plain text stays as
            // it is.
            descLabel.setStyleRanges(styles.toArray(new StyleRange[0]));
        } catch (Throwable t) {
            ExceptionHandler.process(t);
        }
        descLabel.getParent().layout();
    }

    private void initControl() {
        // Setting the text fires the modify listener, which checks the name and refreshes the
        // buttons.
        testingBranchTxt.setText(this.cleanSourceBranch + "_" + this.defaultSuffix);
        updateDescription(this.cleanSourceBranch + "_" + this.defaultSuffix);

        if (hasRefProj && !inSameRepo) {
            // The rows cover the referenced projects only. The current project's branch comes from
            // the text field, and performFinish adds it separately.
            tableViewer.setInput(ProjectManager.getInstance().getAllReferencedProjects(currentProject, false).stream()
                    .map(ProjectItem::new)
                    .toArray());

            Shell shell = getShell();
            shell.setSize(shell.getSize().x, 600);
        }
    }

    @Override
    public boolean isPageComplete() {
        // Completion needs a valid testing branch name and, when the table is shown, a check that
        // passed after the last edit. The name check also updates the page message and the field
        // colour as a side effect.
        if (onTestingBranchNameChanged()) {
            if (refBranchesOK) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean canFlipToNextPage() {
        // This is the wizard's last page, so only Finish can follow it.
        return false;
    }

    /**
     * Copies the field into testingBranch and rejects it in three cases, each of which colours the
     * field and sets an error message. The cases are an empty name, a name the current handler
     * reports as having illegal characters, and a name already present among the current
     * repository's local or remote branches. Any exception simply returns false.
     */
    private boolean onTestingBranchNameChanged() {
        try {
            showMoreInfoLink(null, null);

            this.testingBranch = this.testingBranchTxt.getText();

            updateDescription(this.testingBranch);
            if (this.testingBranch == null || this.testingBranch.isEmpty()) {
                this.testingBranchTxt.setBackground(ColorConstants.ERR_COLOR);
                String msg = Messages.getString("CreateTestingBranchDialog.err.empty"); //$NON-NLS-1$
                setMessage(msg, DialogPage.ERROR);
                return false;
            }

            if (this.curProjGitHandler.checkIllegalCharacter(this.testingBranch)) {
                this.testingBranchTxt.setBackground(ColorConstants.ERR_COLOR);
                String msg = Messages.getString("CreateTestingBranchDialog.err.illegal"); //$NON-NLS-1$
                setMessage(msg, DialogPage.ERROR);
                return false;
            }

            Map<Collection<String>, GitHandler> existingBranchesMap = getBranchesMap();
            final GitHandler currentGitHandler = this.curProjGitHandler;
            // Selects the branch set that belongs to the current project's handler, compared by
            // identity. If that handler's branches could not be read, the result is an empty set
            // and the name passes this check.
            Collection<String> existingBranches = existingBranchesMap.entrySet().stream()
                    .filter(entry -> entry.getValue() == currentGitHandler)
                    .map(entry -> entry.getKey())
                    .findFirst().orElse(Collections.emptySet());
            if (existingBranches.contains(this.testingBranch)) {
                this.testingBranchTxt.setBackground(ColorConstants.ERR_COLOR);
                String msg = Messages.getString("CreateTestingBranchDialog.err.exist"); //$NON-NLS-1$
                setMessage(msg, DialogPage.ERROR);
                return false;
            }

            this.testingBranchTxt.setBackground(this.getBackgroundColor());
            // Both paths clear the message. When the message area is hidden, the more-info link is
            // cleared as well.
            if (isHideWizardMessageArea()) {
                setMessage(null, DialogPage.INFORMATION);
                showMoreInfoLink(null, null);
            } else {
                setMessage(null, DialogPage.INFORMATION);
            }
            return true;
        } catch (Exception e1) {
            // only need to send a message or update the message box propertly from this listener
            return false;
        }
    }

    /**
     * Built once per page. For each distinct handler it collects the local branch names plus the
     * remote names with any leading "origin/" removed, so "origin/main" and "main" become the same
     * entry. An IdentityHashMap keeps handlers whose branch sets are equal as separate entries. A
     * handler that throws is logged and left out.
     */
    private Map<Collection<String>, GitHandler> getBranchesMap() {
        if (branchesMap != null) {
            return branchesMap;
        }

        branchesMap = new IdentityHashMap<>();
        for (GitHandler gh : new HashSet<>(gitHandlers.values())) {
            try {
                Collection<String> allBranches = new HashSet<>();
                Set<String> localBranches = gh.getLocalBranchs();
                if (localBranches != null) {
                    allBranches.addAll(localBranches);
                }
                List<String> remoteBranches = gh.getRemoteBranchs();
                if (remoteBranches != null) {
                    for (String remoteBranch : remoteBranches) {
                        if (remoteBranch.startsWith("origin/")) {
                            remoteBranch = remoteBranch.substring("origin/".length());
                        }
                        allBranches.add(remoteBranch);
                    }
                }
                branchesMap.put(allBranches, gh);
            } catch (Exception e) {
                ExceptionHandler.process(e);
            }
        }
        return branchesMap;
    }

    /**
     * One table row. The branch name defaults to the project's clean main branch plus the suffix.
     * If that lookup throws, the branch stays null. The handler comes from gitHandlers, so the
     * project must be one of the projects collected in the constructor.
     */
    private class ProjectItem {

        Project project;

        GitHandler handler;

        String branch;

        BranchStatus status;

        public ProjectItem(Project project) {
            status = new BranchStatus();
            this.project = project;
            this.handler = gitHandlers.get(project);
            resetStatus();

            try {
                this.branch = GITUtil.getCleanBranchName(ProjectManager.getInstance().getMainProjectBranch(project)) + "_"
                        + defaultSuffix; //$NON-NLS-1$
            } catch (Exception e) {
                ExceptionHandler.process(e);
            }
        }

        public void resetStatus() {
            status.setUnchecked();
        }

        /**
         * Checks are made in this order: illegal characters, then the local ref, then origin's
         * remote ref. An existing local branch takes precedence, and remoteOnly is set only when
         * the branch is found on origin alone. For an existing branch, the product version in its
         * talend.project is checked. A branch that does not exist is valid and is created later
         * from the source branch.
         */
        @SneakyThrows
        public void updateStatus() {
            if (handler.checkIllegalCharacter(branch)) {
                status.setInvalid(BranchStatus.ERR_BRANCH_PATTERN);
                return;
            }
            boolean branchExisting = false;
            boolean remoteOnly = false;
            try {
                Repository repository = handler.getRepository();
                // This resolves to refs/heads/<branch> and refs/remotes/origin/<branch>, for
                // example refs/remotes/origin/main_8.0.
                Ref localRef = repository.findRef(Constants.R_HEADS + branch);
                Ref remoteRef = repository.findRef(Constants.R_REMOTES + Constants.DEFAULT_REMOTE_NAME + "/" + branch); //$NON-NLS-1$
                Ref ref = null;
                if (localRef != null) {
                    ref = localRef;
                } else if (remoteRef != null) {
                    ref = remoteRef;
                    remoteOnly = true;
                }
                if (ref != null) { // exist branch
                    branchExisting = true;
                    // check productVersion in branch

                    ObjectId commitId = ref.getObjectId();
                    String filePath = project.getTechnicalLabel() + "/talend.project"; //$NON-NLS-1$

                    try (RevWalk revWalk = new RevWalk(repository);) {
                        RevCommit commit = revWalk.parseCommit(commitId);
                        RevTree tree = commit.getTree();
                        try (TreeWalk treeWalk = new TreeWalk(repository);) {
                            treeWalk.addTree(tree);
                            treeWalk.setRecursive(true);
                            // The recursive walk with a path filter finds
                            // <technicalLabel>/talend.project at any depth. next() is false when
                            // the file is missing from that commit, and the branch then stays
                            // valid.
                            treeWalk.setFilter(PathFilter.create(filePath));
                            if (treeWalk.next()) {
                                ObjectId objectId = treeWalk.getObjectId(0);
                                // find version
                                try (ObjectReader reader = repository.newObjectReader()) {
                                    ObjectLoader loader = reader.open(objectId);
                                    String content = new String(loader.getBytes(), StandardCharsets.UTF_8);
                                    // Group 1 is the text between the quotes after
                                    // productVersion=. The first match is used, and a missing or
                                    // blank value leaves the branch valid.
                                    Matcher matcher = Pattern.compile("productVersion=\"([^\"]+)\"").matcher(content);
                                    if (matcher.find()) {
                                        String targetVersion = matcher.group(1);
                                        if (targetVersion != null && !targetVersion.isBlank()) {
                                            targetVersion = VersionUtils.getProductVersionWithoutBranding(targetVersion);
                                            boolean invalid = false;
                                            // When the migrate.patch.version system property is
                                            // set, the check compares the stripped version against
                                            // it numerically, component by component. Otherwise
                                            // VersionUtils decides.
                                            String patchVersion = System.getProperty("migrate.patch.version");
                                            if (patchVersion != null) {
                                                // A positive comparison result marks the branch
                                                // invalid.
                                                invalid = GITUtil.compareVersions(targetVersion, patchVersion) > 0;
                                            } else {
                                                invalid = VersionUtils.isInvalidProductVersion(targetVersion);
                                            }
                                            if (invalid) {
                                                String error = Messages.getString(
                                                        "UpdateProjectTestPage.error.incompatible.version", //$NON-NLS-1$
                                                        targetVersion, defaultSuffix);
                                                status.setInvalid(error);
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any Git or I/O error marks the row invalid, with the exception message as its
                // tooltip.
                status.setInvalid(e.getMessage());
                return;
            }
            // The two flags are stored only here. performFinish uses them to decide whether to
            // create the branch, track it from origin, or reuse it.
            status.setValid(branchExisting, remoteOnly);
        }

        public Project getProject() {
            return project;
        }

        public void setBranch(String branch) {
            this.branch = branch;
        }

        public String getBranch() {
            return this.branch;
        }

        public BranchStatus getStatus() {
            return status;
        }
    }

    /**
     * Holds one of three display states: unchecked, valid or invalid. Each state has a label, an
     * image and a tooltip. setUnchecked and setInvalid leave branchExisting and remoteOnly
     * untouched, so those flags mean something only while the label is LABEL_VALID.
     */
    private class BranchStatus {

        /**
         * These labels are resolved once. The check button compares row labels against LABEL_VALID
         * with equals.
         */
        static final String LABEL_UNCHECKED = Messages.getString("UpdateProjectTestPage.status.unchecked");

        static final String LABEL_VALID = Messages.getString("UpdateProjectTestPage.status.valid");

        static final String LABEL_INVALID = Messages.getString("UpdateProjectTestPage.status.invalid");

        static final String ERR_BRANCH_PATTERN = Messages.getString("CreateTestingBranchDialog.err.illegal");

        String label;

        String tip;

        Image image;

        boolean branchExisting;

        boolean remoteOnly;

        /**
         * The image is looked up through GitImages from the given path. A null tip means no
         * tooltip is shown.
         */
        public void update(String label, String imagePath, String tip) {
            this.label = label;
            this.image = GitImages.getImage(imagePath);
            this.tip = tip;
        }

        public void setUnchecked() {
            update(LABEL_UNCHECKED,
                    GitImages.IMAGE_BRANCH_UNCHECKED, null);
        }

        public void setValid(boolean branchExisting, boolean remoteOnly) {
            update(LABEL_VALID,
                    GitImages.IMAGE_BRANCH_VALID, null);
            this.branchExisting = branchExisting;
            this.remoteOnly = remoteOnly;
        }

        public void setInvalid(String message) {
            update(LABEL_INVALID,
                    GitImages.IMAGE_BRANCH_INVALID, message);
        }

        public boolean isBranchExisting() {
            return branchExisting;
        }

        public boolean isRemoteOnly() {
            return remoteOnly;
        }

        public String getLabel() {
            return label;
        }

        public Image getImage() {
            return image;
        }

        public String getTip() {
            return tip;
        }
    }
}
