/*
 * Wraps a JavaHL Subversion client and routes every repository operation through a public method
 * that picks how to run it. The public method first checks the mode inherited from RemoteHandler:
 * mkdir and commit are skipped in offline or read-only mode, while checkout, switch, update and
 * info are skipped in offline mode only. Offline status queries fall back to local-only checks.
 * The public method then calls a private internal counterpart, either directly or inside a block
 * synchronized on the static svnLock, depending on a process-wide concurrency flag that defaults
 * to true and can be fixed once. The internal methods set the JavaHL arguments (depth, revision,
 * force flags, placeholder commit message), and commit retries once after updating the common
 * parent of the committed paths.
 */
package org.talend.repository.svnprovider;

import java.util.Map;

import org.apache.log4j.Logger;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.model.general.Project;
import org.talend.repository.remoteprovider.ProjectUrl;
import org.talend.repository.remoteprovider.ProjectUrlHelper;
import org.talend.repository.remoteprovider.RemoteHandler;
import org.tigris.subversion.javahl.ClientException;
import org.tigris.subversion.javahl.ConflictDescriptor;
import org.tigris.subversion.javahl.ConflictResolverCallback;
import org.tigris.subversion.javahl.ConflictResult;
import org.tigris.subversion.javahl.Depth;
import org.tigris.subversion.javahl.DirEntry;
import org.tigris.subversion.javahl.Info;
import org.tigris.subversion.javahl.JavaHLObjectFactory;
import org.tigris.subversion.javahl.LogMessage;
import org.tigris.subversion.javahl.Revision;
import org.tigris.subversion.javahl.SVNClientInterface;
import org.tigris.subversion.javahl.Status;
import org.tigris.subversion.javahl.StatusKind;
import org.tigris.subversion.javahl.SubversionException;

/**
 * Each instance owns one client, but the lock and the concurrency flag are static, so
 * serialization applies across every handler in the JVM.
 */
public class SvnHandler extends RemoteHandler {

    // concurrent operations are allowed unless set otherwise
    private static final boolean DEFAULT_ALLOW_CONCURRENCY = true;

    private static Logger log = Logger.getLogger(SvnHandler.class);

    /**
     * Null until setAllowConcurrentOperations is first called, and null reads as
     * DEFAULT_ALLOW_CONCURRENCY. Once set, it can only be set again to the same value.
     */
    private static Boolean allowConcurrentOperations;

    /**
     * Message of every IllegalStateException thrown by getFirstValidRootUrl.
     */
    private static final String CANNOT_FIND_ANY_VALID_URL = "Cannot find any valid url";

    // commit message used by operations that take no message from the caller
    private static final String USELESS_COMMIT_MSG = "useless";

    /**
     * Passed as the force flag to remove, so paths with local modifications are still deleted.
     */
    private static final boolean DELETE_FORCE_LOCAL_MODIFICATIONS = true;

    private static final boolean MOVE_FORCE_LOCAL_MODIFICATIONS = true;

    private static final boolean ADD_RECURSE = true;

    private static final boolean CHECKOUT_RECURSE = true;

    private static final boolean UPDATE_RECURSE = true;

    private static final boolean STATUS_RECURSE = true;

    /**
     * Passed as the last status argument, so unchanged entries are left out of status results.
     */
    private static final boolean STATUS_FOR_UNCHANGED = false;

    /**
     * Used whenever a status query must read only the working copy: in singleStatus without a
     * flag, and for every status call in offline mode.
     */
    private static final boolean SINGLE_STATUS_ON_SERVER = false;

    /**
     * The one-argument revert touches only the given path, not its children.
     */
    private static final boolean REVERT_NOT_RECURSE = false;

    /**
     * Every operation of this handler goes through this client, and dispose hands it to
     * SvnHandlerFactory.cleanSvnClient.
     */
    private SVNClientInterface svnClient;

    /**
     * Zero-length array used only as a monitor when concurrency is disabled. It is static and
     * public, so all handlers, and any code that synchronizes on it, share one lock.
     */
    public static Object[] svnLock = new Object[0];

    public SvnHandler(SVNClientInterface svnClient) {
        // Defaults the handler to NORMAL_MODE.
        this(svnClient, NORMAL_MODE);
    }

