/*
 * Keeps one credential subsection's URL, helper command and useHttpPath flag, and tests git URLs
 * against it. The constructor parses a non-blank subsection once, keeping the parsed URL for path
 * checks and its host, compiled as a regular expression, for host checks. The setters fill in the
 * helper and flag afterwards. match and isCodeCommitConfigUrl both pass through the static
 * isCodeCommitRepo gate, which parses its argument and so throws MalformedURLException on
 * unparsable input.
 */
package org.talend.repository.gitprovider.utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * A git credential configuration. Only CodeCommit repository urls are matched: by host when
 * `useHttpPath` is off, otherwise by `path`.
 */
public class CredentialConfig {

    private String url;

    private boolean useHttpPath;

    private String helper;

    private URL configUrl = null;

    private Pattern hostPattern;

    private static Pattern CODECOMMIT_URL_PATTERN = java.util.regex.Pattern.compile("^git-codecommit\\..*\\.amazonaws\\.com"); //$NON-NLS-1$

    public CredentialConfig(String credentialSubsection) throws MalformedURLException {
        this.url = credentialSubsection;
        if (!StringUtils.isBlank(this.url)) {
            this.configUrl = new URL(this.url);
            this.hostPattern = Pattern.compile(configUrl.getHost());
        }
    }

    public String getUrl() {
        return this.url;
    }

    public boolean isUseHttpPath() {
        return this.useHttpPath;
    }

    public String getHelper() {
        return helper;
    }

    public void setUseHttpPath(boolean useHttpPath) {
        this.useHttpPath = useHttpPath;
    }

    public void setHelper(String helper) {
        this.helper = helper;
    }

    /**
     * gitUrl is parsed only after the CodeCommit gate passes. With a null or empty subsection URL
     * nothing matches: host mode tests the URL string first, and path mode tests the parsed URL.
     */
    public boolean match(String gitUrl) throws MalformedURLException {
        if (!isCodeCommitRepo(gitUrl)) {
            return false;
        }
        URL urlGit = new URL(gitUrl);
        if (!this.useHttpPath) {
            return !StringUtils.isEmpty(this.url) && hostPattern.matcher(urlGit.getHost()).matches();
        }
        return configUrl != null && StringUtils.equals(configUrl.getPath(), urlGit.getPath());
    }

    public boolean isCodeCommitConfigUrl() throws MalformedURLException {
        return isCodeCommitRepo(url);
    }

    public static boolean isCodeCommitRepo(String repoUrl) throws MalformedURLException {
        if (StringUtils.isEmpty(repoUrl)) {
            return false;
        }
        URL urlGit = new URL(repoUrl);
        if (StringUtils.equalsIgnoreCase(urlGit.getProtocol(), "https") //$NON-NLS-1$
                && CODECOMMIT_URL_PATTERN.matcher(urlGit.getHost()).matches()) {
            return true;
        }
        return false;
    }
}
