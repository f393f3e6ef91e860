/*
 * Works out, once per project, the git server URL forms and the user name and password to use with
 * it. The constructor reads the project's location and any stored project credentials. resolve
 * then classifies the protocol and picks credentials, either from the project or from the current
 * repository user. When credentials are kept in the studio, it picks an empty login instead. From
 * these it derives a formatted URL with the chosen user spliced in and a clean URL with any user
 * part removed. Protocol and user must be set before the URL forms are built. getCredProviderType
 * can later override the configured provider type through a feature-flag check against the clean
 * URL.
 */
package org.talend.repository.gitprovider.utils;

import org.apache.commons.lang3.StringUtils;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.properties.Project;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.gitprovider.core.GitCredentialProviderFactory;
import org.talend.repository.gitprovider.core.i18n.Messages;
import org.talend.repository.remoteprovider.ProjectUrl;
import org.talend.repository.remoteprovider.ProjectUrlHelper;
import org.talend.repository.remoteprovider.UserAuthenticationInfo;
import org.talend.repository.remoteprovider.UserAuthenticationInfoHelper;
import org.talend.repository.remoteprovider.client.ClientFactory;
import org.talend.repository.remoteprovider.client.GitCredentialProviderType;
import org.talend.utils.json.JSONException;
import org.talend.utils.json.JSONObject;

public class GitInfoResolver {

    public static final String SSH_PROTOCOL_PREFIX = "ssh://"; //$NON-NLS-1$

    public static final String HTTPS_PROTOCOL_PREFIX = "https://"; //$NON-NLS-1$

    public static final String PROTOCOL_TYPE_SSH = "protocolType.ssh"; //$NON-NLS-1$

    public static final String PROTOCOL_TYPE_HTTP = "protocolType.http"; //$NON-NLS-1$

    public static final String PROTOCOL_TYPE_HTTPS = "protocolType.https"; //$NON-NLS-1$

    public static final String PROTOCOL_TYPE_LOCAL = "protocolType.local"; //$NON-NLS-1$

    public static final String REGEX_SSH = "^[Ss][Ss][Hh]://.*"; //$NON-NLS-1$

    private static final String REGEX_HTTP = "^[Hh][Tt][Tt][Pp]://.*"; //$NON-NLS-1$

    private static final String REGEX_HTTPS = "^[Hh][Tt][Tt][Pp][Ss]://.*"; //$NON-NLS-1$

    /**
     * This is the location taken from the project URL as given. Both derived URL forms are built
     * from it, and each falls back to it unchanged.
     */
    private String gitServerOrigin = null;

    private String gitServerFormatted = null;

    private String gitServerClean = null;

    private String projectUsername; // from remote connection info

    private String projectPassword; // from remote connection info

    private String protocol;

    private String user;

    private String password;

    /**
     * When true, a blank login on http or https stops resolution with an exception instead of
     * becoming an empty user.
     */
    private boolean checkUserNameEmpty = true;

    private Project project;

    private GitCredentialProviderType credProviderType = GitCredentialProviderType.Custom;

    /**
     * Only the Custom provider type insists on a non-blank login; every other type tolerates an
     * empty one.
     */
    public GitInfoResolver(Project project, GitCredentialProviderType credProviderType) throws Exception {
        this(project, credProviderType, GitCredentialProviderType.Custom == credProviderType);
    }

    /**
     * Keeps the provider type at Custom and lets the caller decide whether an empty login is an
     * error.
     */
    public GitInfoResolver(Project project, boolean checkUserNameEmpty) throws Exception {
        this(project, GitCredentialProviderType.Custom, checkUserNameEmpty);
    }

