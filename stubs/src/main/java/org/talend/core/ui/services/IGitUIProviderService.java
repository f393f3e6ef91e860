// Stand-in for the host's git UI provider service interface: the git dialogs and actions the IDE opens; the git
// UI part registers the implementation.
package org.talend.core.ui.services;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.IService;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.ui.properties.tab.IDynamicProperty;

public interface IGitUIProviderService extends IService {

    boolean isGitHistoryComposite(IDynamicProperty dp);

    ISelection getGitHistorySelection(IDynamicProperty dp);

    IDynamicProperty createProcessGitHistoryComposite(Composite parent, Object view, TabbedPropertySheetWidgetFactory factory,
            IRepositoryViewObject obj);

    /** Asks user name and password for a server URI; {user, password}, or null when cancelled. */
    String[] changeCredentials(Shell parent, Serializable uriIsh, String initUser, boolean canStoreCredentials);

    boolean checkPendingChanges();

    boolean checkUncommittedFiles();

    void openPushFailedDialog(Object pushResult);

    boolean migrateOption(IProgressMonitor monitor, String newVersion, boolean hasUpdate) throws Exception;

    List<ProjectBranchNode> getInvalidProjectBranchNodes();

    boolean canSwitchGitMode();

    boolean openSwitchGitModeDialog();

    boolean canShowSwitchGitModePopup();

    void showSwithGitModePopup();

    IAction createResetAction(String text, ImageDescriptor image);

    void simplePush(Consumer<IJobChangeEvent> consumer);

    /** The registered service, or null when no git UI is installed. */
    static IGitUIProviderService get() {
        GlobalServiceRegister register = GlobalServiceRegister.getDefault();
        return register.isServiceRegistered(IGitUIProviderService.class) ? register.getService(IGitUIProviderService.class)
                : null;
    }

    /** A project on a branch, with the referenced projects on their branches below it. */
    class ProjectBranchNode {

        private final String techLabel;

        private final String branch;

        private ProjectBranchNode parent;

        private final List<ProjectBranchNode> children = new ArrayList<>();

        public ProjectBranchNode(String techLabel, String branch) {
            this.techLabel = techLabel;
            this.branch = branch;
        }

        public String getTechLabel() {
            return techLabel;
        }

        public String getBranch() {
            return branch;
        }

        public ProjectBranchNode getParent() {
            return parent;
        }

        public List<ProjectBranchNode> getChildren() {
            return children;
        }

        public boolean hasChildren() {
            return !children.isEmpty();
        }

        public void addChild(ProjectBranchNode child) {
            child.parent = this;
            children.add(child);
        }
    }
}
