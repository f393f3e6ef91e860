/*
 * Declares the operations a remote server client offers: project listing and authentication,
 * sessions, item locks, execution servers, library and artifact locations, tasks, tags and
 * branches, patches and studio updates. ClientFactory returns implementations of it cached per
 * server URL, refreshes the authorization type of TIC clients, and calls close on each when it
 * cleans its cache. Many methods declare PersistenceException and LoginException. Only
 * getDefaultUseManualCommitValue has a body.
 */
package org.talend.repository.remoteprovider.client;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.talend.commons.exception.BusinessException;
import org.talend.commons.exception.ClientException;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.ExecutionServer;
import org.talend.core.model.properties.ExecutionVirtualServer;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProjectReference;
import org.talend.core.model.properties.User;
import org.talend.core.model.update.IStudioUpdateConfig;
import org.talend.core.model.utils.LibBean;
import org.talend.core.nexus.ArtifactRepositoryBean;
import org.talend.core.repository.model.ILockBean;
import org.talend.core.runtime.maven.MavenArtifact;
import org.talend.utils.json.JSONObject;

public interface IClient {
    
    /**
     * Two overloads, both with a login: one takes a User, the other an admin URL.
     */
    public Project[] listProjects(User user, String login) throws BusinessException, PersistenceException;
    
    public Project[] listProjects(String adminUrl, String login) throws BusinessException, PersistenceException;
    
    public String checkAndGetPassString(User user);

    /**
     * Each listing comes with and without a project name; the results are plain EObject lists, so
     * callers must cast.
     */
    public List<EObject> listExecutionServers(final User user) throws BusinessException, PersistenceException;

    public List<EObject> listExecutionServers(final User user, final String projectName) throws BusinessException, PersistenceException;

    public List<EObject> listExecutionAndVirtualServers(final User user) throws BusinessException, PersistenceException;

    public List<EObject> listExecutionAndVirtualServers(final User user, final String projectName) throws BusinessException, PersistenceException;

    /**
     * Three overloads pick a server by virtual server, by project and virtual server, or by
     * project and server name.
     */
    public ExecutionServer findBestExecutionServer(final User user, final ExecutionVirtualServer virtualServer) throws BusinessException, PersistenceException;

    public ExecutionServer findBestExecutionServer(final User user, final String projectName, final ExecutionVirtualServer virtualServer) throws BusinessException, PersistenceException;

    public ExecutionServer findBestExecutionServer(final User user, final String projectName, final String serverName) throws BusinessException, PersistenceException;

    public Project authenticate(Project project, User user, String password) throws LoginException, PersistenceException;
    
    public void checkVersion() throws PersistenceException ;
    
    public List<String> getWarnings() throws PersistenceException;

    /**
     * Session methods share user, login, URL and password; continueSession and closeSession also
     * take the numeric session id, and closeSession returns a long.
     */
    public String openSession(User user, String login, String url, String password) throws PersistenceException, LoginException;
    
    public String continueSession(User user, long sessionId, String login, String url, String password) throws PersistenceException, LoginException;
    
    public long closeSession( User user, long sessionId, String login, String url, String password) throws PersistenceException, LoginException;
    
    public boolean enableSandboxProject(User user, String login) throws PersistenceException;
    
    /**
     * Takes both a label and a Project, and returns a Project.
     */
    public Project createProject(User user, String projectLabel, Project project) throws PersistenceException;

    /**
     * lock returns an ILockBean while unLock reports only a boolean; both take the item id, a
     * temporary id and the item.
     */
    public ILockBean lock(User user, String itemId, String tmpId, Item item) throws PersistenceException, LoginException;

    public boolean unLock(User user, String itemId, String tmpId, Item item) throws PersistenceException, LoginException;
    
    /**
     * Declares plain Exception, unlike the other lock methods.
     */
    public List<ILockBean> getAllLockStatus(User user, String login, String projectId) throws Exception;
    
    public JSONObject getLicenseKey(String login, String password, String projectId)  throws PersistenceException, LoginException ;
    
    public LibBean getLibLocation(String login, String password) throws PersistenceException, LoginException;
    
    /**
     * These three take a login and a version and return an ArtifactRepositoryBean.
     */
    public ArtifactRepositoryBean getLibNexusServer(String login, String version) throws PersistenceException, LoginException;
    
    public ArtifactRepositoryBean getArtifactLocation(String login, String version) throws PersistenceException, LoginException;
    
    public ArtifactRepositoryBean getUpdateRepositoryUrl(String login, String version) throws PersistenceException, LoginException;
    
    /**
     * Sixteen positional parameters: the Git options (use SSH key, private key path, read-only)
     * sit between the remote project id and the local folder, with the commit flag and message
     * last.
     */
    public Integer createTask(User user, String projectName, String taskName, boolean active,
            String taskType, String login, String password, String rawJson, String remoteProjectId, boolean gitRepository,
            boolean gitUseSshKey, String gitPrivateKeyPath, boolean gitReadOnly, String localFolder,
            boolean commitNow, String commitMessage) throws PersistenceException;

    public void createTagProject(String tagName, String comment, String remoteProjectId, String login) throws PersistenceException, LoginException;
    
    public JSONObject createBranchProject(String remoteProjectId, String branchName, String baseBranch, String login) throws PersistenceException, LoginException;
    
    public void deleteProjectBranchReference(String remoteProjectId, String branchName, Project project, String login, List<ProjectReference> references) throws PersistenceException, LoginException;
    
    /**
     * Returns true if the connection has been kicked off.
     */
    public boolean isKickedOff();
    
    /**
     * Sets the state that isKickedOff reports.
     */
    public void setKickedOffStatus(boolean status);

    /**
     * ClientFactory.clean calls this on every cached client and logs any exception it throws.
     */
    public void close();

    public boolean isSupportRemoteMode();

    public GitCredentialProviderType getGitCredentialProviderType() throws ClientException;
    
    /**
     * Takes the id as a String and returns an Integer; the abstract modifier adds nothing in an
     * interface.
     */
    public abstract Integer getRemoteProjectId(String remoteProjectId);
    
    public boolean canUseManualCommitMode();
    
    /**
     * Implementations that do not override this return false.
     */
    default public boolean getDefaultUseManualCommitValue() {
        return false;
    }

    /**
     * Listing and downloading patches share login and version; downloadPatchArtifacts takes a list
     * of MavenArtifact such as the one returned here.
     */
    public List<MavenArtifact> getAvailablePatchArtifacts(String login, String version) throws Exception;

    public void downloadPatchArtifacts(String login, String version, List<MavenArtifact> patches)  throws Exception;
    
    /**
     * The fully qualified Project here is the properties model type, distinct from the general
     * Project imported above.
     */
    IStudioUpdateConfig getStudioUpdates(String login, String version, org.talend.core.model.properties.Project project, String branch) throws ClientException;
}