    private GitInfoResolver(Project project, GitCredentialProviderType credType, boolean checkUserNameEmpty) throws Exception {
        this.project = project;
        this.credProviderType = credType;
        this.checkUserNameEmpty = checkUserNameEmpty;
        ProjectUrl projectUrl = ProjectUrlHelper.fromProject(project);

        // Project-level credentials are optional. Without them both project fields stay null, and
        // the project-credential branch of resolve passes that null on as user and password.
        UserAuthenticationInfo userAuth = UserAuthenticationInfoHelper.getProjectUserAuth(project);
        if (userAuth != null) {
            this.projectUsername = userAuth.getLogin();
            this.projectPassword = userAuth.getPasswd();
        }
        // The location must be stored before resolve, which reads it for the protocol and for both
        // URL forms.
        gitServerOrigin = projectUrl.getLocation();
        resolve();
    }

    private void resolve() throws Exception {
        // The protocol is settled first because resolveUser and both URL builders branch on it.
        protocol = resolveProtocolType(gitServerOrigin);
        if (UserAuthenticationInfoHelper.takeGitProjectCredentials()) {
            // Project credentials are used as they are, without the empty-login check in
            // resolveUser. An empty user here is caught only for https URLs containing an "@", in
            // resolveFormattedGitServerUrl.
            user = projectUsername;
            password = projectPassword;
        } else {
            RepositoryContext repositoryContext = ProxyRepositoryFactory.getInstance().getRepositoryContext();
            boolean takeCredentialInStudio = ClientFactory.getInstance().storeCredentialInStudio();
            UserAuthenticationInfo authenticationInfo = null;
            if (takeCredentialInStudio) {
                // When credentials are kept in the studio, the login and password resolved here
                // are empty. The user therefore becomes an empty string or, where the check
                // applies, an exception is raised.
                authenticationInfo = new UserAuthenticationInfo(null, null);
            } else {
                authenticationInfo = UserAuthenticationInfoHelper.fromUserGitInfo(repositoryContext.getUser());
            }
            user = resolveUser(repositoryContext, authenticationInfo);
            password = resolvePasswd(repositoryContext, authenticationInfo);
        }
        gitServerFormatted = resolveFormattedGitServerUrl();
        gitServerClean = resolveCleanGitServerUrl();
    }

    private String resolveUser(RepositoryContext repositoryContext, UserAuthenticationInfo authenticationInfo)
            throws Exception {
        // A null or whitespace-only login becomes an empty string when the check is off or the
        // protocol is ssh or local; otherwise it throws. A non-blank login is returned untrimmed.
        String user = authenticationInfo.getLogin();
        if (user == null || user.trim().isEmpty()) {
            if (!this.checkUserNameEmpty
                    || PROTOCOL_TYPE_SSH.equals(this.protocol) || PROTOCOL_TYPE_LOCAL.equals(this.protocol)) {
                user = ""; //$NON-NLS-1$
            } else {
                throw new Exception(Messages.getString("GitInfoResolver.error.checkUserEmpty"));
            }
        }
        return user;
    }

    private String resolvePasswd(RepositoryContext repositoryContext, UserAuthenticationInfo authenticationInfo)
            throws JSONException {
        // Only null is replaced; an empty or whitespace-only password is returned unchanged.
        String password = authenticationInfo.getPasswd();
        if (password == null) {
            password = ""; //$NON-NLS-1$
        }
        return password;
    }

    // TAC
    private String resolveProjectUsername(JSONObject jsonObject) throws JSONException {
        String projectUsername = ""; //$NON-NLS-1$
        if (jsonObject.has("login")) { //$NON-NLS-1$
            projectUsername = jsonObject.getString("login"); //$NON-NLS-1$
        }
        return projectUsername;
    }

    // TAC
    private String resolveProjectPasseord(JSONObject jsonObject) throws JSONException {
        String projectPassword = ""; //$NON-NLS-1$
        if (jsonObject.has("passwd")) { //$NON-NLS-1$
            projectPassword = jsonObject.getString("passwd"); //$NON-NLS-1$
        }
        return projectPassword;
    }

