package org.talend.repository.gitprovider.core;

import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.jgit.transport.URIish;
import org.talend.core.IService;
import org.talend.repository.remoteprovider.AbstractRemoteProviderRepositoryFactory;

/**
 * What the git engine asks of the user interface: questions, the commit wizard and view refreshes.
 * The UI part registers it as a service.
 */
public interface IGITUIContentService extends IService {

    /**
     * @return the commit message, or null when the wizard was cancelled.
     */
    String createCommitWizard(GitHandler gh, Collection<String> filesToCommit, boolean commit,
            AbstractRemoteProviderRepositoryFactory repositoryFactory, String defaultComment, boolean useSelection,
            boolean showLogTab, Collection<IFile> filesToAdd, String message);

    void refreshRepositoryViewContentDescription();

    void refreshRepositoryView();

    void refreshHistoryView();

    void throwErrorMessageBox(String message);

    /**
     * @return true when nothing is left to commit or reset.
     */
    boolean checkAndCommit(GitHandler gitHandler, String message, boolean showWarning) throws Exception;

    boolean checkAndCommit(GitHandler gitHandler, String message) throws Exception;

    /**
     * @return the index of the button chosen.
     */
    int askUser(String title, String message, String exMsg, String[] buttons, int defaultButton) throws Exception;

    String askSshUserName(URIish uri) throws Exception;

    boolean openMessageDialog(int kind, String title, String message) throws Exception;

}