    public SvnHandler(SVNClientInterface svnClient, int mode) {
        super(mode);
        this.svnClient = svnClient;

        // The resolver answers every conflict with chooseMineFull on the merged path, so updates,
        // switches and retried commits keep the whole local file and never stop to prompt.
        this.svnClient.setConflictResolver(new ConflictResolverCallback() {

            @Override
            public ConflictResult resolve(ConflictDescriptor conflictDesc) throws SubversionException {
                return new ConflictResult(ConflictResult.chooseMineFull, conflictDesc.getMergedPath());
            }
        });
    }

    /**
     * In offline or read-only mode this returns silently without creating anything or throwing, so
     * callers cannot tell a skip from success.
     */
    public void mkdir(String[] url, String message) throws ClientException {
        if (getMode() == OFFLINE_MODE || getMode() == READONLY_MODE) {
            return;
        } else if (isAllowConcurrentOperations()) {
            internalMkDir(url, message);
        } else {
            synchronized (svnLock) {
                internalMkDir(url, message);
            }
        }
    }

    private void internalMkDir(String[] url, String message) throws ClientException {
        svnClient.mkdir(url, message);
    };

    /**
     * No mode check here: relocate runs in every mode, and the client call is given true as its
     * recursion argument.
     */
    public void relocate(String urlFrom, String urlTo, String path) throws ClientException {
        if (isAllowConcurrentOperations()) {
            internalRelocate(urlFrom, urlTo, path);
        } else {
            synchronized (svnLock) {
                internalRelocate(urlFrom, urlTo, path);
            }
        }
    }

    private void internalRelocate(String urlFrom, String urlTo, String path) throws ClientException {
        svnClient.relocate(urlFrom, urlTo, path, true);
    };

    /**
     * Fetches the full history from revision 0 to HEAD. A ClientException is passed to
     * ExceptionHandler and null is returned, so callers must handle null.
     */
    public LogMessage[] logMessages(String url) {
        try {
            if (isAllowConcurrentOperations()) {
                return internalLogMessages(url);
            } else {
                synchronized (svnLock) {
                    return internalLogMessages(url);
                }
            }
        } catch (ClientException e) {
            ExceptionHandler.process(e);
        }
        return null;
    }

    private LogMessage[] internalLogMessages(String url) throws ClientException {
        return svnClient.logMessages(url, Revision.getInstance(0), Revision.HEAD, false, true);
    };

    public void delete(String filePath) throws ClientException {
        if (isAllowConcurrentOperations()) {
            internalDelete(filePath);
        } else {
            synchronized (svnLock) {
                internalDelete(filePath);
            }
        }
    }

    // support without annotation
    private void internalDelete(String filePath) throws ClientException {
        // Calls the public two-argument delete, which may take svnLock again. This is safe while
        // already holding it because Java monitors are reentrant.
        this.delete(filePath, USELESS_COMMIT_MSG);
    }

    public void doExport(String url, String destPath, long revisionNum, boolean force) throws ClientException {
        if (isAllowConcurrentOperations()) {
            internalDoExport(url, destPath, revisionNum, force);
        } else {
            synchronized (svnLock) {
                internalDoExport(url, destPath, revisionNum, force);
            }
        }
    }

    private void internalDoExport(String url, String destPath, long revisionNum, boolean force) throws ClientException {
        // A revisionNum of -1 means HEAD; any other value is used as an exact revision, e.g. 42
        // exports revision 42.
        if (revisionNum == -1) {
            svnClient.doExport(url, destPath, Revision.HEAD, force);
        } else {
            svnClient.doExport(url, destPath, Revision.getInstance(revisionNum), force);
        }

    }

    public void delete(String filePath, String message) throws ClientException {
        if (isAllowConcurrentOperations()) {
            internalDelete(filePath, message);
        } else {
            synchronized (svnLock) {
                internalDelete(filePath, message);
            }
        }
    }

    // support with annotation
    private void internalDelete(String filePath, String message) throws ClientException {
        // Wraps the single path in an array because remove takes a batch of paths.
        svnClient.remove(new String[] { filePath }, message, DELETE_FORCE_LOCAL_MODIFICATIONS);
    }

    public void move(String filePath, String newFilePath) throws ClientException {
        if (isAllowConcurrentOperations()) {
            internalMove(filePath, newFilePath);
        } else {
            synchronized (svnLock) {
                internalMove(filePath, newFilePath);
            }
        }
    }

    public void moveMulti(String[] filePath, String newFilePath) throws ClientException {
        if (isAllowConcurrentOperations()) {
            internalMoveMultiFile(filePath, newFilePath);
        } else {
            synchronized (svnLock) {
                internalMoveMultiFile(filePath, newFilePath);
            }
        }
    }