    // TAC
    private String resolveOriginGitServerUrl(JSONObject jsonObject) throws JSONException {
        String location = ""; //$NON-NLS-1$
        if (jsonObject.has("location")) { //$NON-NLS-1$
            location = jsonObject.getString("location"); //$NON-NLS-1$
        }
        return location;
    }

    private String resolveProtocolType(String gitServerUrl) {
        if (gitServerUrl.matches(REGEX_HTTP)) {
            return PROTOCOL_TYPE_HTTP;
        } else if (gitServerUrl.matches(REGEX_HTTPS)) {
            return PROTOCOL_TYPE_HTTPS;
        } else if (gitServerUrl.matches(REGEX_SSH) || gitServerUrl.contains("@")) { //$NON-NLS-1$
            return PROTOCOL_TYPE_SSH;
        } else { // local directory
            return PROTOCOL_TYPE_LOCAL;
        }
    }

    private String resolveFormattedGitServerUrl() throws Exception {
        String formattedGitServerUrl = null;
        if (PROTOCOL_TYPE_SSH.equals(protocol)) {
            int usernameStart = 0;
            if (gitServerOrigin.matches(REGEX_SSH)) {
                usernameStart = SSH_PROTOCOL_PREFIX.length();
                int usernameEnd = usernameStart;
                if (gitServerOrigin.contains("@")) { //$NON-NLS-1$
                    usernameEnd = gitServerOrigin.indexOf("@") + 1; //$NON-NLS-1$
                }
                if (StringUtils.isEmpty(user)) {
                    // only custom provider use studio user
                    if (GitCredentialProviderType.Custom == getCredProviderType()
                            || GitCredentialProviderType.Custom_EGit == getCredProviderType()) {
                        formattedGitServerUrl = gitServerOrigin;
                    } else {
                        String userName = GitCredentialProviderFactory.getInstance().getUser(gitServerOrigin);
                        // try to set it with the username from ssh:// url
                        if (userName != null && !userName.trim().isEmpty()) {
                            formattedGitServerUrl = gitServerOrigin.substring(0, usernameStart) + userName + "@" //$NON-NLS-1$ //$NON-NLS-2$
                                    + gitServerOrigin.substring(usernameEnd);
                        } else { // no authentication info from User or TAC
                            formattedGitServerUrl = gitServerOrigin.substring(0, usernameStart) + gitServerOrigin.substring(usernameEnd);
                        }
                    }
                } else {
                    formattedGitServerUrl = gitServerOrigin.substring(0, usernameStart) + user + "@" //$NON-NLS-1$
                            + gitServerOrigin.substring(usernameEnd);
                }
            }
        } else if (PROTOCOL_TYPE_HTTPS.equals(protocol)) {
            int usernameStart = 0;
            if (gitServerOrigin.matches(REGEX_HTTPS)) {
                usernameStart = HTTPS_PROTOCOL_PREFIX.length();
            }
            int usernameEnd = usernameStart;
            if (gitServerOrigin.contains("@")) { //$NON-NLS-1$
                usernameEnd = gitServerOrigin.indexOf("@") + 1; //$NON-NLS-1$
                if (StringUtils.isEmpty(user)) {
                    // An empty user over an existing user part is an error under the check.
                    // Without the check, the user part is removed.
                    if (this.checkUserNameEmpty) {
                        throw new Exception(Messages.getString("GitInfoResolver.error.checkUserEmpty"));
                    } else {
                        formattedGitServerUrl = gitServerOrigin.substring(0, usernameStart)
                                + gitServerOrigin.substring(usernameEnd);
                    }
                } else {
                    formattedGitServerUrl = gitServerOrigin.substring(0, usernameStart) + user + "@" //$NON-NLS-1$
                            + gitServerOrigin.substring(usernameEnd);
                }
            }
        }
        if (formattedGitServerUrl == null) {
            formattedGitServerUrl = gitServerOrigin;
        }
        return formattedGitServerUrl;
    }

