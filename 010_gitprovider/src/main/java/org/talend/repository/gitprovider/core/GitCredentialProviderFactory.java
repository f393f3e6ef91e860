/*
 * Process-wide cache of JGit credential providers and SSH user names for the connection selected
 * at login. getInstance lazily creates the instance and loads the OpenSSH config once. It then
 * compares the selected connection with the stored one on every call, clearing both caches when it
 * changes. get builds a provider by resolver type and caches it under a key. For EGit-type
 * providers it pushes the resolver's user and password on every call. getUser resolves SSH user
 * names per host, asking through a UI service or, when headless, reading the URI's user.
 */
package org.talend.repository.gitprovider.core;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Priority;
import org.eclipse.jgit.transport.CredentialsProvider;
import org.eclipse.jgit.transport.URIish;
import org.eclipse.jgit.transport.ssh.jsch.OpenSshConfig;
import org.eclipse.jgit.util.FS;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.model.general.ConnectionBean;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.gitprovider.core.i18n.Messages;
import org.talend.repository.gitprovider.utils.GitInfoResolver;
import org.talend.repository.remoteprovider.client.GitCredentialProviderType;
import org.talend.repository.ui.login.LoginHelper;

public class GitCredentialProviderFactory {

    /**
     * Keyed by getKey: the login name, or the cleaned server for AWS CodeCommit.
     */
    private Map<String, CredentialsProvider> providerMap = new HashMap<String, CredentialsProvider>();

    /**
     * Keyed by host after SSH config alias resolution, as built by getCredentialKey.
     */
    private Map<String, String> sshUserMap = new HashMap<String, String>();

    /**
     * Set when running headless.
     */
    private static boolean isCommandline = false;

    /**
     * Connection seen by the last getInstance call; a different one triggers clear.
     */
    private ConnectionBean currentConnection;

    private IGITUIContentService gitUIContentService;

    private GitCredentialProviderFactory() throws Exception {
        isCommandline = CommonsPlugin.isHeadless();
    }

    public static GitCredentialProviderFactory getInstance() throws Exception {
        // Loading sshConfig here means getCredentialKey needs getInstance to have run before it is
        // called with a non-blank host.
        if (instance == null) {
            instance = new GitCredentialProviderFactory();
            sshConfig = OpenSshConfig.get(FS.DETECTED);
        }
        // Runs on every call, not only the first, so a connection switch is caught on the next
        // access.
        checkConnection();
        return instance;
    }

    private static void checkConnection() {
        ConnectionBean conn = LoginHelper.getInstance().getCurrentSelectedConnBean();
        // The first connection is adopted without clearing; a later one that is not equal resets
        // both maps.
        if (instance.currentConnection == null) {
            instance.currentConnection = conn;
        } else if (!instance.currentConnection.equals(conn)) {
            instance.currentConnection = conn;
            // reset all credential providers
            instance.clear();
        }
    }

    private static OpenSshConfig sshConfig;

    private static GitCredentialProviderFactory instance;

    public void clear() {
        try {
            // A reset failure is logged as a warning and stops the loop, but both maps are still
            // emptied below, so no stale provider stays cached.
            for (Map.Entry<String, CredentialsProvider> entry : providerMap.entrySet()) {
                CredentialsProvider cp = entry.getValue();
                cp.reset(null);
                if (cp instanceof EGitCredentialsProvider) {
                    ((EGitCredentialsProvider) cp).clearCache();
                }
            }
        } catch (Exception e) {
            ExceptionHandler.process(e, Priority.WARN);
        }
        providerMap.clear();
        sshUserMap.clear();
    }

    /**
     * Removing the host key makes the next getUser ask for the name again; a malformed url makes
     * URIish throw.
     */
    public void clearSshUser(String url) throws Exception {
        URIish uri = new URIish(url);
        String key = this.getSshMapKey(uri);
        sshUserMap.remove(key);
    }

    private CustomCredentialsProvider createCustomCredentialsProvider(String user, String password) {
        return new CustomCredentialsProvider(user, password);
    }

    private EGitCredentialsProvider createEGitCredentialsProvider(String user, String password) {
        // Blank or whitespace-only values become null, e.g. "  " becomes null.
        if (user == null || user.trim().isEmpty()) {
            user = null;
        }
        if (password == null || password.trim().isEmpty()) {
            password = null;
        }
        return new EGitCredentialsProvider(user, password);
    }

    private CustomEGitCredentialsProvider createCustomEGitCredentialsProvider(String user, String password) {
        if (user == null || user.trim().isEmpty()) {
            user = null;
        }
        if (password == null || password.trim().isEmpty()) {
            password = null;
        }
        return new CustomEGitCredentialsProvider(user, password);
    }

    private AWSCodeCommitCredentialsProvider createAWSCodeCommitCredentialsProvider(GitInfoResolver info)
            throws MalformedURLException {
        return new AWSCodeCommitCredentialsProvider(info.getUser(), info.getPassword());
    }