    private void internalMove(String filePath, String newFilePath) throws ClientException {
        svnClient.move(filePath, newFilePath, USELESS_COMMIT_MSG, MOVE_FORCE_LOCAL_MODIFICATIONS);
    }

    private void internalMoveMultiFile(String[] filePaths, String newFilePath) throws ClientException {
        // Moves all sources in one client call with the placeholder message. The true, false, null
        // arguments ask for each source to go under the destination, without creating missing
        // parent directories and with no revision properties.
        svnClient.move(filePaths, newFilePath, USELESS_COMMIT_MSG, MOVE_FORCE_LOCAL_MODIFICATIONS, true, false, null);
    }

    /**
     * Returns -1 without committing in offline or read-only mode; otherwise returns the revision
     * number reported by the client.
     */
    public long commit(String[] filesPath, String message, Map<String, String> revPropMap) throws ClientException {
        if (getMode() == OFFLINE_MODE || getMode() == READONLY_MODE) {
            return -1;
        } else if (isAllowConcurrentOperations()) {
            return internalCommit(filesPath, message, revPropMap);
        } else {
            synchronized (svnLock) {
                return internalCommit(filesPath, message, revPropMap);
            }
        }
    }

    private long internalCommit(String[] filesPath, String message, Map<String, String> revPropMap) throws ClientException {
        try {
            // Depth.empty commits only the listed paths, not the children of listed directories.
            return svnClient.commit(filesPath, message, Depth.empty, false, false, null, revPropMap);
        } catch (ClientException e) {
            // update the common parent and retry once
            String commonFolder = getCommonFileOrFolder(filesPath);
            update(commonFolder);
            return svnClient.commit(filesPath, message, Depth.empty, false, false, null, revPropMap);
        }
    }

    /**
     * Finds the longest shared character prefix of all paths, then trims it after its last
     * separator. For example, "a/b/c.txt" and "a/b/d.txt" give prefix "a/b/", kept as "a/b/".
     * "a/bc/x" and "a/bd/y" give "a/b", trimmed to "a/". No paths returns "", and a single path is
     * returned unchanged even if it is a file.
     */
    public String getCommonFileOrFolder(String[] filesPath) {
        if (filesPath.length == 0) {
            return "";
        } else if (filesPath.length == 1) {
            return filesPath[0];
        }

        String commonPath = filesPath[0];

        // The loop also compares the first path with itself. That leaves commonPath unchanged, so
        // starting the loop at index 0 is harmless.
        for (String curFilePath : filesPath) {
            commonPath = greatestCommonPrefix(commonPath, curFilePath);
        }

        // A backslash is looked for only when there is no forward slash. If neither appears, the
        // raw character prefix is returned untrimmed.
        int lastSeparator = commonPath.lastIndexOf('/');

        if (lastSeparator == -1) {
            lastSeparator = commonPath.lastIndexOf('\\');
        }

        if (lastSeparator != -1) {
            commonPath = commonPath.substring(0, lastSeparator + 1);
        }

        return commonPath;
    }

    /**
     * Returns the part of the first path up to the first differing character. When one path is a
     * prefix of the other, the shorter length is used, e.g. "a/b" and "a/bc" give "a/b".
     */
    private String greatestCommonPrefix(String filePath1, String filePath2) {
        int minLength = Math.min(filePath1.length(), filePath2.length());

        for (int i = 0; i < minLength; i++) {
            if (filePath1.charAt(i) != filePath2.charAt(i)) {
                return filePath1.substring(0, i);
            }
        }

        return filePath1.substring(0, minLength);
    }

    public void add(String filePath) throws ClientException {
        if (isAllowConcurrentOperations()) {
            internalAdd(filePath);
        } else {
            synchronized (svnLock) {
                internalAdd(filePath);
            }
        }
    }

    private void internalAdd(String filePath) throws ClientException {
        // Depth.infinity schedules a directory together with everything inside it.
        svnClient.add(filePath, Depth.infinity, false, false, ADD_RECURSE);
    }

    public void checkOut(String url, long revisionNum, String destPath) throws ClientException {
        // Only offline mode skips the checkout, so read-only handlers still check out working
        // copies.
        if (getMode() == OFFLINE_MODE) {
            return;
        } else if (isAllowConcurrentOperations()) {
            internalCheckout(url, revisionNum, destPath);
        } else {
            synchronized (svnLock) {
                internalCheckout(url, revisionNum, destPath);
            }
        }
    }

