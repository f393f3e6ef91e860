package org.talend.repository.remoteprovider;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.properties.Project;
import org.talend.core.model.properties.User;
import org.talend.core.repository.model.ProxyRepositoryFactory;

/**
 * creates an encoded string containing user's login and password.
 *
 */
public class UserAuthenticationInfoHelper {

    /**
     * Keyed first by project url location, then by project technical label. The entries are shared
     * by all callers until clearProjectUserAuth is called.
     */
    private static Map<String, Map<String, UserAuthenticationInfo>> PROJECT_AUTH_MAP = new HashMap<String, Map<String, UserAuthenticationInfo>>();

    private static Logger log = Logger.getLogger(UserAuthenticationInfoHelper.class);

    private static final String OTP_STRING = "otp";

    private static final String UTF8 = "UTF8";

    /**
     * Group 1 stops at the first colon. Everything after it, any further colons included, is the
     * password part.
     */
    private static final Pattern REGEX = Pattern.compile("([^:]*):(.*)");

    private static char SEPARATOR = ':';

    /**
     * creates a UserAuthenticationInfo based on User information.
     *
     * @param user
     * @return
     */
    public static UserAuthenticationInfo fromUserGitInfo(User user) {
        return UserAuthenticationInfoHelper.fromUser(user.getGitAuthenticationInfo());
    }

    /**
     * creates a UserAuthenticationInfo based on the user's svn information.
     */
    public static UserAuthenticationInfo fromUserSvnInfo(User user) {
        return UserAuthenticationInfoHelper.fromUser(user.getAuthenticationInfo());
    }

    /**
     * creates a UserAuthenticationInfo from the given encoded authentication info.
     *
     * @param userAuthenticationInfo
     * @return
     */
    public static UserAuthenticationInfo fromUser(String userAuthenticationInfo) {
        return fromAuthenticationInfo(userAuthenticationInfo);
    }

    /**
     * read the authenticationInfo given in parameter and return a UserAuthenticationInfo which maps the login and
     * password from this authenticationInfo parameter
     *
     * @param authenticationInfo
     * @return
     */
    private static UserAuthenticationInfo fromAuthenticationInfo(String authenticationInfo) {
        // Only the exact string "otp" maps to the shared instance. An encoded login and password
        // always contain the separator, so they never equal it.
        if (OTP_STRING.equals(authenticationInfo)) {
            return UserAuthenticationInfo.OTPUserAuthenticationInfo;
        }
        try {
            if (authenticationInfo == null) {
                return new UserAuthenticationInfo(null, null);
            }
            // Without a colon, find fails and group throws IllegalStateException. That is caught
            // below, so malformed input gives null login and password.
            Matcher matcher = REGEX.matcher(authenticationInfo);
            matcher.find();
            String login = matcher.group(1);
            // Empty parts stay empty strings, not null. For example, ":" reads back as an empty
            // login and an empty password.
            if (login != null && login.length() > 0) {
                login = new String(EncryptionHelper.decode64(login), UTF8);
            }

            String passwd = matcher.group(2);
            if (passwd != null && passwd.length() > 0) {
                passwd = EncryptionHelper.newInstance().decrypt(passwd);
            }
            return new UserAuthenticationInfo(login, passwd);
        } catch (Exception e) {
            return new UserAuthenticationInfo(null, null);
        }
    }

    /**
     * A null or empty login and password both encode to ":". That reads back as empty strings, not
     * null.
     */
    public static String toAuthenticationInfo(UserAuthenticationInfo userAuthenticationInfo) {
        if (userAuthenticationInfo.isOtp()) {
            return OTP_STRING;
        }
        try {
            StringBuffer buffer = new StringBuffer(100);
            if (userAuthenticationInfo.getLogin() != null && userAuthenticationInfo.getLogin().length() > 0) {
                buffer.append(EncryptionHelper.encode64(userAuthenticationInfo.getLogin().getBytes(UTF8)));
            }
            buffer.append(SEPARATOR);
            if (userAuthenticationInfo.getPasswd() != null && userAuthenticationInfo.getPasswd().length() > 0) {
                buffer.append(EncryptionHelper.newInstance().encrypt(userAuthenticationInfo.getPasswd()));
            }
            return buffer.toString();
        } catch (UnsupportedEncodingException e) {
            // should never occurs it is more likely a bug that must be catch by unit tests.
            throw new IllegalStateException(e);
        }
    }

    /**
     * checks whether the project credentials must be used instead of the user's git credentials, which is the case
     * for an OTP connection or on a headless run with an empty user password.
     *
     * @return
     */
    public static boolean takeGitProjectCredentials() {
        RepositoryContext repositoryContext = ProxyRepositoryFactory.getInstance().getRepositoryContext();
        // If the stored git info cannot be read, the password is null. On a headless run that
        // counts as empty.
        String password = UserAuthenticationInfoHelper.fromUserGitInfo(repositoryContext.getUser()).getPasswd();
        return takeProjectCredentials(repositoryContext, password);
    }

    /**
     * checks whether the project credentials must be used instead of the user's svn credentials, on the same rule as
     * takeGitProjectCredentials.
     */
    public static boolean takeSVNProjectCredentials() {
        RepositoryContext repositoryContext = ProxyRepositoryFactory.getInstance().getRepositoryContext();
        String password = UserAuthenticationInfoHelper.fromUserSvnInfo(repositoryContext.getUser()).getPasswd();
        return takeProjectCredentials(repositoryContext, password);
    }

    /**
     * stores the login and password of the project url, keyed by location and project technical label.
     *
     * @param project
     * @throws PersistenceException
     */
    public static void setProjectUserAuth(Project project) throws PersistenceException {
        ProjectUrl projectUrl = ProjectUrlHelper.fromProject(project);
        Map<String, UserAuthenticationInfo> map = PROJECT_AUTH_MAP.get(projectUrl.getLocation());
        if (map == null) {
            map = new HashMap<String, UserAuthenticationInfo>();
            PROJECT_AUTH_MAP.put(projectUrl.getLocation(), map);
        }
        // Replaces any info stored earlier for the same location and technical label.
        map.put(project.getTechnicalLabel(), new UserAuthenticationInfo(projectUrl.getLogin(), projectUrl.getPasswd()));
    }

    public static void clearProjectUserAuth() {
        PROJECT_AUTH_MAP.clear();
    }

    /**
     * returns the stored authentication of the project, or null if none was stored.
     *
     * @param project
     * @return
     * @throws PersistenceException
     */
    public static UserAuthenticationInfo getProjectUserAuth(Project project) throws PersistenceException {
        ProjectUrl projectUrl = ProjectUrlHelper.fromProject(project);
        Map<String, UserAuthenticationInfo> map = PROJECT_AUTH_MAP.get(projectUrl.getLocation());
        if (map != null) {
            return map.get(project.getTechnicalLabel());
        }
        return null;
    }

    private static boolean takeProjectCredentials(RepositoryContext repositoryContext, String password) {
        final boolean commandlineMissingPass = CommonsPlugin.isHeadless() && StringUtils.isEmpty(password);
        // neither an OTP connection nor a commandline run with an empty password
        if (!repositoryContext.isOtp() && !commandlineMissingPass) {
            return false;
        }
        if (commandlineMissingPass) {
            // warn user
            log.info("Password of user is empty in TAC, using credentials from project to connect GIT");
        }
        return true;
    }

}
