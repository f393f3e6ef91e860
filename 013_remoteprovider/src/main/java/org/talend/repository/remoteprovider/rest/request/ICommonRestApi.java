/*
 * Declares the REST operations shared by the TAC and TIC clients that RequestApiFactory returns
 * behind ITacRestApi and ITicRestApi. Results come back as strings, JSON objects or arrays, or EMF
 * object lists. A failed call is reported as a RestException, and the session methods can also
 * raise KickedOffException. The sessionId parameters take the id that openSession returns.
 */
package org.talend.repository.remoteprovider.rest.request;

import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.ProjectReference;
import org.talend.repository.remoteprovider.rest.KickedOffException;
import org.talend.repository.remoteprovider.rest.RestException;
import org.talend.utils.json.JSONArray;
import org.talend.utils.json.JSONObject;

public interface ICommonRestApi {

    /**
     * Deprecated, but still part of the contract, so every implementation must still provide it.
     */
    @Deprecated
    boolean checkVersion(String baseServerUrl, String userid, String passwd) throws RestException;

    List<String> getWarnings(String baseServerUrl, String userid, String passwd) throws RestException;

    /*
     * return sessionId.
     */
    String openSession(String baseServerUrl, String userId, String password, String appName, String hostName)
            throws KickedOffException, RestException;

    /**
     * Takes a session id from openSession and, like openSession, can end in KickedOffException.
     */
    String continueSession(String baseServerUrl, String userId, String password, String appName, String hostName,
            String sessionId) throws KickedOffException, RestException;

    String closeSession(String baseServerUrl, String userId, String password, String appName, String hostName,
            String sessionId) throws KickedOffException, RestException;

    /**
     * TicRestApi implements this three-string form by throwing a RestException on every call; its
     * four-argument overload in ITicRestApi, which adds a version, is the working one.
     */
    JSONObject getLicenseKey(String baseServerUrl, String userId, String password) throws RestException;

    EList<EObject> authenticate(String baseServerUrl, String userId, String password, String sessionId) throws RestException;

    EList<EObject> listProjects(String baseServerUrl, String userId, String password) throws RestException;

    JSONObject createBranch(String baseServerUrl, String userId, String password, String branchName, String sessionId)
            throws RestException;

    void createTag(String baseServerUrl, String userId, String password, String tagName, String sessionId) throws RestException;

    boolean enableSandboxProject(String baseServerUrl, String userId) throws RestException;

    String createProject(String baseServerUrl, String type, boolean preConfigActive, boolean activeArtifactTool, String userId,
            String label, String desc) throws RestException;

    String createSandboxProject(String baseServerUrl, String userId, String password, String name, String label, String description,
            String appName, String hostName) throws RestException;

    void deleteProjectBranchReference(String baseServerUrl, String userId, String password, String sessionId, Project project,
            String parentBranch, List<ProjectReference> projRefs) throws RestException;

    String lock(String baseServerUrl, String userId, String password, String itemId, String itemName, String itemType,
            String lockMode, String sessionId) throws RestException;

    String unlock(String baseServerUrl, String userId, String password, String itemId, String itemName, String itemType,
            String lockMode, String sessionId) throws RestException;

    JSONArray getAllLockStatus(String baseServerUrl, String userId, String password, String lastUpdateDate,
            String sessionId) throws RestException;

    JSONObject getLibLocation(String baseServerUrl, String userId) throws RestException;

    /**
     * TicRestApi reads its two strings as user id and password, and caches the answer on the
     * instance once full logon has finished.
     */
    JSONObject getLibNexusServer(String baseServerUrl, String userId) throws RestException;

    JSONObject getArtifactLocation(String baseServerUrl, String userId) throws RestException;

    JSONObject getUpdateRepositoryUrl(String baseServerUrl, String userId) throws RestException;

    EList<EObject> listExecutionServers(String baseServerUrl, String userId, String password) throws RestException;

    /**
     * @return EList<RemoteModel> the list of found JobServerBean
     */
    EList<EObject> findBestExecutionServer(String baseServerUrl, String userId, String password, String sessionId)
            throws RestException;

    JSONObject createTask(String baseServerUrl, String userId, String password, boolean preConfigActive,
            String activeArtifactTool, String repositoryToken, String customerName, String repositoryId, String repositoryType,
            String repositoryUrl /* taskUrl */, String repositoryUser, String repositoryPassword, boolean injectMavenSettings,
            boolean verifySsl, String buildMode, boolean warOption, String talendVersion, boolean artifactFlag,
            String sessionId) throws RestException;

    /**
     * Both implementations read the four strings as user id, password, project id and studio
     * version, and POST the last two to the studio-update resource.
     */
    JSONObject getStudioUpdates(String baseServerUrl, String token, String appName, String version) throws RestException;

    /**
     * TacRestApi returns null here without sending a request, while TicRestApi sends a GET to the
     * projects resource, so callers must handle a null array.
     */
    JSONArray getProjects(String baseServerUrl, String userid) throws RestException;

}