    private void internalCheckout(String url, long revisionNum, String destPath) throws ClientException {
        // -1 selects HEAD; any other number checks out that exact revision.
        if (revisionNum == -1) {
            svnClient.checkout(url, destPath, Revision.HEAD, CHECKOUT_RECURSE);
        } else {
            svnClient.checkout(url, destPath, Revision.getInstance(revisionNum), CHECKOUT_RECURSE);
        }
    }

    // support without annotation
    public void copy(String url, String desPath, long revisionNum) throws ClientException {
        // Builds a message such as "Copy <url> to <desPath>" for callers that supply none.
        String message = new StringBuilder().append("Copy ").append(url).append(" to ").append(desPath).toString();
        this.copy(url, desPath, message, revisionNum);
    }

    // support with annotation
    public void copy(String url, String desPath, String message, long revisionNum) throws ClientException {
        if (isAllowConcurrentOperations()) {
            internalCopy(url, desPath, message, revisionNum);
        } else {
            synchronized (svnLock) {
                internalCopy(url, desPath, message, revisionNum);
            }
        }
    }

    private void internalCopy(String url, String desPath, String message, long revisionNum) throws ClientException {
        // As with export and checkout, -1 copies from HEAD and other values copy from that
        // revision.
        if (revisionNum == -1) {
            svnClient.copy(url, desPath, message, Revision.HEAD);
        } else {
            svnClient.copy(url, desPath, message, Revision.getInstance(revisionNum));
        }
    }

    public void doSwitch(String path, String url, Revision revision, boolean recurse) throws ClientException {
        if (getMode() == OFFLINE_MODE) {
            return;
        } else if (isAllowConcurrentOperations()) {
            internalDoSwitch(path, url, revision, recurse);
        } else {
            synchronized (svnLock) {
                internalDoSwitch(path, url, revision, recurse);
            }
        }
    }

    private void internalDoSwitch(String path, String url, Revision revision, boolean recurse) throws ClientException {
        // Switches the working copy at path to url at the given revision, looked up with HEAD as
        // peg revision. The depth is derived from recurse through
        // JavaHLObjectFactory.unknownOrFiles.
        svnClient.doSwitch(path, url, revision, Revision.HEAD, JavaHLObjectFactory.unknownOrFiles(recurse), false, false,
                true);
    }

    public void update(String filePath, long revision, boolean... recurse) throws ClientException {
        if (getMode() == OFFLINE_MODE) {
            return;
        } else if (isAllowConcurrentOperations()) {
            internalUpdate(filePath, revision, recurse);
        } else {
            synchronized (svnLock) {
                internalUpdate(filePath, revision, recurse);
            }
        }
    }

    private void internalUpdate(String filePath, long revision, boolean... recurse) throws ClientException {
        // Only the first varargs element is read, and omitting it means recursive. Revisions of
        // zero or below, such as 0 or -1, select HEAD, while 5 updates to revision 5.
        boolean rec = true;
        if (recurse.length != 0) {
            rec = recurse[0];
        }
        Revision rev = Revision.HEAD;
        if (revision > 0) {
            rev = Revision.getInstance(revision);
        }
        svnClient.update(filePath, rev, JavaHLObjectFactory.unknownOrFiles(rec), false, false, true);
    }

    public void update(String filePath) throws ClientException {
        if (getMode() == OFFLINE_MODE) {
            return;
        } else if (isAllowConcurrentOperations()) {
            internalUpdate(filePath);
        } else {
            synchronized (svnLock) {
                internalUpdate(filePath);
            }
        }
    }

    /**
     * Returns the revision the client updated to, but the public update(String) discards it.
     */
    private long internalUpdate(String filePath) throws ClientException {
        return svnClient.update(filePath, Revision.HEAD, JavaHLObjectFactory.unknownOrFiles(UPDATE_RECURSE), false, false,
                true);
    }

    public Status[] status(String filePath, boolean onServer) throws ClientException {
        // Offline, the caller's onServer flag is ignored and the query runs without svnLock, even
        // when concurrency is disabled.
        if (getMode() == OFFLINE_MODE) {
            return this.internalStatus(filePath, SINGLE_STATUS_ON_SERVER);
        } else if (isAllowConcurrentOperations()) {
            return this.internalStatus(filePath, onServer);
        } else {
            synchronized (svnLock) {
                return this.internalStatus(filePath, onServer);
            }
        }
    }

