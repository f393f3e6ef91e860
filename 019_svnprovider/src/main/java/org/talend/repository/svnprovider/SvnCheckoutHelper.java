/*
 * Keeps a local SVN checkout of one project branch in the system temp folder and reads repository
 * items from its .properties files. Callers build one helper per project and branch. The getItems
 * family takes a per-path lock, can refresh the checkout through prepareWorkingDirectory, and then
 * either scans the requested subfolder and loads each properties file with EMF or reuses a cached
 * list. Static state is shared by all helpers: the path lock, the map of last prepared revisions
 * per working directory, and an item-list cache keyed by folder and filter. Before any update or
 * checkout, server reachability is checked on a separate thread with a timeout.
 */
package org.talend.repository.svnprovider;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ExtensibleURIConverterImpl;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.talend.commons.exception.SystemException;
import org.talend.commons.utils.threading.Locker;
import org.talend.core.model.properties.BusinessProcessItem;
import org.talend.core.model.properties.FileItem;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.Project;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.repository.localprovider.model.ResourcesFactoryInitializer;
import org.talend.repository.remoteprovider.ProjectUrl;
import org.talend.repository.svnprovider.i18n.Messages;
import org.talend.utils.cache.SimpleCache;
import org.talend.utils.io.FilesUtils;
import org.tigris.subversion.javahl.ClientException;
import org.tigris.subversion.javahl.Info;

public class SvnCheckoutHelper {

    /**
     * Folder names, relative to the working directory, that getProcessItems scans; each is paired
     * with a filter that accepts only paths containing the same name between separators.
     */
    public static final String PROCESS = "process"; //$NON-NLS-1$

    public static final String PROCESS_MR = "process_mr"; //$NON-NLS-1$

    public static final String PROCESS_STORM = "process_storm"; //$NON-NLS-1$

    /**
     * Path fragments set by prepareNonDiItems in the constructor; any properties file whose
     * absolute path contains one of them is dropped by isFileValidating.
     */
    private String[] NON_DI_ITEMS = null;

    private static Logger log = Logger.getLogger(SvnCheckoutHelper.class);

    /**
     * Poll interval in milliseconds used by handleRunnable while waiting for the server check
     * thread.
     */
    private static final int SLEEP_INT = 100;

    /**
     * Default wait in seconds, used both for the path lock and for the server check.
     */
    private static final int DEFAULT_TIMEOUT_ACCESS = 30;

    private static final int DEFAULT_ITEM_LISTS_CACHE_SIZE = 3;

    private int timeout;

    private int itemListsCachesSize;

    private static final String PREFIX = "Talend_Administrator_Checkout_"; //$NON-NLS-1$

    private static final String DOT_PROPERTIES = ".properties"; //$NON-NLS-1$

    /**
     * Parent folder of a throwaway temp file, set once in the static block; every working
     * directory is built under it.
     */
    private static String tempPath;

    /**
     * Directory names skipped during the scan, but only when they sit directly beside a
     * talend.project file.
     */
    private static Set<String> omitSvnDirectories = new HashSet<String>();

    /**
     * Per-path lock keyed by the root working directory; it is static so every helper for the same
     * project and branch waits on the same entry.
     */
    private static final Locker destinationPathLocker = new Locker(false);

    /**
     * Last changed revision seen on the server when each working directory was last prepared; a
     * missing entry makes the next prepare run the full update or checkout check.
     */
    private static final Map<String, Long> pathToLastRevision = Collections
            .synchronizedMap(new HashMap<String, Long>());

    /**
     * Cache key: two keys match when both the scanned folder and the filter are equal; the filters
     * are static final instances, so the same folder and filter give equal keys across helpers.
     */
    class KeyItemsCache {

        private String path;

        private FileFilter fileFilter;