    private String resolveCleanGitServerUrl() throws Exception {
        String cleanGitServerUrl = null;
        if (PROTOCOL_TYPE_SSH.equals(protocol)) {
            int usernameStart = 0;
            if (gitServerOrigin.matches(REGEX_SSH)) {
                usernameStart = SSH_PROTOCOL_PREFIX.length();
            }
            int usernameEnd = usernameStart;
            if (gitServerOrigin.contains("@")) { //$NON-NLS-1$
                usernameEnd = gitServerOrigin.indexOf("@") + 1; //$NON-NLS-1$
                cleanGitServerUrl = gitServerOrigin.substring(0, usernameStart) + gitServerOrigin.substring(usernameEnd);
            }
        } else if (PROTOCOL_TYPE_HTTPS.equals(protocol)) {
            int usernameStart = 0;
            if (gitServerOrigin.matches(REGEX_HTTPS)) {
                usernameStart = HTTPS_PROTOCOL_PREFIX.length();
            }
            int usernameEnd = usernameStart;
            if (gitServerOrigin.contains("@")) { //$NON-NLS-1$
                usernameEnd = gitServerOrigin.indexOf("@") + 1; //$NON-NLS-1$
                cleanGitServerUrl = gitServerOrigin.substring(0, usernameStart) + gitServerOrigin.substring(usernameEnd);
            }
        }
        if (cleanGitServerUrl == null) {
            cleanGitServerUrl = gitServerOrigin;
        }
        return cleanGitServerUrl;
    }

    /**
     * @return the gitServerOrigin
     */
    public String getGitServerOrigin() {
        return gitServerOrigin;
    }

    /**
     * @return the gitServerFormatted
     */
    public String getGitServerFormatted() {
        return gitServerFormatted;
    }

    /**
     * @return the projectUsername
     */
    public String getProjectUsername() {
        return projectUsername;
    }

    /**
     * @return the projectPassword
     */
    public String getProjectPassword() {
        return projectPassword;
    }

    public String getProtocol() {
        return protocol;
    }

    /**
     * @return the user
     */
    public String getUser() {
        return user;
    }

    /**
     * @return the password
     */
    public String getPassword() {
        return password;
    }

    /**
     * @return the checkUserNameEmpty
     */
    public boolean isCheckUserNameEmpty() {
        return checkUserNameEmpty;
    }

    /**
     * @return the credProviderType
     */
    public GitCredentialProviderType getCredProviderType() {
        // The type is recomputed on every call. A type found by the feature-flag check wins over
        // the stored one, so setCredProviderType has no visible effect while that check matches.
        GitCredentialProviderType t = resolveCredentialType();
        if (t == null) {
            return this.credProviderType;
        }
        return t;
    }

    /**
     * @param credProviderType the credProviderType to set
     */
    public void setCredProviderType(GitCredentialProviderType credProviderType) {
        this.credProviderType = credProviderType;
    }

    public Project getProject() {
        return project;
    }

    public String getGitServerClean() {
        return this.gitServerClean;
    }

    /**
     * Changing the clean URL also changes the credential helper that the feature-flag check in
     * getCredProviderType looks up.
     */
    public void setGitServerClean(String gitServerClean) {
        this.gitServerClean = gitServerClean;
    }

    /**
     * Boolean.getBoolean is true only when the system property enable.aws.sso.login equals "true",
     * ignoring case. The helper command, fetched for the clean URL, must start with "aws".
     * startsWith treats a null command as no match, and a null result means no override.
     */
    private GitCredentialProviderType resolveCredentialType() {
        // only for feature-flags vars
        if (Boolean.getBoolean("enable.aws.sso.login")) { //$NON-NLS-1$
            String helperCmd = GITUtil.getCredentialHelperCmd(this.gitServerClean);
            if (StringUtils.startsWith(helperCmd, "aws")) { //$NON-NLS-1$
                return GitCredentialProviderType.AWS_CODE_COMMIT;
            }
        }
        return null;
    }

}