    private Status[] internalStatus(String filePath, boolean onServer) throws ClientException {
        return svnClient.status(filePath, STATUS_RECURSE, onServer, STATUS_FOR_UNCHANGED);
    }

    /**
     * Unlike the two-argument overload, this has no mode check and always queries the working copy
     * only.
     */
    public Status singleStatus(String filePath) throws ClientException {
        if (isAllowConcurrentOperations()) {
            return this.internalSingleStatus(filePath);
        } else {
            synchronized (svnLock) {
                return this.internalSingleStatus(filePath);
            }
        }
    }

    private Status internalSingleStatus(String filePath) throws ClientException {
        return svnClient.singleStatus(filePath, SINGLE_STATUS_ON_SERVER);
    }

    public Status singleStatus(String filePath, boolean onServer) throws ClientException {
        if (getMode() == OFFLINE_MODE) {
            return this.internalSingleStatus(filePath, SINGLE_STATUS_ON_SERVER);
        } else if (isAllowConcurrentOperations()) {
            return this.internalSingleStatus(filePath, onServer);
        } else {
            synchronized (svnLock) {
                return this.internalSingleStatus(filePath, onServer);
            }
        }
    }

    private Status internalSingleStatus(String filePath, boolean onServer) throws ClientException {
        return svnClient.singleStatus(filePath, onServer);
    }

    /**
     * Returns false for a null path, a null status, or any ClientException, so an unreadable path
     * looks the same as an unversioned one. It returns true only when the status reports the path
     * as managed.
     */
    public boolean isInSvn(String filePath) {

        try {
            if (filePath == null) {
                return false;
            }
            Status status = this.singleStatus(filePath);
            if (status == null) {
                return false;
            }
            return status.isManaged();
        } catch (ClientException e) {
            return false;
        }
    }

    public void cleanup(String filePath) throws ClientException {
        if (isAllowConcurrentOperations()) {
            internalCleanup(filePath);
        } else {
            synchronized (svnLock) {
                internalCleanup(filePath);
            }
        }
    }

    private void internalCleanup(String filePath) throws ClientException {
        svnClient.cleanup(filePath);
    }

    public Info info(String filePath) throws ClientException {
        // Returns null in offline mode. getFirstValidRootUrl turns that null into an
        // IllegalStateException.
        if (getMode() == OFFLINE_MODE) {
            return null;
        } else if (isAllowConcurrentOperations()) {
            return this.internalInfo(filePath);
        } else {
            synchronized (svnLock) {
                return this.internalInfo(filePath);
            }
        }
    }

    private Info internalInfo(String filePath) throws ClientException {
        return svnClient.info(filePath);
    }

    public void revert(String filePath) throws ClientException {
        if (isAllowConcurrentOperations()) {
            internalRevert(filePath);
        } else {
            synchronized (svnLock) {
                internalRevert(filePath);
            }
        }
    }

    private void internalRevert(String filePath) throws ClientException {
        svnClient.revert(filePath, REVERT_NOT_RECURSE);
    }

    public void revert(String filePath, boolean recursive) throws ClientException {
        if (isAllowConcurrentOperations()) {
            internalRevert(filePath, recursive);
        } else {
            synchronized (svnLock) {
                internalRevert(filePath, recursive);
            }
        }
    }

    private void internalRevert(String filePath, boolean recursive) throws ClientException {
        svnClient.revert(filePath, recursive);
    }

    public Info getFirstValidRootUrl(String location) throws ClientException, IllegalStateException {
        String url = location;
        while (true) {
            try {
                Info info = info(url);
                if (info != null) {
                    if (url == null || "".equals(url)) {
                        throw new IllegalStateException(CANNOT_FIND_ANY_VALID_URL);
                    }
                    return info;
                }
                throw new IllegalStateException(CANNOT_FIND_ANY_VALID_URL);
            } catch (ClientException be) {
                if (isAuthentificationException(be)) {
                    throw be;
                }
                // walk up to the parent url and retry
                int index = url.lastIndexOf('/');
                if (index < 0) {
                    throw new IllegalStateException(CANNOT_FIND_ANY_VALID_URL);
                }
                url = url.substring(0, index);
            }
        }
    }

    public boolean isAuthentificationException(ClientException be) {
        // Classifies by the lower-cased exception message: any message containing "authent"
        // counts, whatever the error code.
        return be.getMessage().toLowerCase().contains("authent");
    }