    /**
     * Non-AWS providers are shared by every server used under one login, while AWS gets one
     * provider per server.
     */
    private String getKey(GitInfoResolver info, String userName) {
        if (info.getCredProviderType() != GitCredentialProviderType.AWS_CODE_COMMIT) {
            return userName;
        }
        // for AWS, use the host as key
        return info.getGitServerClean();
    }

    public synchronized CredentialsProvider get(GitInfoResolver gitInfoResolver) throws Exception {
        String userName = ProxyRepositoryFactory.getInstance().getRepositoryContext().getUser().getLogin();
        String key = getKey(gitInfoResolver, userName);
        // On a cache hit the resolver's type is not rechecked; the cached provider is reused as
        // is.
        CredentialsProvider credProvider = providerMap.get(key);
        if (credProvider == null) {
            switch (gitInfoResolver.getCredProviderType()) {
            case Custom:
                credProvider = createCustomCredentialsProvider(gitInfoResolver.getUser(), gitInfoResolver.getPassword());
                break;
            case EGit:
                credProvider = createEGitCredentialsProvider(gitInfoResolver.getUser(), gitInfoResolver.getPassword());
                break;
            case Custom_EGit:
                credProvider = createCustomEGitCredentialsProvider(gitInfoResolver.getUser(), gitInfoResolver.getPassword());
                break;
            case AWS_CODE_COMMIT:
                credProvider = createAWSCodeCommitCredentialsProvider(gitInfoResolver);
                break;
            // An unsupported type throws before anything is put in the map.
            default:
                throw new Exception(Messages.getString("GitCredentialProviderFactory.unsupportCredentialProviderType", //$NON-NLS-1$
                        gitInfoResolver.getCredProviderType()));
            }
            providerMap.put(key, credProvider);
        }
        // Providers that are EGitCredentialsProvider instances get the resolver's current
        // credentials on each call, with blanks normalized to null, so a cached one follows
        // changed settings.
        if (credProvider instanceof EGitCredentialsProvider) {
            String user = gitInfoResolver.getUser();
            String password = gitInfoResolver.getPassword();
            if (user == null || user.trim().isEmpty()) {
                user = null;
            }
            if (password == null || password.trim().isEmpty()) {
                password = null;
            }
            ((EGitCredentialsProvider) credProvider).resetUserOrigin(user, password);
        }
        return credProvider;
    }

    public synchronized String getUser(String url) throws Exception {
        String name = null;
        URIish uri = new URIish(url);

        String key = this.getSshMapKey(uri);
        name = sshUserMap.get(key);
        // A null name is not cached, so the user is asked again on the next call.
        if (name == null) {
            name = askUserToGetSshName(uri);
            if (name != null) {
                sshUserMap.put(key, name);
            }
        }
        return name;
    }

    private String getSshMapKey(URIish uri) throws Exception {
        return getCredentialKey(uri);
    }

    /**
     * Resolves an SSH config alias to its HostName: host A with a non-blank HostName B yields B.
     * Returns null when the URI has no host.
     */
    public static String getCredentialKey(URIish uri) {
        String host = uri.getHost();
        if (host != null && !host.trim().isEmpty()) {
            OpenSshConfig.Host userConfigured = sshConfig.lookup(host);
            if (userConfigured != null) {
                String configuredHostname = userConfigured.getHostName();
                if (configuredHostname != null && !configuredHostname.trim().isEmpty()) {
                    host = configuredHostname;
                }
            }
        }
        return host;
    }

    private String askUserToGetSshName(URIish uri) throws Exception {
        String name = null;
        // When headless, the user part of the URI is used and a warning is logged either way; the
        // result may be null.
        if (CommonsPlugin.isHeadless()) {
            name = uri.getUser();
            String warning = null;
            if (name != null && !name.trim().isEmpty()) {
                warning = Messages.getString("GitCredentialProviderFactory.askUserToGetSshName.useOriginal", uri.toString(), //$NON-NLS-1$
                        name);
            } else {
                warning = Messages.getString("GitCredentialProviderFactory.askUserToGetSshName.cannotGet", uri.toString()); //$NON-NLS-1$
            }
            ExceptionHandler.process(new Exception(warning), Priority.WARN);
        } else {
            IGITUIContentService uiService = getGitUIContentService();
            if (uiService == null) {
                throw new Exception(Messages.getString("GitCredentialProviderFactory.askUserToGetSshName.getServiceFailed", //$NON-NLS-1$
                        IGITUIContentService.class.getName()));
            }
            name = uiService.askSshUserName(uri);
        }
        return name;
    }

    private IGITUIContentService getGitUIContentService() throws Exception {
        // The lookup is cached once it succeeds; a null result is retried on the next call.
        if (gitUIContentService == null) {
            gitUIContentService = GitUIContentServiceProviderManager.getGitUIContentService();
        }
        return gitUIContentService;
    }

}
