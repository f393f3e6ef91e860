/*
 * Shows a dialog where the user types a suffix for testing branches, checks it as each character
 * is typed, and previews the resulting branch name for the current project and every project it
 * references. The suffix text field drives the flow: each edit stores the raw text, refreshes the
 * preview tree, runs the checks, and enables or disables OK. The checks run in a fixed order: an
 * empty suffix, then illegal characters in the full name, then a clash with any branch known to
 * any of the supplied Git handlers. Branch lists are fetched once, on first check, and cached for
 * the dialog's lifetime. Callers read the result with getTestingBranchSuffix, which adds the
 * leading underscore.
 */
package org.talend.repository.gitprovider.ui.dialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.ui.runtime.ColorConstants;
import org.talend.core.model.general.Project;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.ui.i18n.Messages;

public class CreateTestingBranchDialog extends Dialog {
    private Composite panel;

    private Text testingBranchSuffixTxt;

    private Link errLabel;

    private TreeViewer previewTree;

    /**
     * Raw text from the field, without the leading underscore. It starts as the default suffix and
     * is replaced on every edit, even when the edit fails a check.
     */
    private String testingBranchSuffix;

    private String sourceBranch;

    private String defaultTestingBranchSuffix;

    /**
     * Handlers whose local and remote branches are checked for a name clash; each one becomes a
     * separate entry in branchesMap.
     */
    private Collection<GitHandler> gitHandlers;

    /**
     * Handler for the current project, used only to check the full new branch name for illegal
     * characters.
     */
    private GitHandler curProjGitHandler;

    /**
     * Built lazily by getBranchesMap. Keyed by each handler's branch set and compared by identity,
     * so one set never stands for more than one handler.
     */
    private Map<Collection<String>, GitHandler> branchesMap;

