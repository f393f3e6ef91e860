/*
 * Supplies user/password credentials for AWS CodeCommit Git remotes by running external commands.
 * getCredentials looks up a credential helper command for the remote URL. runHelperCmd appends
 * "get" to it and writes protocol, path and host lines to its input. It runs the helper with
 * environment values from getAWSCredentialEnvs, which first runs the aws CLI export-credentials
 * command, with a profile when one is configured. The helper's username= and password= output
 * lines become the credentials, and any failure is logged and yields null. checkExpiration calls
 * reset once 15 minutes have passed.
 */
package org.talend.repository.gitprovider.core;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.Platform;
import org.eclipse.egit.core.credentials.UserPasswordCredentials;
import org.eclipse.jgit.transport.URIish;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.repository.gitprovider.utils.GITUtil;

public class AWSCodeCommitCredentialsProvider extends EGitCredentialsProvider {

    private static final String USER_NAME_PREFIX = "username=";

    private static final String PASSWORD_PREFIX = "password=";
    
    private static final String AWS_ACCESS_KEY_ID = "AWS_ACCESS_KEY_ID";
    private static final String AWS_SECRET_ACCESS_KEY = "AWS_SECRET_ACCESS_KEY";
    private static final String AWS_SESSION_TOKEN = "AWS_SESSION_TOKEN";
    private static final String AWS_CREDENTIAL_EXPIRATION = "AWS_CREDENTIAL_EXPIRATION";
    private static final String[] AWS_ENV_KEYS = { AWS_ACCESS_KEY_ID, AWS_SECRET_ACCESS_KEY, AWS_SESSION_TOKEN, AWS_CREDENTIAL_EXPIRATION };
    private static final String AWS_PROFILE = "AWS_PROFILE";

    private static final Duration TIMEOUT = Duration.ofMinutes(15);
    /**
     * Set at construction and updated only when checkExpiration resets, so it marks the last reset
     * rather than the last use.
     */
    private Instant lastAccessTime = Instant.now();

    public AWSCodeCommitCredentialsProvider(String user, String password) throws MalformedURLException {
        super(user, password);
    }

    public void checkExpiration() {
        Instant now = Instant.now();
        // Measured from the last reset: a call 14 minutes later does nothing, while a call at 15
        // minutes or later resets and restarts the count.
        if (Duration.between(this.lastAccessTime, now).compareTo(TIMEOUT) >= 0) {
            reset(null);
            this.lastAccessTime = now;
        }
    }

    @Override
    protected UserPasswordCredentials getCredentials(URIish uri, String initUser) {
        String helperCmd = GITUtil.getCredentialHelperCmd(uri.toString());
        // With no helper command configured for the URL, nothing is run and no credentials are
        // returned.
        if (!StringUtils.isEmpty(helperCmd)) {
            try {
                List<String> lines = runHelperCmd(helperCmd, uri.toString());
                String[] codes = getCredentialsFromOutputs(lines);
                // Both values must be present and non-empty.
                if (codes.length != 2 || StringUtils.isEmpty(codes[0]) || StringUtils.isEmpty(codes[1])) {
                    // hide the password in the logged output
                    List<String> outputs = new ArrayList<>();
                    for (String line : lines) {
                        // Password lines are masked before the helper output is logged.
                        outputs.add(StringUtils.startsWith(line, PASSWORD_PREFIX) ? PASSWORD_PREFIX + "***" : line);
                    }
                    ExceptionHandler.log("Failed to get credentials for AWS code commit repository, error: " + outputs.toString());
                    return null;
                }
                ExceptionHandler.log("Get credentials for AWS code commit repository");
                return new UserPasswordCredentials(codes[0], codes[1]);
            } catch (Exception e) {
                ExceptionHandler.log("Failed to run get credential command for AWS code commit repository, error: " + e.getMessage());
                return null;
            }
        }
        return null;
    }

    /**
     * Strips the prefixes, so "username=abc" gives "abc" in slot 0. A later matching line
     * overwrites an earlier one, and a missing entry stays null.
     */
    String[] getCredentialsFromOutputs(List<String> lines) {
        String[] ret = new String[2];
        for (String line : lines) {
            if (StringUtils.startsWith(line, USER_NAME_PREFIX)) {
                ret[0] = StringUtils.substring(line, USER_NAME_PREFIX.length());
                continue;
            }
            if (StringUtils.startsWith(line, PASSWORD_PREFIX)) {
                ret[1] = StringUtils.substring(line, PASSWORD_PREFIX.length());
                continue;
            }
        }
        return ret;
    }