    public boolean isNeedCleanupException(ClientException be) {
        // Treats a message mentioning "cleanup" or "locked" as one that a working-copy cleanup may
        // clear.
        return (be.getMessage().toLowerCase().contains("cleanup") || be.getMessage().toLowerCase().contains("locked"));
    }

    public DirEntry[] list(String location) throws ClientException {
        if (isAllowConcurrentOperations()) {
            return internalList(location);
        } else {
            synchronized (svnLock) {
                return internalList(location);
            }
        }
    }

    private DirEntry[] internalList(String location) throws ClientException {
        // Lists only the immediate entries of location at HEAD, without recursion.
        return svnClient.list(location, Revision.HEAD, false);
    }

    public DirEntry[] list(String location, long revisionNum) throws ClientException {
        if (isAllowConcurrentOperations()) {
            return internalList(location, revisionNum);
        } else {
            synchronized (svnLock) {
                return internalList(location, revisionNum);
            }
        }

    }

    private DirEntry[] internalList(String location, long revisionNum) throws ClientException {
        // revisionNum goes straight to Revision.getInstance with no -1 to HEAD mapping here. The
        // one-argument list is the overload that reads HEAD.
        return svnClient.list(location, Revision.getInstance(revisionNum), false);
    }

    public byte[] fileContents(String location) throws ClientException {
        if (isAllowConcurrentOperations()) {
            return internalFileContents(location);
        } else {
            synchronized (svnLock) {
                return internalFileContents(location);
            }
        }
    }

    private byte[] internalFileContents(String location) throws ClientException {
        // Reads the file's bytes at HEAD straight from the client, with no mode check.
        return svnClient.fileContent(location, Revision.HEAD);
    }

    public byte[] fileContents(String location, long revisionNum) throws ClientException {
        if (isAllowConcurrentOperations()) {
            return internalFileContents(location, revisionNum);
        } else {
            synchronized (svnLock) {
                return internalFileContents(location, revisionNum);
            }
        }
    }

    private byte[] internalFileContents(String location, long revisionNum) throws ClientException {
        // As with list, the given number is used as an exact revision, with no -1 to HEAD mapping.
        return svnClient.fileContent(location, Revision.getInstance(revisionNum));
    }

    @Override
    public void dispose() {
        // The handler keeps its reference to the client after this call, so it should not be used
        // after dispose.
        SvnHandlerFactory.cleanSvnClient(svnClient);
    }

    /**
     * True only for entries never committed to the repository whose text status is modified or
     * replaced.
     */
    public static boolean isLocallyModified(Status status) {
        if (status.getReposLastCmtRevisionNumber() == -1
                && (status.getTextStatus() == StatusKind.modified || status.getTextStatus() == StatusKind.replaced)) {
            return true;
        }

        return false;
    }

    /**
     * The first call fixes the value. A later call with the same value is a harmless reassignment,
     * and one with a different value only logs a warning and leaves the flag unchanged.
     */
    public static void setAllowConcurrentOperations(boolean allowConcurrentOperations) {
        if (SvnHandler.allowConcurrentOperations != null
                && allowConcurrentOperations != SvnHandler.allowConcurrentOperations.booleanValue()) {
            // value can't be reset
            log.warn("Can't change the SvnHandler.allowConcurrentOperations to "
                    + allowConcurrentOperations
                    + " since the first set is final, SvnHandler.allowConcurrentOperations="
                    + SvnHandler.allowConcurrentOperations);
            return;
        }
        SvnHandler.allowConcurrentOperations = allowConcurrentOperations;
    }

    public static boolean isAllowConcurrentOperations() {
        // Until the flag is set, operations run without svnLock because the default allows
        // concurrency.
        if (allowConcurrentOperations == null) {
            // default
            return DEFAULT_ALLOW_CONCURRENCY;
        }
        return allowConcurrentOperations;
    }

    @Override
    public void createNewTag(Project project, String fromName, String newName) throws Exception {
        ProjectUrl url = ProjectUrlHelper.fromUrl(project.getEmfProject().getUrl());
        String source = url.getLocation() + "/" + fromName;
        String target = url.getLocation() + "/" + "tags" + "/" + newName;
        String msg = "Create tag from '" + fromName + "' to '" + newName + "'";

        copy(source, target, msg, -1);
    }

    public SVNClientInterface getSvnClient() {
        return svnClient;
    }
}