    public CreateTestingBranchDialog(Shell parentShell, final Collection<GitHandler> gitHandlers, final String sourceBranch,
            final String defaultTestingBranchSuffix) {
        super(parentShell);
        this.sourceBranch = sourceBranch;
        this.defaultTestingBranchSuffix = defaultTestingBranchSuffix;
        this.testingBranchSuffix = defaultTestingBranchSuffix;
        this.gitHandlers = gitHandlers;
        this.curProjGitHandler = GitHandlerFactory.getHandler(ProjectManager.getInstance().getCurrentProject());
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        if (newShell != null) {
            newShell.setText(Messages.getString("CreateTestingBranchDialog.title"));
        }
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    /**
     * Adds the separator to the stored suffix, so "qa" returns "_qa" and an empty field returns
     * "_". The preview labels and the name checks both call this, so they always show the same
     * name.
     */
    public String getTestingBranchSuffix() {
        return new StringBuilder("_").append(this.testingBranchSuffix).toString();
    }

    /**
     * Lays out a FormLayout column from top to bottom: description, suffix label and field, red
     * error link, then a preview group that stretches to the bottom edge. Each control is attached
     * to the one above it, so the error link can grow in height and push the preview down.
     */
    @Override
    protected Control createDialogArea(final Composite parent) {
        panel = new Composite(parent, SWT.NONE);
        panel.setLayoutData(new GridData(GridData.FILL_BOTH));
        FormLayout formLayout = new FormLayout();
        formLayout.marginWidth = 10;
        formLayout.marginHeight = 10;
        panel.setLayout(formLayout);

        Link descLabel = new Link(panel, SWT.WRAP);
        Label suffixLabel = new Label(panel, SWT.NONE);

        descLabel.setText(Messages.getString("CreateTestingBranchDialog.desc"));
        FormData fd = new FormData();
        fd.left = new FormAttachment(0);
        fd.right = new FormAttachment(100);
        fd.top = new FormAttachment(0);
        descLabel.setLayoutData(fd);

        suffixLabel.setText(Messages.getString("CreateTestingBranchDialog.suffix"));
        fd = new FormData();
        fd.top = new FormAttachment(descLabel, 15, SWT.BOTTOM);
        fd.left = new FormAttachment(descLabel, 0, SWT.LEFT);
        suffixLabel.setLayoutData(fd);

        testingBranchSuffixTxt = new Text(panel, SWT.BORDER);
        // The default text is set before addListeners runs, so this call fires no validation while
        // the OK button does not yet exist.
        testingBranchSuffixTxt.setText(defaultTestingBranchSuffix);
        testingBranchSuffixTxt.selectAll();
        fd = new FormData();
        fd.left = new FormAttachment(suffixLabel, 5, SWT.RIGHT);
        fd.right = new FormAttachment(100);
        fd.top = new FormAttachment(suffixLabel, 0, SWT.CENTER);
        testingBranchSuffixTxt.setLayoutData(fd);

        this.errLabel = new Link(panel, SWT.WRAP);
        this.errLabel.setForeground(ColorConstants.RED_COLOR);
        fd = new FormData();
        fd.top = new FormAttachment(this.testingBranchSuffixTxt, 5, SWT.BOTTOM);
        fd.left = new FormAttachment(this.testingBranchSuffixTxt, 0, SWT.LEFT);
        fd.right = new FormAttachment(this.testingBranchSuffixTxt, 0, SWT.RIGHT);
        this.errLabel.setLayoutData(fd);

        Group previewGroup = new Group(panel, SWT.NONE);
        previewGroup.setText(Messages.getString("CreateTestingBranchDialog.previewGroup"));
        fd = new FormData();
        fd.top = new FormAttachment(this.errLabel, 5, SWT.BOTTOM);
        fd.bottom = new FormAttachment(100);
        fd.left = new FormAttachment(suffixLabel, 0, SWT.LEFT);
        fd.right = new FormAttachment(this.testingBranchSuffixTxt, 0, SWT.RIGHT);
        previewGroup.setLayoutData(fd);
        FillLayout fillLayout = new FillLayout();
        fillLayout.marginHeight = 5;
        fillLayout.marginWidth = 5;
        previewGroup.setLayout(fillLayout);

        this.previewTree = new TreeViewer(previewGroup, SWT.BORDER);
        previewTree.setLabelProvider(new ReferenceTreeLabelProvider());
        previewTree.setContentProvider(new ReferenceTreeContentProvider());
        // The input is an array holding one root node for the current project; the content
        // provider returns it as-is, and the node's children are loaded from its referenced
        // projects.
        previewTree.setInput(new Object[] { new ProjectNode(ProjectManager.getInstance().getCurrentProject()) });
        previewTree.expandAll();

        addListeners();

        return panel;
    }

    /**
     * The first check must run here, after super.createContents has built the button bar, because
     * onTestingBranchNameChanged enables or disables the OK button and getButton returns nothing
     * before then.
     */
    @Override
    protected Control createContents(final Composite parent) {
        Control contents = super.createContents(parent);
        // trigger the initial validation.
        this.onTestingBranchNameChanged(null);
        return contents;
    }

    /**
     * Every keystroke in the suffix field reruns the full check, including the preview refresh.
     */
    private void addListeners() {
        this.testingBranchSuffixTxt.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                onTestingBranchNameChanged(e);
            }
        });
    }

    /**
     * The ModifyEvent is not read, which is why the first check can pass null. Each failing branch
     * sets a message and returns early; the finally block then disables OK. Only a full pass
     * enables OK and clears the red background. If the check throws, the exception text becomes
     * the message and OK is disabled.
     */
    private void onTestingBranchNameChanged(ModifyEvent me) {
        boolean succeed = true;
        String oldErrMsg = this.errLabel.getText();
        try {
            String inputSuffix = this.testingBranchSuffixTxt.getText();
            this.testingBranchSuffix = inputSuffix;
            // The refresh comes before the checks so the preview labels show the typed suffix even
            // when it is rejected, for example "proj: master_" for an empty field.
            this.previewTree.refresh(true);
            if (inputSuffix == null || inputSuffix.isEmpty()) {
                succeed = false;
                this.testingBranchSuffixTxt.setBackground(ColorConstants.RED_COLOR);
                String msg = Messages.getString("CreateTestingBranchDialog.err.empty");
                this.errLabel.setText(msg);
                this.errLabel.setToolTipText(msg);
                return;
            }
            // The full name joins the source branch and the underscored suffix, so source "master"
            // and suffix "qa" give "master_qa". String.valueOf prints a null source branch as
            // "null" instead of throwing.
            String newTestingBranchName = new StringBuilder(String.valueOf(this.sourceBranch)).append(getTestingBranchSuffix())
                    .toString();
            if (this.curProjGitHandler.checkIllegalCharacter(newTestingBranchName)) {
                this.testingBranchSuffixTxt.setBackground(ColorConstants.RED_COLOR);
                String msg = Messages.getString("CreateTestingBranchDialog.err.illegal");
                this.errLabel.setText(msg);
                this.errLabel.setToolTipText(msg);
                succeed = false;
                return;
            }

            // For each handler the clash test uses that repository's own cleaned current branch,
            // not sourceBranch. With handler A on "dev" and suffix "qa", the name "dev_qa" is
            // looked up in A's set only. The first handler that has a clash stops the check, and
            // its server URL goes into the message.
            Map<Collection<String>, GitHandler> existingBranchesMap = this.getBranchesMap();
            for (Entry<Collection<String>, GitHandler> entry : existingBranchesMap.entrySet()) {
                Collection<String> branches = entry.getKey();
                GitHandler gh = entry.getValue();
                String curBranchName = ProjectManager.getCleanBranchName(gh.getCurrentBranchName());
                final String branchNameWithSuffix = new StringBuilder(String.valueOf(curBranchName))
                        .append(this.getTestingBranchSuffix()).toString();
                if (branches.contains(branchNameWithSuffix)) {
                    succeed = false;
                    this.testingBranchSuffixTxt.setBackground(ColorConstants.RED_COLOR);
                    String msg = Messages.getString("CreateTestingBranchDialog.err.exist", gh.getGitServerUrlClean());
                    this.errLabel.setText(msg);
                    this.errLabel.setToolTipText(msg);
                    return;
                }
            }

            this.errLabel.setText(""); //$NON-NLS-1$
            this.errLabel.setToolTipText(""); //$NON-NLS-1$
            this.testingBranchSuffixTxt.setBackground(null);
            this.getButton(IDialogConstants.OK_ID).setEnabled(true);
        } catch (Exception ex) {
            succeed = false;
            String msg = ex.getLocalizedMessage() != null ? ex.getLocalizedMessage() : ex.toString();
            this.errLabel.setText(msg);
            this.errLabel.setToolTipText(msg);
        } finally {
            // The panel is laid out again only when the error text got longer, so a message that
            // wraps onto more lines gets room; shorter or cleared text keeps the current layout.
            if (oldErrMsg.length() < this.errLabel.getText().length()) {
                this.panel.layout();
            }
            if (!succeed) {
                this.getButton(IDialogConstants.OK_ID).setEnabled(false);
            }
        }
    }

    /**
     * Each handler's set merges its local branches with its remote branches. A leading "origin/"
     * is removed, so "origin/dev" and the local "dev" become one entry. Null lists are skipped. A
     * handler that throws is reported through ExceptionHandler and left out of the map, so its
     * branches are not checked for clashes.
     */
    private Map<Collection<String>, GitHandler> getBranchesMap() {
        // The cache is never cleared, so branches created while the dialog is open are not seen.
        if (this.branchesMap != null) {
            return this.branchesMap;
        }

        // A HashSet compares by content, so two handlers with the same branches would share one
        // key in a HashMap. The identity map keeps one entry per handler.
        this.branchesMap = new IdentityHashMap<Collection<String>, GitHandler>();
        for (GitHandler gh : this.gitHandlers) {
            try {
                Collection<String> allBranches = new HashSet<String>();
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
                this.branchesMap.put(allBranches, gh);
            } catch (Exception e) {
                ExceptionHandler.process(e);
            }
        }

        return this.branchesMap;
    }

    private class ReferenceTreeLabelProvider extends LabelProvider {

        /**
         * A project node reads as "<technical label>: <main project branch><suffix>", for example
         * "DEMO: master_qa". The preview refresh calls this again, so the label follows the text
         * field.
         */
        @Override
        public String getText(Object element) {
            if (element instanceof ProjectNode) {
                Project proj = ((ProjectNode) element).getProject();
                return new StringBuilder().append(proj.getTechnicalLabel()).append(": ")
                        .append(ProjectManager.getInstance().getMainProjectBranch(proj))
                        .append(CreateTestingBranchDialog.this.getTestingBranchSuffix()).toString();
            }
            return super.getText(element);
        }
    }

    /**
     * Tree node for a project. Its children are the referenced projects, loaded on first request,
     * and each child points back to its parent for getParent.
     */
    private class ProjectNode {

        private ProjectNode parent;

        private List<ProjectNode> children;

        private Project project;

        public ProjectNode(Project project) {
            this.project = project;
        }

        public ProjectNode getParent() {
            return parent;
        }

        public void setParent(ProjectNode parent) {
            this.parent = parent;
        }

        /**
         * The referenced projects are read once and cached, so later changes to the references are
         * not shown. hasChildren also calls this method, so the viewer loads them while expanding.
         */
        public List<ProjectNode> getChildren() {
            if (children == null) {
                children = new ArrayList<ProjectNode>();
                List<Project> referencedProjects = ProjectManager.getInstance().getReferencedProjects(project);
                for (Project refProj : referencedProjects) {
                    ProjectNode refProjNode = new ProjectNode(refProj);
                    refProjNode.setParent(this);
                    children.add(refProjNode);
                }
            }
            return children;
        }

        public Project getProject() {
            return project;
        }

    }

    private class ReferenceTreeContentProvider implements ITreeContentProvider {

        /**
         * Takes either a List or an array as input; this dialog passes an array with the single
         * root node. Any other input gives null.
         */
        @Override
        public Object[] getElements(Object inputElement) {
            if (inputElement instanceof List<?>) {
                return ((List<?>) inputElement).toArray();
            } else if (inputElement instanceof Object[]) {
                return (Object[]) inputElement;
            }
            return null;
        }

        @Override
        public Object[] getChildren(Object parentElement) {
            if (parentElement instanceof ProjectNode) {
                return ((ProjectNode) parentElement).getChildren().toArray();
            }
            return null;

        }

        @Override
        public Object getParent(Object element) {
            if (element instanceof ProjectNode) {
                return ((ProjectNode) element).getParent();
            }
            return null;
        }

        @Override
        public boolean hasChildren(Object element) {
            // Reports children only when the node really has referenced projects, so leaf projects
            // show no expand arrow.
            if (element instanceof ProjectNode) {
                return !((ProjectNode) element).getChildren().isEmpty();
            }
            return false;
        }
    }

}
