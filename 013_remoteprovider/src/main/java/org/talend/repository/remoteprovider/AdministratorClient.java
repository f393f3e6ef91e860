/*
 * Adapts a remote administration server to the client contract used by the repository provider. It
 * is built around a REST API object, which is either created from the admin URL through the
 * request factory or passed in. Most capability queries return fixed answers: manual commit is
 * allowed and Git credentials come from the custom EGit provider. Remote-mode support depends on
 * the Git navigator service's legacy flag. Studio update lookups go through the REST API and are
 * converted to an update config, and any failure comes back as a ClientException.
 */
package org.talend.repository.remoteprovider;

import org.apache.commons.lang.StringUtils;
import org.osgi.framework.Version;
import org.talend.commons.exception.ClientException;
import org.talend.core.model.properties.Project;
import org.talend.core.model.update.IStudioUpdateConfig;
import org.talend.core.repository.services.IGITNavigatorService;
import org.talend.repository.remoteprovider.client.AbstractClient;
import org.talend.repository.remoteprovider.client.GitCredentialProviderType;
import org.talend.repository.remoteprovider.client.ITacClient;
import org.talend.repository.remoteprovider.rest.RestException;
import org.talend.repository.remoteprovider.rest.request.ICommonRestApi;
import org.talend.repository.remoteprovider.rest.request.ITacRestApi;
import org.talend.repository.remoteprovider.rest.request.RequestApiFactory;
import org.talend.utils.json.JSONObject;

public class AdministratorClient extends AbstractClient implements ITacClient {

    /**
     * Actions catcher of AdministratorClient.
     * 
     */
    public enum Action {
        CheckVersion,
        ListProjects,
        Login,
        ListExecutionServers,
        BestExecutionServer,
        GetWarning,
        OpenSession,
        ContinueSession,
        CloseSession,
        enableSandboxProject,
        createSandboxProject,
        createProject,
        createTask,
        createBranch,
        createTag,
        getArchivaUrl,
        getLicenseKey,
        getLibLocation,
        getUpdateRepositoryUrl,
        deleteProjectReference,
        getArtifactLocation,
        addLocks,
        removeLocks,
        isLocked,
        listLocks,
    }

    /**
     * Passes a null API to the superclass and then installs the TAC REST API built from adminUrl;
     * any failure while building it, checked or unchecked, is rethrown as ClientException.
     */
    @Deprecated
    public AdministratorClient(String adminUrl) throws ClientException {
        super(adminUrl, null);
        try {
            // for admin client, we defaultly use the rest api here.
            ITacRestApi tacApi = RequestApiFactory.getInstance().getTacRestApi(adminUrl);
            setRestApi(tacApi);
        } catch (Exception e) {
            throw new ClientException(e);
        }
    }

    public AdministratorClient(String adminUrl, ICommonRestApi restApi) throws ClientException {
        super(adminUrl, restApi);
    }

    @Override
    public boolean isSupportRemoteMode() {
        // Remote mode is reported as supported only while the Git navigator service is in legacy
        // mode.
        return IGITNavigatorService.get().isLegacyMode();
    }

    @Override
    public boolean canUseManualCommitMode() {
        return true;
    }

    @Override
    public GitCredentialProviderType getGitCredentialProviderType() throws ClientException {
        return GitCredentialProviderType.Custom_EGit;
    }

    @Override
    public IStudioUpdateConfig getStudioUpdates(String userId, String password, Project proj, String studioVersion) throws ClientException {
        try {
            ICommonRestApi tacApi = getRestApi();
            // A null, empty or whitespace-only version is replaced by major.minor of getVersion();
            // for example 8.0.1 becomes "8.0". An unparsable client version throws here and ends
            // up as a ClientException.
            if (StringUtils.isBlank(studioVersion)) {
                // fall back to major.minor of the client version
                Version studioVer = new Version(getVersion());
                studioVersion = String.valueOf(studioVer.getMajor()) + "." + String.valueOf(studioVer.getMinor());
            }
            // The project id is sent as a string, so proj must be non-null.
            JSONObject studioUpdatesJsonObj = tacApi.getStudioUpdates(userId, password, String.valueOf(proj.getId()), studioVersion);
            IStudioUpdateConfig studioUpdateConfig = convertUpdateConfig(studioUpdatesJsonObj);
            return studioUpdateConfig;
        } catch (RestException e) {
            // A RestException keeps its HTTP code in the ClientException, while every other
            // failure is wrapped without one.
            throw new ClientException(e.getHttpCode(), e);
        } catch (Exception e) {
            throw new ClientException(e);
        }
    }

}