        public KeyItemsCache(String path, FileFilter fileFilter) {
            this.path = path;
            this.fileFilter = fileFilter;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((fileFilter == null) ? 0 : fileFilter.hashCode());
            result = prime * result + ((path == null) ? 0 : path.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            KeyItemsCache other = (KeyItemsCache) obj;
            if (fileFilter == null) {
                if (other.fileFilter != null)
                    return false;
            } else if (!fileFilter.equals(other.fileFilter))
                return false;
            if (path == null) {
                if (other.path != null)
                    return false;
            } else if (!path.equals(other.path))
                return false;
            return true;
        }

        @Override
        public String toString() {
            return "KeyItemsCache [fileFilter=" + fileFilter + ", path=" + path + "]"; //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }

    }

    /**
     * Cache value that pairs a loaded item list with the working directory revision recorded when
     * the list was built, so getItems can tell whether the list is stale.
     */
    class ValueItemsCache {

        private List<Item> items;

        private Long revision;

        public ValueItemsCache(List<Item> items, Long revision) {
            this.items = items;
            this.revision = revision;
        }

        public List<Item> getItems() {
            return items;
        }

        public Long getRevision() {
            return this.revision;
        }

    }

    /**
     * Shared by loadItem and getTalendProject; both load into it only while synchronized on it.
     */
    private ResourceSetImpl resourceSet = new ResourceSetImpl();

    private String workingDirectoryPath;

    private final ProjectUrl projectUrl;

    private final Project project;

    /**
     * Static, so all helpers share one cache; it is created lazily by getItemsCache and dropped by
     * clean.
     */
    private static SimpleCache<KeyItemsCache, ValueItemsCache> itemsCache;

    /**
     * Monitor guarding reads, writes and the reset of itemsCache.
     */
    private static final Object[] lockForCache = new Object[0];

    /**
     * Optional name inserted into checkout folder names so that web applications on one host use
     * separate folders; an empty value means nothing is inserted.
     */
    private static String webAppName = ""; //$NON-NLS-1$

    /**
     * Delegates with the default timeout of 30 seconds.
     */
    public SvnCheckoutHelper(Project project, ProjectUrl projectUrl, String branch) {
        this(project, projectUrl, branch, DEFAULT_TIMEOUT_ACCESS);
    }

    public SvnCheckoutHelper(Project project, ProjectUrl projectUrl, String branch, int timeout) {

        this.project = project;

        // A null branch falls back to trunk; the warning carries a new exception so the log shows
        // the calling stack.
        if (branch == null) {
            branch = "trunk"; //$NON-NLS-1$
            log.warn("branch parameter shouldn't be null:", new Exception()); //$NON-NLS-1$
        }

        // The stored URL points at the branch itself: a location L with branch trunk becomes
        // L/trunk, and credentials and settings are copied unchanged.
        String branchLocation = projectUrl.getLocation() + "/" + branch; //$NON-NLS-1$

        this.projectUrl = new ProjectUrl(projectUrl.getStorage(), projectUrl.getLogin(), projectUrl.getPasswd(),
                branchLocation, projectUrl.getSettings());

        this.timeout = timeout;
        this.itemListsCachesSize = DEFAULT_ITEM_LISTS_CACHE_SIZE;
        // Builds the project-level folder first; the branch is appended just below, so for label
        // DEMO, no web app name and branch trunk the working directory is
        // tempPath/Talend_Administrator_Checkout_DEMO/trunk.
        setWorkingDirectoryPathWithWebAppName(getWebAppName(), project.getTechnicalLabel());
        // Receives the raw branch string; tags and branches paths are rewritten with the platform
        // separator inside prepareNonDiItems.
        prepareNonDiItems(project.getTechnicalLabel(), branch);

        String workingDirectoryPath = this.workingDirectoryPath;
        this.workingDirectoryPath = workingDirectoryPath + File.separator + branch;

        // Converter that keeps EMF from opening http URIs for models missing from the package
        // registry: such loads get a null stream and a log line (with the full stack only at debug
        // level), while every other URI goes through the default converter.
        ExtensibleURIConverterImpl extensibleURIConverterImpl = new ExtensibleURIConverterImpl() {

            @Override
            public InputStream createInputStream(org.eclipse.emf.common.util.URI uri, Map<?, ?> options)
                    throws IOException {
                InputStream inputStream = null;

                EPackage ePackage = resourceSet.getPackageRegistry().getEPackage(uri.toString());

                final boolean isHttpScheme = "http".equals(uri.scheme()); //$NON-NLS-1$

                if (ePackage == null && isHttpScheme) {
                    // Return null rather than access an http uri

                    if (isHttpScheme) {
                        RuntimeException runtimeException = new RuntimeException(
                                "EMF model can't be found, unexpected access to http URI: '" + uri.toString() + "'");
                        if (log.isDebugEnabled()) {
                            log.debug(runtimeException.getMessage(), runtimeException);
                        } else {
                            log.warn(runtimeException.getMessage());
                        }
                    }
                    inputStream = null;
                } else {
                    inputStream = super.createInputStream(uri, options);
                }
                return inputStream;
            }
        };

        // Installed once per helper, so every resource loaded through resourceSet uses this
        // converter.
        resourceSet.setURIConverter(extensibleURIConverterImpl);

    }

    /**
     * Builds the fragments rejected by isFileValidating; for branch trunk on Unix and label DEMO
     * they are /trunk/MDM/, /trunk/TDQ_Data Profiling/, /trunk/TDQ_Libraries/ and
     * /trunk/BonitaRepo_DEMO/.
     */
    private void prepareNonDiItems(String projectTechnicalLabel, String branch) {
        String tags = "tags";
        String branches = "branches";
        String[] nonDiItems = { "MDM", "TDQ_Data Profiling", "TDQ_Libraries" };
        final List<String> nonDiItemList = new ArrayList<>(nonDiItems.length + 1);
        // A branch such as branches/dev keeps its first two segments joined by File.separator, so
        // on Windows the fragments match absolute paths written with backslashes.
        if (branch.startsWith(tags) || branch.startsWith(branches)) {
            String[] tmp = branch.split("/");
            branch = tmp[0] + File.separator + tmp[1];
        }
        String item = "";
        for (String nonDiItem : nonDiItems) {
            item = File.separator + branch + File.separator + nonDiItem + File.separator;
            nonDiItemList.add(item);
        }

        String bonita = "BonitaRepo";
        item = File.separator + branch + File.separator + bonita + "_" + projectTechnicalLabel + File.separator;
        nonDiItemList.add(item);

        NON_DI_ITEMS = nonDiItemList.toArray(new String[0]);
    }

    public String getWorkingDirectoryPath() {
        return workingDirectoryPath;
    }

    /**
     * Same naming as setWorkingDirectoryPathWithWebAppName, but static and without the branch
     * suffix, so it returns the folder that holds all branches of a project.
     */
    public static String buildCheckOutPath(String technicalLabel) {
        if (webAppName != null && !"".equals(webAppName)) {
            return tempPath + File.separator + PREFIX + webAppName + "_" + technicalLabel;//$NON-NLS-1$
        } else {
            return tempPath + File.separator + PREFIX + technicalLabel;//$NON-NLS-1$
        }
    }

    public static String getWebAppName() {
        return webAppName;
    }

    public static void setWebAppName(String webAppName) {
        SvnCheckoutHelper.webAppName = webAppName;
    }

    /**
     * Sets only the project-level folder; the constructor appends the branch afterwards.
     */
    private void setWorkingDirectoryPathWithWebAppName(String webAppName, String projectTechnicalLabel) {
        if (webAppName != null && !"".equals(webAppName)) {//$NON-NLS-1$
            workingDirectoryPath = tempPath + File.separator + PREFIX + webAppName + "_" + projectTechnicalLabel;//$NON-NLS-1$
        } else {
            workingDirectoryPath = tempPath + File.separator + PREFIX + projectTechnicalLabel;//$NON-NLS-1$
        }
    }

    /**
     * Runnable cannot throw checked exceptions, so run stores any failure from doRun, and
     * handleException rethrows it on the calling thread wrapped in a SystemException; result
     * carries the output of doRun back to the caller.
     */
    private static abstract class SvnRunnable implements Runnable {

        protected ProjectUrl projectUrl;

        protected SvnHandler svnHandler;

        protected Exception exception;

        protected Object result;

        public SvnRunnable(ProjectUrl projectUrl, SvnHandler svnHandler) {
            this.projectUrl = projectUrl;
            this.svnHandler = svnHandler;
        }

        @Override
        public void run() {
            try {
                doRun();
            } catch (Exception e) {
                exception = e;
            }
        }

        /**
         * Wraps even a SystemException thrown by doRun inside a new SystemException.
         */
        public void handleException() throws SystemException {
            if (exception != null) {
                throw new SystemException(exception);
            }
        }

        public abstract void doRun() throws SystemException;

        public Exception getException() {
            return this.exception;
        }

        public Object getResult() {
            return this.result;
        }

    }

    /**
     * Asks the server for info on the branch URL; prepareWorkingDirectoryCmdSuite reads the last
     * changed revision from the returned Info.
     */
    private static class TestServerRunnable extends SvnRunnable {

        public TestServerRunnable(ProjectUrl projectUrl, SvnHandler svnHandler) {
            super(projectUrl, svnHandler);
        }

        @Override
        public void doRun() throws SystemException {
            try {
                result = svnHandler.info(projectUrl.getLocation());
            } catch (ClientException e) {
                throw new SystemException(
                        "Cannot reach svn server for  " + projectUrl.getLocation() + " caused by: " + e.getMessage(), //$NON-NLS-1$ //$NON-NLS-2$
                        e);
            }
        }
    }

    /**
     * Takes the root path lock itself; use this form when no caller already holds that lock.
     */
    public void prepareWorkingDirectory() throws SystemException, InterruptedException {
        prepareWorkingDirectory(true);

    }

    /**
     * Returns true only when an update or checkout ran and the revision map was updated; it
     * returns false when the recorded revision is current or the suite failed. Passing false for
     * lockRootPath is meant for callers such as getItems that already hold the lock on this path.
     */
    public boolean prepareWorkingDirectory(boolean lockRootPath) throws SystemException, InterruptedException {
        log.debug("Call on prepareWorkingDirectory for: '" + projectUrl.toString() + "'");//$NON-NLS-1$ //$NON-NLS-2$

        assert projectUrl.useSvn();
        long time1 = 0;
        boolean waitInterrupted = false;
        final String rootWorkingDirectoryPath = getWorkingDirectoryPath();
        try {
            if (lockRootPath) {
                final boolean locked = destinationPathLocker.isLocked(rootWorkingDirectoryPath);
                if (locked) {
                    log.debug("prepareWorkingDirectory already locked for: " + projectUrl.toString() + " '" //$NON-NLS-1$ //$NON-NLS-2$
                            + rootWorkingDirectoryPath + "', waiting unlocked...");//$NON-NLS-1$
                }
                // Waits at most timeout seconds for the path lock; an InterruptedException from
                // the wait ends up in the catch below.
                destinationPathLocker.waitForLock(rootWorkingDirectoryPath, timeout * 1000L, "destinationPathLocker"); //$NON-NLS-1$
            }

            time1 = System.currentTimeMillis();
            log.debug("Processing prepareWorkingDirectory for: '" + projectUrl.toString() + "' ...");//$NON-NLS-1$ //$NON-NLS-2$
            // When SvnHandler disallows concurrent operations, the suite also runs under the
            // global svnLock, so only one helper at a time talks to SVN.
            if (SvnHandler.isAllowConcurrentOperations()) {
                return prepareWorkingDirectoryCmdSuite(rootWorkingDirectoryPath);
            } else {
                synchronized (SvnHandler.svnLock) {
                    return prepareWorkingDirectoryCmdSuite(rootWorkingDirectoryPath);
                }
            }
        } catch (InterruptedException e) {
            // Marks that the lock was never acquired, so the finally block skips the unlock.
            waitInterrupted = true;
            log.warn("Timeout when waiting unlocked SVN path '" + rootWorkingDirectoryPath + "': "//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    + (e.getMessage() != null ? e.getMessage() : ""), e); //$NON-NLS-1$
            throw e;
        } finally {
            if (!waitInterrupted) {
                long time2 = System.currentTimeMillis();
                log.debug(
                        "Process prepareWorkingDirectory ended in " + (time2 - time1) / 1000L + " seconds for: '" + projectUrl.toString() + "'");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

                if (lockRootPath) {
                    destinationPathLocker.unlock(rootWorkingDirectoryPath);
                }
            }
        }
    }

    /**
     * Compares the server's last changed revision with the one recorded for this path. Example:
     * with 120 recorded and 125 on the server, the update runs and 125 is recorded; with 125 on
     * both sides it returns false without touching the folder. Any exception is logged and turned
     * into false, and the handler is disposed in every case.
     */
    private boolean prepareWorkingDirectoryCmdSuite(String destinationPath) throws SystemException {
        SvnHandler svnHandler = null;
        try {
            svnHandler = SvnHandlerFactory.getSvnHandler(project);
            Info svnInfo = testServerRunnable(svnHandler);

            // Uses the last changed revision of the branch URL, so commits outside the branch
            // don't trigger a refresh.
            long lastChangedRevision = svnInfo.getLastChangedRevision();
            Long localRevision = getLocalRevisionAtLastUpdate(destinationPath);
            if (localRevision == null || (localRevision != null && lastChangedRevision > localRevision)) {
                prepareWorkingDirectoryUnit(destinationPath, svnHandler);
                // Recorded only after prepareWorkingDirectoryUnit returns normally, so a failed
                // attempt keeps the old entry and the next call tries again.
                pathToLastRevision.put(destinationPath, lastChangedRevision);
            } else {
                return false;
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return false;
        } finally {
            if (svnHandler != null) {
                try {
                    svnHandler.dispose();
                } catch (Throwable e) {
                    log.warn(e.getMessage(), e);
                }
            }
        }
        return true;
    }

    /**
     * Runs the info call on its own thread bounded by timeout, so an unreachable server surfaces
     * as a SystemException instead of blocking the caller.
     */
    private Info testServerRunnable(SvnHandler svnHandler) throws SystemException {
        SvnRunnable target = new TestServerRunnable(projectUrl, svnHandler);
        String errorMessage = "Timeout reached while trying to reach svn server for " + projectUrl.getLocation();//$NON-NLS-1$

        handleRunnable(timeout, target, errorMessage);
        return (Info) target.getResult();
    }

    /**
     * Brings the folder up to date in up to three steps. First it deletes the folder when it isn't
     * a working copy of this URL. Next it updates the folder when its revision differs from the
     * server's, deleting it if that update fails. Finally it checks out anew whenever the folder
     * is missing.
     */
    private void prepareWorkingDirectoryUnit(String destinationPath, SvnHandler svnHandler) throws SystemException {
        File destinationFile = new File(destinationPath);
        try {
            if (destinationFile.exists()) {
                Info info = null;
                try {
                    // An info failure leaves info null, which is handled like a URL mismatch.
                    info = svnHandler.info(destinationPath);
                } catch (Exception e) {
                    //
                }
                // if url is different, I cancel file, either directory will not be updated
                if ((info == null || !info.getUrl().equals(projectUrl.getLocation()))
                        && !removeFolder(destinationFile)) {
                    throw new SystemException("Unable to delete old checkout for project in" + destinationPath);//$NON-NLS-1$
                }
            }

            if (destinationFile.exists()) {
                Info localInfo = svnHandler.info(destinationPath);
                Info remoteInfo = svnHandler.info(projectUrl.getLocation());
                // Working copy and server revisions are compared directly; equal values skip the
                // update.
                if (localInfo.getRevision() != remoteInfo.getRevision()) {
                    // if the update fails, I cancel file, either directory will not be updated
                    try {
                        new SvnEclipseHandler(svnHandler).update(destinationPath);
                    } catch (Exception e) {
                        if (!removeFolder(destinationFile)) {
                            throw new SystemException(
                                    "Unable to delete old checkout for project in" + destinationPath);//$NON-NLS-1$
                        }

                    }
                }
            }

            if (!destinationFile.exists()) {
                // Reached on first use or after one of the deletions above.
                svnHandler.checkOut(projectUrl.getLocation(), -1, destinationPath);
            }
        } catch (ClientException e) {
            throw new SystemException(
                    "Cannot prepare the working directory '" + destinationPath + "' caused by: " + e.getMessage(), e);//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
    }

    /**
     * Polls every SLEEP_INT milliseconds instead of joining the thread; with the default 30
     * seconds the limit is 30000 ms, about 300 polls. On timeout the worker is interrupted and
     * errorMessage is thrown; otherwise any exception captured by the worker is rethrown here.
     */
    private static void handleRunnable(int timeoutSeconds, SvnRunnable target, String errorMessage)
            throws SystemException {
        int timeoutMs = timeoutSeconds * 1000;

        Thread thread = new Thread(target);

        thread.start();

        long time1 = System.currentTimeMillis();

        boolean timeoutReached = false;
        // general implementation here, if we only waited for the thread's end, we could do "thread.join(timeout)"
        while (thread.isAlive() && !timeoutReached) {
            try {// sleep first because of the 1st condition
                Thread.sleep(SLEEP_INT);
            } catch (InterruptedException e) {
                // If the waiting thread is interrupted, the worker is interrupted too before the
                // failure is reported.
                thread.interrupt();
                throw new SystemException(e);
            }
            timeoutReached = System.currentTimeMillis() - time1 > timeoutMs;
        }

        if (timeoutReached) {
            thread.interrupt();
            throw new SystemException(errorMessage);
        }

        target.handleException();
    }

    /**
     * remove path from pathToLastRevision's key who contain parameters
     * 
     * @param destinationPath
     */
    public static void removeFromPathLastRevisionCache(String destinationPath) {
        // Iterating over the key set of a synchronizedMap requires the map's own lock. Matching is
        // by substring, so passing a project folder removes the entries of all its branch working
        // directories.
        synchronized (pathToLastRevision) {
            Iterator<String> iterator = pathToLastRevision.keySet().iterator();
            while (iterator.hasNext()) {
                String s = iterator.next();
                if (s.contains(destinationPath)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Deletes the folder and its content recursively.
     * 
     * @param dir
     */
    public static boolean removeFolder(File dir) {
        // Deletes depth first. Failures on files inside are ignored, and the return value only
        // tells whether dir itself was removed, which fails if anything is left in it.
        for (File f : dir.listFiles()) {
            if (f.isDirectory()) {
                removeFolder(f);
            } else {
                f.delete();
            }
        }
        return dir.delete();
    }

    /**
     * Loads every item under the working directory, refreshing the checkout first and applying no
     * filter.
     */
    public List<Item> getItems() throws SystemException {
        return getItems(getWorkingDirectoryPath());
    }

    public List<ProcessItem> getProcessItems(boolean withDeleted) throws SystemException {
        return getProcessItems(withDeleted, true);
    }

    /**
     * Merges the process, process_mr and process_storm folders, each with its own filter and cache
     * entry. Null lists from getItems are skipped, so the result may be empty but is never null.
     * Throws if any loaded item is not a ProcessItem; deleted items are kept only when withDeleted
     * is true.
     */
    public List<ProcessItem> getProcessItems(boolean withDeleted, boolean updateTempSvnData) throws SystemException {
        final String workingDirectoryPath = getWorkingDirectoryPath();
        String startFromPath = null;
        List<Item> items = new ArrayList<Item>();
        startFromPath = workingDirectoryPath + File.separator + PROCESS;
        List<Item> itemsProcess = getItems(startFromPath, updateTempSvnData, processFilter);
        if (itemsProcess != null) {
            items.addAll(itemsProcess);
        }
        startFromPath = workingDirectoryPath + File.separator + PROCESS_MR;
        List<Item> itemsProcessmapReduce = getItems(startFromPath, updateTempSvnData, processMapReduceFilter);
        if (itemsProcessmapReduce != null) {
            items.addAll(itemsProcessmapReduce);
        }
        startFromPath = workingDirectoryPath + File.separator + PROCESS_STORM;
        List<Item> itemsProcessStorm = getItems(startFromPath, updateTempSvnData, processStormFilter);
        if (itemsProcessStorm != null) {
            items.addAll(itemsProcessStorm);
        }
        List<ProcessItem> processItems = new ArrayList<ProcessItem>();

        for (Item item : items) {
            if (!(item instanceof ProcessItem)) {
                throw new SystemException(
                        "file " + item.eResource().getURI().path() + " should be a processItem"); //$NON-NLS-1$ //$NON-NLS-2$
            }

            if (withDeleted || !item.getState().isDeleted()) {
                processItems.add((ProcessItem) item);
            }

        }

        return processItems;

    }

    /**
     * Accepts only paths that contain a folder named exactly process, so paths under process_mr or
     * process_storm fail this filter.
     */
    private static final FileFilter processFilter = new FileFilter() {

        @Override
        public boolean accept(File pathname) {
            String path = pathname.getPath();
            return path.contains(File.separator + "process" + File.separator);
        }
    };

    private static final FileFilter processMapReduceFilter = new FileFilter() {

        @Override
        public boolean accept(File pathname) {
            String path = pathname.getPath();
            return path.contains(File.separator + "process_mr" + File.separator);
        }
    };

    private static final FileFilter processStormFilter = new FileFilter() {

        @Override
        public boolean accept(File pathname) {
            String path = pathname.getPath();
            return path.contains(File.separator + "process_storm" + File.separator);
        }
    };

    public List<BusinessProcessItem> getBusinessModels(boolean withDeleted) throws SystemException {
        return getBusinessModels(withDeleted, true);
    }

    /**
     * Returns null when getItems returns null; otherwise it returns the business process items,
     * filtered for deletion the same way as getProcessItems.
     */
    public List<BusinessProcessItem> getBusinessModels(boolean withDeleted, boolean updateTempSvnData)
            throws SystemException {
        final String workingDirectoryPath = getWorkingDirectoryPath();
        final String processPath = workingDirectoryPath + File.separator + "businessProcess";
        final Collection<Item> items = getItems(processPath, updateTempSvnData, businessProcessFilter);
        List<BusinessProcessItem> businessProcessItem = new ArrayList<BusinessProcessItem>();
        if (items != null) {
            for (Item item : items) {
                if (!(item instanceof BusinessProcessItem)) {
                    throw new SystemException(Messages.getString(
                            "error.businessProcessItem", item.eResource().getURI().path())); //$NON-NLS-1$
                }
                if (withDeleted || !item.getState().isDeleted()) {
                    businessProcessItem.add((BusinessProcessItem) item);
                }
            }
            return businessProcessItem;
        }
        return null;

    }

    /**
     * path is appended directly after documentations, so it needs its own leading separator: /sub
     * gives workingDirectory/documentations/sub. The caller's filter also decides which subfolders
     * are entered, since doGetPropertiesFile applies it at every level.
     */
    public List<FileItem> getDocumentations(boolean withDeleted, boolean updateTempSvnData, String path,
            FileFilter filter) throws SystemException {
        final String workingDirectoryPath = getWorkingDirectoryPath();
        path = workingDirectoryPath + File.separator + "documentations" + path;
        final Collection<Item> items = getItems(path, updateTempSvnData, filter);
        List<FileItem> documentationItem = new ArrayList<FileItem>();
        if (items != null) {
            for (Item item : items) {
                if (!(item instanceof FileItem)) {
                    throw new SystemException(Messages.getString("error.DocumentationItem"));
                }
                if (withDeleted || !item.getState().isDeleted()) {
                    documentationItem.add((FileItem) item);
                }
            }
            return documentationItem;
        }
        return null;

    }

    private static final FileFilter businessProcessFilter = new FileFilter() {

        @Override
        public boolean accept(File pathname) {
            String path = pathname.getPath();
            return path.contains(File.separator + "businessProcess" + File.separator);
        }
    };

    /**
     * Like the process filters, the routes and services filters accept a path only when it
     * contains the folder name between separators.
     */
    private static final FileFilter routesFilter = new FileFilter() {

        @Override
        public boolean accept(File pathname) {
            String path = pathname.getPath();
            return path.contains(File.separator + "routes" + File.separator);
        }
    };

    private static final FileFilter servicesFilter = new FileFilter() {

        @Override
        public boolean accept(File pathname) {
            String path = pathname.getPath();
            return path.contains(File.separator + "services" + File.separator);
        }
    };

    /**
     * Route items must be ProcessItem instances; otherwise the null and deletion handling is the
     * same as in getBusinessModels.
     */
    public List<ProcessItem> getRoutesItems(boolean withDeleted, boolean updateTempSvnData) throws SystemException {
        final String workingDirectoryPath = getWorkingDirectoryPath();
        final String processPath = workingDirectoryPath + File.separator + "routes";
        final Collection<Item> items = getItems(processPath, updateTempSvnData, routesFilter);
        List<ProcessItem> processItems = new ArrayList<ProcessItem>();
        if (items != null) {
            for (Item item : items) {
                if (!(item instanceof ProcessItem)) {
                    throw new SystemException(
                            "file " + item.eResource().getURI().path() + " should be a processItem"); //$NON-NLS-1$ //$NON-NLS-2$
                }

                if (withDeleted || !item.getState().isDeleted()) {
                    processItems.add((ProcessItem) item);
                }

            }
            return processItems;
        }
        return null;

    }

    /**
     * No type check here: every item under services is returned, filtered only for deletion.
     */
    public List<Item> getServicesItems(boolean withDeleted, boolean updateTempSvnData) throws SystemException {
        final String workingDirectoryPath = getWorkingDirectoryPath();
        final String processPath = workingDirectoryPath + File.separator + "services";
        final Collection<Item> items = getItems(processPath, updateTempSvnData, servicesFilter);
        List<Item> serviceItems = new ArrayList<Item>();
        if (items != null) {
            for (Item item : items) {
                if (withDeleted || !item.getState().isDeleted()) {
                    serviceItems.add(item);
                }
            }
            return serviceItems;
        }
        return null;

    }

    private List<Item> getItems(String path) throws SystemException {
        return getItems(path, true, null);
    }

    /**
     * Holds the root path lock for the whole call and can refresh the checkout under that lock. It
     * then chooses between the cached list for this folder and filter and a fresh scan. Returns an
     * unmodifiable list, or null when no revision has been recorded and nothing is cached, or when
     * the lock wait is interrupted.
     */
    private List<Item> getItems(String childWorkingDirectoryPath, boolean updateTempSvnData, FileFilter fileFilter)
            throws SystemException {
        long time1 = 0;
        boolean waitInterrupted = false;
        final String rootWorkingDirectoryPath = getWorkingDirectoryPath();
        try {

            final boolean locked = destinationPathLocker.isLocked(rootWorkingDirectoryPath);
            if (locked) {
                log.debug("Items loader already locked for: " + projectUrl.toString() + " '" + rootWorkingDirectoryPath //$NON-NLS-1$ //$NON-NLS-2$
                        + "', waiting unlocked...");//$NON-NLS-1$//$NON-NLS-2$
            }
            destinationPathLocker.waitForLock(rootWorkingDirectoryPath, timeout * 1000L,
                    "getItems.destinationPathLocker"); //$NON-NLS-1$

            time1 = System.currentTimeMillis();

            log.debug("Processing getItems() for: '" + projectUrl.toString() + "' ...");//$NON-NLS-1$ //$NON-NLS-2$
            boolean hasBeenRefreshed = false;

            if (updateTempSvnData) {
                boolean lockRootPath = false;
                // The lock is already held at this point, so the nested prepare is told not to
                // take it again.
                hasBeenRefreshed = prepareWorkingDirectory(lockRootPath);

            }

            // Null when the working directory hasn't been prepared successfully since start or
            // since clean; in that case no scan takes place.
            Long lastRevision = getLocalRevisionAtLastUpdate(rootWorkingDirectoryPath);

            KeyItemsCache keyItemsCache = new KeyItemsCache(childWorkingDirectoryPath, fileFilter);
            ValueItemsCache itemsFromCache = null;
            synchronized (lockForCache) {
                itemsFromCache = getItemsCache().get(keyItemsCache);
            }

            ValueItemsCache itemsValue = null;

            if (itemsFromCache != null) {
                Long revisionFromItemsCache = itemsFromCache.getRevision();
                // A cached list older than the recorded revision counts as refreshed: a list
                // cached at 118 with 125 recorded is rescanned and replaced by an entry with
                // revision 125.
                if (lastRevision != null && revisionFromItemsCache != null) {
                    if (lastRevision > revisionFromItemsCache) {
                        hasBeenRefreshed |= true;
                    }
                }
            }

            // let's also check if the item list is there
            if (lastRevision != null && (hasBeenRefreshed || itemsFromCache == null)) {
                // The scan runs only when a revision is known and the checkout was just refreshed,
                // the cached list is older, or nothing is cached yet. loadItem skips files that
                // fail to load, so the item list can be shorter than the file list.
                List<File> propertiesFile = getPropertiesFiles(childWorkingDirectoryPath, fileFilter);
                List<Item> items = new ArrayList<Item>();
                for (File file : propertiesFile) {
                    loadItem(file, items);
                }

                itemsValue = new ValueItemsCache(items, lastRevision);
                synchronized (lockForCache) {
                    getItemsCache().put(keyItemsCache, itemsValue);
                }
            } else {
                itemsValue = itemsFromCache;
            }

            // itemsFromCache is null here when lastRevision is null and nothing is cached.
            if (itemsValue == null) {
                return null;
            }

            // Wrapped so callers can't change the list shared through the cache.
            return Collections.unmodifiableList(itemsValue.getItems());
        } catch (InterruptedException e) {
            // The lock was never acquired, so the finally block leaves it alone, and the method
            // falls through to return null.
            waitInterrupted = true;
            log.warn("Timeout when waiting unlocked SVN path '" + rootWorkingDirectoryPath + "': "//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
                    + (e.getMessage() != null ? e.getMessage() : ""), e); //$NON-NLS-1$
        } finally {
            if (!waitInterrupted) {
                long time2 = System.currentTimeMillis();
                log.debug(
                        "Process getItems() in " + (time2 - time1) / 1000L + " seconds for: '" + projectUrl.toString() + "'");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                destinationPathLocker.unlock(rootWorkingDirectoryPath);
            }
        }
        return null;
    }

    /**
     * Reads the static map, so the result reflects any helper that prepared the same path.
     */
    public Long getLocalRevisionAtLastUpdate(String workingDirectoryPath) {
        return pathToLastRevision.get(workingDirectoryPath);
    }

    private List<File> getPropertiesFiles(String rootPath, FileFilter fileFilter) {
        List<File> result = new ArrayList<File>();
        doGetPropertiesFile(new File(rootPath), result, fileFilter);
        return result;
    }

    /**
     * Applies the filter to every listing, directories included, so a folder is entered only when
     * its path passes the filter. SVN metadata folders are skipped, as are names in
     * omitSvnDirectories whose parent holds talend.project. Only files ending in .properties that
     * pass isFileValidating are collected.
     */
    private void doGetPropertiesFile(File file, List<File> result, FileFilter fileFilter) {
        if (!file.exists()) {
            return;
        }
        File[] files = fileFilter == null ? file.listFiles() : file.listFiles(fileFilter);
        for (File childFile : files) {
            if (childFile.isDirectory()) {
                String absolutePath = childFile.getParentFile().getAbsolutePath();
                File talendProjectFile = new File(absolutePath + File.separator + "talend.project");
                boolean skipOmitedDir = omitSvnDirectories.contains(childFile.getName()) && talendProjectFile.exists();
                if (!skipOmitedDir) {
                    if (!FilesUtils.isSVNFolder(childFile)) {
                        doGetPropertiesFile(childFile, result, fileFilter);
                    }
                }
            } else {
                if (childFile.getName().endsWith(DOT_PROPERTIES) && isFileValidating(childFile)) {
                    result.add(childFile);
                }
            }
        }
    }

    /**
     * Rejects files located under one of the non-DI item folders.
     * 
     * @param file
     * @return
     */
    private boolean isFileValidating(File file) {
        // Plain substring match on the absolute path: a file under .../trunk/MDM/ contains
        // /trunk/MDM/ and is rejected.
        String absolutePath = file.getAbsolutePath();
        for (String item : NON_DI_ITEMS) {
            if (absolutePath.contains(item)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Loads the file as an EMF resource and takes the first Item in its contents. Items without a
     * property or without a property id are rejected. Any failure is logged, with the stack trace
     * only at debug level, and the file is skipped, so one bad file never aborts the scan.
     */
    private void loadItem(File propertiesFile, List<Item> items) {
        try {
            URI fileURI = URI.createFileURI(propertiesFile.getAbsolutePath());
            synchronized (resourceSet) {
                Resource propertiesResource = resourceSet.getResource(fileURI, true);
                Item objectByType = (Item) EcoreUtil.getObjectByType(propertiesResource.getContents(),
                        PropertiesPackage.eINSTANCE.getItem());
                if (objectByType.getProperty() == null) {
                    throw new RuntimeException("property instance has an illegal state, property is null");
                }
                if (objectByType.getProperty().getId() == null) {
                    throw new RuntimeException("property instance has an illegal state, property.getId() is null");
                }
                items.add(objectByType);
            }
        } catch (Throwable e) {
            String errorMessage = "Unable to load item from file '" + propertiesFile.getAbsolutePath() + "'" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    " (exception: " + e.getClass().getSimpleName() + "): " + e.getMessage(); //$NON-NLS-1$ //$NON-NLS-2$
            if (log.isDebugEnabled()) {
                log.debug(errorMessage, e);
            } else {
                log.warn(errorMessage);
            }
        }
    }

    /**
     * Changes the cache size only if called before getItemsCache first creates the shared cache.
     */
    public void setItemListsCachesSize(int itemListsCachesSize) {
        this.itemListsCachesSize = itemListsCachesSize;
    }

    /**
     * Creates the static cache lazily with this helper's itemListsCachesSize, and later helpers
     * reuse it regardless of their own setting. getItems calls this inside lockForCache.
     */
    public SimpleCache<KeyItemsCache, ValueItemsCache> getItemsCache() {
        if (itemsCache == null) {
            itemsCache = new SimpleCache<KeyItemsCache, ValueItemsCache>(Long.MAX_VALUE, itemListsCachesSize);
        }
        return itemsCache;
    }

    /**
     * Reads talend.project from the working directory root through the shared resource set; once
     * that resource is in the set, later calls get the already loaded resource back instead of
     * reading the file again.
     */
    public Project getTalendProject() {
        final String workingDirectoryPath = getWorkingDirectoryPath();
        String path = workingDirectoryPath + File.separator + "talend.project"; //$NON-NLS-1$

        URI uri = URI.createFileURI(path);
        Resource resource = null;
        synchronized (resourceSet) {
            resource = resourceSet.getResource(uri, true);
        }
        Project emfProject = (Project) EcoreUtil.getObjectByType(resource.getContents(),
                PropertiesPackage.eINSTANCE.getProject());
        return emfProject;
    }

    /**
     * Affects every helper: the shared cache is dropped and all recorded revisions are cleared, so
     * the next prepare repeats its update or checkout check and the next getItems rescans.
     */
    public void clean() {
        synchronized (lockForCache) {
            if (itemsCache != null) {
                itemsCache = null;
            }
        }
        pathToLastRevision.clear();
    }

    static {
        // Registers the resource factories before any helper loads files.
        ResourcesFactoryInitializer.initResourceFactories();
        File tempFile = null;
        try {
            // Finds the system temp folder as the parent of a fresh temp file, which is deleted
            // right away; if this fails, tempPath stays null and only a fatal log entry records
            // it.
            tempFile = File.createTempFile("Talend", null); //$NON-NLS-1$
            tempPath = tempFile.getParent();
            log.debug("Temp folder path='" + tempPath + "'"); //$NON-NLS-1$ //$NON-NLS-2$
            tempFile.delete();
        } catch (IOException e) {
            log.fatal("Cannot create temp folder '" + ((tempFile != null) ? tempFile.getAbsolutePath() : null) + //$NON-NLS-1$
                    "' to check out the project", e); //$NON-NLS-1$
        }
    }

}