    List<String> runHelperCmd(String cmd, String url) throws IOException {

        // A remote that is not a URL makes this throw MalformedURLException, an IOException;
        // getCredentials catches it and returns null.
        URL gitUrl = new URL(url);
        String path = gitUrl.getPath();
        if (StringUtils.startsWith(path, "/")) {
            path = StringUtils.substring(path, 1);
        }
        // "get" is appended with no separator, and runCmd splits on single spaces, so the helper
        // command must end with a space for "get" to become its own argument.
        cmd += "get";
        
        List<String> inputs = new ArrayList<>();
        // For protocol https, host h and path /v1/repos/demo, the helper receives protocol=https,
        // path=v1/repos/demo and host=h, one per line.
        inputs.add("protocol=" + gitUrl.getProtocol());
        inputs.add("path=" + path);
        inputs.add("host=" + gitUrl.getHost());
        
        Map<String, String> envs = getAWSCredentialEnvs();
        
        return runCmd(cmd, inputs, envs);
    }

    static String getAWSProfile() {
    	// The environment variable wins over the system property. The result is null when neither
    	// is set.
    	String profile = System.getenv(AWS_PROFILE);
    	if (StringUtils.isEmpty(profile)) {
    		profile = System.getProperty(AWS_PROFILE);
    	}
    	ExceptionHandler.logDebug("getAWSProfile, profile: " + profile);
    	return profile;
    }

    /**
     * Runs the aws CLI export command and keeps the known KEY=value lines. For example,
     * "AWS_ACCESS_KEY_ID=X" maps AWS_ACCESS_KEY_ID to "X", and the +1 skips the '='. A failure is
     * logged and processed, and the partial or empty map is still returned.
     */
    Map<String, String> getAWSCredentialEnvs() {
        Map<String, String> envs = new HashMap<>();
        
        String cmd = "aws configure export-credentials --format env-no-export";
        String profile = getAWSProfile();
        if (!StringUtils.isEmpty(profile)) {
        	cmd = cmd + " --profile " + profile;
        }

        List<String> results = null;
        try {
            results = runCmd(cmd, null, null);
            for (String line : results) {
                for (int i = 0; i < AWS_ENV_KEYS.length; i++) {
                	if (StringUtils.startsWith(line, AWS_ENV_KEYS[i])) {
                		String v = StringUtils.substring(line, AWS_ENV_KEYS[i].length() + 1);
                		envs.put(AWS_ENV_KEYS[i], v);
                	}
                }
            }
        } catch (Exception e) {
        	ExceptionHandler.log("getAWSCredentialEnvs, can not get aws credentials, results: " + (results == null ? "" : results.toString()));
            ExceptionHandler.process(e);
        }
        ExceptionHandler.logDebug("getAWSCredentialEnvs, get aws credentials");

        return envs;
    }
    
    List<String> runCmd(String cmd, List<String> inputs, Map<String, String> envs) throws IOException {

        // on macOS the commands are looked up in /usr/local/bin
        if (Platform.OS_MACOSX.equals(Platform.getOS())) {
            cmd = "/usr/local/bin/" + cmd;
        }
        ExceptionHandler.logDebug("runCmd, cmd: " + cmd);

        ProcessBuilder pb = new ProcessBuilder();
        // The child starts from the full parent environment; the AWS values then override
        // same-named variables.
        pb.environment().putAll(System.getenv());
        if (envs !=null && !envs.isEmpty()) {
            pb.environment().putAll(envs);
        }
        
        // Splitting on single spaces does no quoting, so no single argument can contain a space.
        pb.command(cmd.split(" "));

        Process p = pb.start();

        // Closing the writer ends the child's input, so a helper reading until end of input can go
        // on.
        if (inputs != null && !inputs.isEmpty()) {
            Writer w = new OutputStreamWriter(p.getOutputStream());
            BufferedWriter bw = new BufferedWriter(w);
            for (String line : inputs) {
                bw.write(line);
                bw.newLine();
            }
            bw.close();
        }

        List<String> errLines = new ArrayList<>();
        // Draining stderr on its own thread keeps a full error pipe from blocking the child while
        // stdout is read here.
        Thread errThread = new Thread(() -> {
                Reader er = new InputStreamReader(p.getErrorStream());
                try (BufferedReader ebr = new BufferedReader(er)) {
                    String eline;
                    while ((eline = ebr.readLine()) != null) {
                        errLines.add(eline);
                        ExceptionHandler.log(eline);
                    }
                } catch (IOException ioe) {
                    ExceptionHandler.process(ioe);
                }
        });
        errThread.start();

        List<String> lines = new ArrayList<>();
        Reader r = new InputStreamReader(p.getInputStream());
        try (BufferedReader br = new BufferedReader(r)) {
            String line;
            while ((line = br.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            ExceptionHandler.process(e);
        }
        try {
            // Joining the reader thread before errLines is used makes all its additions visible.
            // An interrupt restores the flag, and the process is destroyed in every case.
            errThread.join();
            p.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            p.destroy();
        }
        // Falls back to stderr lines when stdout was empty, so callers parsing the output see the
        // error text.
        return lines.isEmpty() ? errLines : lines;
    }

}
