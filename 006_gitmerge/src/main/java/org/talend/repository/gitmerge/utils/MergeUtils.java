/*
 * Static helpers for the git merge flow, sharing no state but two lazily built XML factories and
 * two flags read once from system properties. They sort a conflicting file into a repository
 * object type or a known technical file, list the pom and context-link files that belong with an
 * item, and decide from conflict type and status whether an item's file ends up deleted. For JSON
 * content, convert2Xml renames keys into XML-safe element names and records each renaming in a
 * caller-supplied map; getJsonNode and equals take that same map to walk from a DOM node back to
 * the matching JSON value, so the map from convert2Xml must be passed to them. Other helpers load
 * DOM documents, build dotted or XPath-like node paths, find blobs in a git index by stage, and
 * wait on jobs or thread pools while keeping the SWT event loop running.
 */
package org.talend.repository.gitmerge.utils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Supplier;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.context.link.ContextLinkService;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.ContextItem;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.core.model.properties.User;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.model.IRepositoryFactory;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.gitmerge.automerge.info.IConflictInfo;
import org.talend.repository.gitmerge.automerge.node.IConflictNode;
import org.talend.repository.gitmerge.enums.ConflictStatus;
import org.talend.repository.gitmerge.enums.ConflictType;
import org.talend.repository.gitmerge.enums.ENodeConflictType;
import org.talend.repository.gitmerge.exceptions.MergeCancelException;
import org.talend.repository.gitmerge.exceptions.MergeException;
import org.talend.repository.gitmerge.i18n.Messages;
import org.talend.repository.gitmerge.items.AbstractCommitUIItem;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.AbstractConflictUIItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.talend.repository.gitmerge.items.ITalendConflictItem;
import org.talend.repository.gitmerge.services.IGitMergeUIService;
import org.talend.repository.remoteprovider.RemoteRepositoryFactory;
import org.talend.utils.security.StudioEncryption;
import org.talend.utils.xml.XmlUtils;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlunit.builder.Input;
import org.xmlunit.util.Convert;
import org.xmlunit.util.DocumentBuilderFactoryConfigurer;

import us.monoid.json.JSONArray;
import us.monoid.json.JSONException;
import us.monoid.json.JSONObject;
import us.monoid.json.JSONTokener;
import us.monoid.json.XML;

@SuppressWarnings("nls")
public class MergeUtils {

    private static final Logger LOGGER = Logger.getLogger(MergeUtils.class);

    /**
     * Boolean.getBoolean reads the system property once at class load and is true only when it
     * equals "true" ignoring case; it switches createResizeList and mergeResult to ArrayList.
     */
    private static boolean isMergeDebug = Boolean.getBoolean("talend.studio.git.autoMerge.debug");

    /**
     * Read once at class load and reported by enableAutoMergeLog(); any value other than "true"
     * (ignoring case) gives false.
     */
    private static Boolean enableAutoMergeLog = Boolean
            .valueOf(System.getProperty("talend.studio.git.autoMerge.enableLog", Boolean.FALSE.toString()));

    /**
     * Built on first use by getDocBuilderFactory through double-checked locking; volatile makes
     * sure a thread that sees a non-null value also sees the fully configured factory.
     */
    private static volatile DocumentBuilderFactory docBuilderFactory;

    private static final Object docBuilderFactoryLock = new Object();

    /**
     * Built on first use by getXPathFactory with the same double-checked locking as
     * docBuilderFactory.
     */
    private static volatile XPathFactory xpathFactory;

    private static final Object xpathFactoryLock = new Object();

    public static final String EMPTY = "";

    public static final String DIRRECTORY_SEPEARTOR = "/";

    /**
     * True only for a MODIFIED conflict where both nodes exist and the left value is a String
     * starting with "enc:" in any letter case, and both sides decrypt to the same text; so two
     * encrypted values that differ as stored text but hold the same password count as equal. Every
     * other case returns false, and any failure, including a right value that is not a String,
     * reaches the caller as a MergeException.
     */
    public static boolean isPasswordEquals(IConflictInfo conflictInfo, StudioEncryption studioEncryption) throws MergeException {
        try {
            if (ENodeConflictType.MODIFIED.equals(conflictInfo.getNodeConflictType())) {
                IConflictNode leftNode = conflictInfo.getLeftNode();
                IConflictNode rightNode = conflictInfo.getRightNode();
                if (leftNode == null || rightNode == null) {
                    return false;
                }
                Object leftValue = leftNode.getValue();
                if (leftValue instanceof String) {
                    if (((String) leftValue).toLowerCase().startsWith("enc:".toLowerCase())) {

                        String rightValue = (String) rightNode.getValue();

                        String leftPassword = studioEncryption.decrypt((String) leftValue);
                        String rightPassword = studioEncryption.decrypt(rightValue);
                        // A null decrypted left value gives false even if the right one is also
                        // null, so two values that both fail to decrypt never count as equal.
                        if (leftPassword == null) {
                            return false;
                        }
                        return leftPassword.equals(rightPassword);
                    }
                }
            }
        } catch (Throwable e) {
            if (e instanceof MergeException) {
                throw (MergeException) e;
            }
            throw new MergeException(e);
        }
        return false;
    }

    /**
     * Reloads the project from disk and swaps its EMF model into the given Project in place; when
     * that Project is the one in the repository context, the context user is also replaced by the
     * User object with the same login inside the reloaded resource, so the context keeps working
     * with the new model's objects.
     */
    public static void updateNewloadedProject(Project project, IProject eclipseProject) throws Exception {
        Project newLoadProject = readProject(eclipseProject);
        project.setEmfProject(newLoadProject.getEmfProject());
        // for current project
        ProxyRepositoryFactory instance = ProxyRepositoryFactory.getInstance();

        RepositoryContext repositoryContext = instance.getRepositoryContext();
        Project ctxProject = repositoryContext.getProject();
        // not the same
        if (!project.equals(ctxProject)) {
            return;
        }
        User theUser = null;
        User ctxUser = repositoryContext.getUser();
        String login = ctxUser.getLogin();
        Collection<User> users = EcoreUtil.getObjectsByType(ctxProject.getEmfProject().eResource().getContents(),
                PropertiesPackage.eINSTANCE.getUser());
        for (User user : users) {
            if (StringUtils.equals(user.getLogin(), login)) {
                theUser = user;
                break;
            }
        }
        // With no user of that login in the reloaded model, the context keeps its previous User
        // object.
        if (theUser != null) {
            repositoryContext.setUser(theUser);
        }
    }

    /**
     * A remote factory is unwrapped to its delegate before reading, so the project is read through
     * the delegate; returns the first project read, or null when none comes back.
     */
    public static Project readProject(IProject eclipseProject) throws Exception {
        Project[] projects = null;
        IRepositoryFactory repositoryFactory = ProxyRepositoryFactory.getInstance().getRepositoryFactoryFromProvider();
        if (repositoryFactory instanceof RemoteRepositoryFactory) {
            repositoryFactory = ((RemoteRepositoryFactory) repositoryFactory).getDelegateRepositoryFactory();
        }

        projects = repositoryFactory.readProject(true, false, new IProject[] { eclipseProject });

        if (projects != null && projects.length > 0) {
            return projects[0];
        }
        return null;
    }

    /**
     * Maps a conflict file of a GENERAL_FILE or PROJECT_SETTING item to a key naming a known
     * technical file, using the path with the project folder stripped. Any file under images/ maps
     * to the single key "images/"; an unknown path, another type, or a path outside the project
     * folder gives null, and any error is handed to ExceptionHandler and also gives null.
     */
    public static String matchTechnicalFile(AbstractConflictItem conflictItem, ConflictFile conflictFile) {
        try {
            ERepositoryObjectType repoType = conflictItem.getRepositoryObjectType();
            if (repoType == null) {
                return null;
            }
            if (!ERepositoryObjectType.GENERAL_FILE.equals(repoType)
                    && !ERepositoryObjectType.PROJECT_SETTING.equals(repoType)) {
                return null;
            }

            Project conflictProject = conflictItem.getProjectConflictManager().getConflictProject();

            // Null when the conflict path does not start with the project's technical label; none
            // of the comparisons below then match, so the method ends with null.
            String path = getConflictPathWithoutProject(conflictFile, conflictProject.getTechnicalLabel());

            if ("poms/pom.xml".equals(path)) {
                return "poms/pom.xml";
            }
            if (".settings/reference_projects.settings".equals(path)) {
                return ".settings/reference_projects.settings";
            }
            if ("poms/code/routines/pom.xml".equals(path)) {
                return "poms/code/routines/pom.xml";
            }
            if ("poms/code/beans/pom.xml".equals(path)) {
                return "poms/code/beans/pom.xml";
            }
            if (".settings/project.settings".equals(path)) {
                return ".settings/project.settings";
            }
            if ("talend.project".equals(path)) {
                return "talend.project";
            }
            if (path != null && path.startsWith("images/")) {
                return "images/";
            }
            if (".settings/component.index".equals(path)) {
                return ".settings/component.index";
            }
        } catch (Throwable e) {
            ExceptionHandler.process(e);
            return null;
        }

        return null;
    }

    /**
     * 
     * params are separated by , the default value if seperator is empty
     * 
     * @return list of param string
     */
    public static List<String> convertParameterStr2List(String params, String seperator) {
        // Blank input returns the shared immutable empty list, so callers must not add to the
        // result in that case.
        if (StringUtils.isBlank(params)) {
            return Collections.EMPTY_LIST;
        }

        if (StringUtils.isBlank(seperator)) {
            seperator = ",";
        }
        List<String> result = new LinkedList<>();
        // String.split takes a regular expression, so a separator such as "." or "|" matches as a
        // pattern, not literally. Example with the default ",": "a, b,,a " splits to "a", " b",
        // "", "a " and, after trimming, dropping empties and skipping repeats, gives [a, b].
        String[] splits = params.split(seperator);

        for (String split : splits) {
            split = split.trim();
            if (!split.isEmpty() && !result.contains(split)) {
                result.add(split);
            }
        }

        return result;
    }

    /**
     * Casts jsonObj to JSONObject, copies it into plain maps through Jackson so keys can be
     * renamed, then turns it back into a JSONObject and renders XML wrapped in a root element
     * named "root". The returned Object is a String; changedNameMap receives new-name to
     * original-name pairs for each renamed key, which getJsonNode and equals use later to find
     * their way back.
     */
    public static Object convert2Xml(Object jsonObj, Map<String, String> changedNameMap) throws Exception {
        if (jsonObj == null) {
            return null;
        }
        ObjectMapper objMapper = new ObjectMapper();

        Map<String, Object> jsonMap = objMapper.readerFor(Map.class).readValue(((JSONObject) jsonObj).toString());

        Set<Object> visited = new HashSet<>();
        validateMapKey(jsonMap, changedNameMap, visited);

        JSONTokener jt = new JSONTokener(objMapper.writeValueAsString(jsonMap));
        JSONObject json = new JSONObject(jt);
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(XML.toString(json, "root"));

        return strBuilder.toString();
    }

    @SuppressWarnings("unchecked")
    public static void validateMapKey(Map<String, Object> map, Map<String, String> changedMap, Set<Object> visited) {
        if (map == null) {
            return;
        }
        // visited is a HashSet, so membership goes by map equality and hash code, not identity; it
        // keeps a structure that refers back to itself from recursing forever.
        if (visited.contains(map)) {
            return;
        }
        visited.add(map);
        // Renames are first collected here and applied after the loop, because removing and adding
        // keys while forEach runs over the same map is not allowed.
        Map<String, String> newKeyMap = new LinkedHashMap<>();
        map.forEach((k, v) -> {
            if (k == null) {
                return;
            }
            StringBuilder newKeyBuilder = new StringBuilder();
            for (int i = 0; i < k.length(); i++) {
                char c = k.charAt(i);
                boolean validate = (('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z') || ('0' <= c && c <= '9') || (c == '_'));
                if (validate) {
                    newKeyBuilder.append(c);
                } else {
                    newKeyBuilder.append("_" + (0 + c) + "_");
                }
            }
            String newKey = newKeyBuilder.toString();
            if ("content".equals(newKey)) {
                newKey = "___content___";
            }
            if (!newKey.equals(k)) {
                newKeyMap.put(k, newKey);
                changedMap.put(newKey, k);
            }
        });
        newKeyMap.forEach((oldKey, newKey) -> {
            // A renamed key that already exists in the map would overwrite another entry, so it
            // fails instead; e.g. keys "a-b" and "a_45_b" side by side stop the conversion with a
            // RuntimeException.
            if (map.containsKey(newKey)) {
                throw new RuntimeException("Unhandled converting key case: oldKey[" + oldKey + "], newKey[" + newKey + "]");
            } else {
                Object value = map.remove(oldKey);
                map.put(newKey, value);
            }
        });
        // Runs after the renaming, so nested values are reached under their new keys; scalars and
        // nulls are left as they are.
        map.forEach((k, v) -> {
            if (v == null) {
                return;
            }
            if (v instanceof Collection) {
                validateListKey((Collection<Object>) v, changedMap, visited);
            } else if (v instanceof Map) {
                validateMapKey((Map<String, Object>) v, changedMap, visited);
            }
        });
    }

    @SuppressWarnings("unchecked")
    public static void validateListKey(Collection<Object> array, Map<String, String> changedMap, Set<Object> visited) {
        if (array == null || array.isEmpty()) {
            return;
        }
        if (visited.contains(array)) {
            return;
        }
        visited.add(array);
        array.forEach(obj -> {
            if (obj instanceof Collection) {
                validateListKey((Collection<Object>) obj, changedMap, visited);
            } else if (obj instanceof Map) {
                validateMapKey((Map<String, Object>) obj, changedMap, visited);
            }
        });
    }

    /**
     * Items of a code-jar type have a single pom.xml; every other type is answered by
     * getProcessPomNames.
     */
    public static Set<String> getPomNames(AbstractConflictItem conflictItem) {
        ERepositoryObjectType repositoryObjectType = conflictItem.getRepositoryObjectType();
        if (repositoryObjectType != null) {
            List<ERepositoryObjectType> allTypesOfCodesJar = ERepositoryObjectType.getAllTypesOfCodesJar();
            if (allTypesOfCodesJar.contains(repositoryObjectType)) {
                Set<String> pomNames = new LinkedHashSet<>();
                pomNames.add("pom.xml");
                return pomNames;
            }
        }
        return getProcessPomNames(conflictItem);
    }

    /**
     * Returns the pom file names kept next to a process-like item, in insertion order. Example: a
     * route or routelet gives pom.xml, pom-bundle.xml, pom-feature.xml, pom-microservice.xml; a
     * service gives pom.xml, pom-feature.xml, pom-control-bundle.xml; a type outside
     * getAllTypesOfProcess2, or no type, gives an immutable empty set.
     */
    public static Set<String> getProcessPomNames(AbstractConflictItem conflictItem) {
        ERepositoryObjectType repositoryObjectType = conflictItem.getRepositoryObjectType();
        if (repositoryObjectType == null) {
            return Collections.EMPTY_SET;
        }
        List<ERepositoryObjectType> typesSupportPom = ERepositoryObjectType.getAllTypesOfProcess2();
        if (!typesSupportPom.contains(repositoryObjectType)) {
            return Collections.EMPTY_SET;
        }
        Set<String> pomNames = new LinkedHashSet<>();
        pomNames.add("pom.xml");

        if (repositoryObjectType.equals(ERepositoryObjectType.PROCESS_ROUTE)
                || repositoryObjectType.equals(ERepositoryObjectType.PROCESS_ROUTELET)) {
            pomNames.add("pom-bundle.xml");
            pomNames.add("pom-feature.xml");
            pomNames.add("pom-microservice.xml");
        } else if (repositoryObjectType.equals(ERepositoryObjectType.SERVICES)) {
            pomNames.add("pom-feature.xml");
            pomNames.add("pom-control-bundle.xml");
        }
        return pomNames;
    }

    /**
     * Looks at one version of the item, picking the first non-null of the imported self version,
     * the others version and the self version. A ContextItem always supports links; any other Item
     * is asked of ContextLinkService; anything else, including no version at all, gives false.
     */
    public static boolean supportContextLink(IProgressMonitor monitor, AbstractConflictItem conflictItem) {
        Object object = null;
        if (conflictItem instanceof ITalendConflictItem) {
            object = ((ITalendConflictItem) conflictItem).getSelfVersionItemFromImport();
        }
        if (object == null) {
            object = conflictItem.getOthersVersionItem();
        }
        if (object == null) {
            object = conflictItem.getSelfVersionItem();
        }
        if (object instanceof ContextItem) {
            return true;
        }
        if (object instanceof Item) {
            return ContextLinkService.getInstance().isSupportContextLink((Item) object);
        }
        return false;
    }

    /**
     * Returns the link file path for the self and the others version of the item, each as
     * "<technical label>/.settings/links/" plus the name ContextLinkService gives for the property
     * id. When both versions share one property id the set holds a single path; when links are not
     * supported it is empty.
     */
    public static Set<String> getContextLinkPaths(IProgressMonitor monitor, AbstractConflictItem conflictItem) {
        Set<String> contextLinkFileSet = new HashSet<>();
        if (MergeUtils.supportContextLink(monitor, conflictItem)) {
            try {
                Object selfObj = null;
                if (conflictItem instanceof ITalendConflictItem) {
                    selfObj = ((ITalendConflictItem) conflictItem).getSelfVersionItemFromImport();
                }
                if (selfObj == null) {
                    selfObj = conflictItem.getSelfVersionItem();
                }
                String linksFolder = conflictItem.getProjectConflictManager().getConflictProject().getTechnicalLabel()
                        + "/.settings/links/";
                if (selfObj instanceof Item) {
                    Item selfItem = (Item) selfObj;
                    if (selfItem.getProperty() != null) {
                        contextLinkFileSet
                                .add(linksFolder + ContextLinkService.getLinkFileName(selfItem.getProperty().getId()));
                    }
                }
                Object otherObj = conflictItem.getOthersVersionItem();
                if (otherObj instanceof Item) {
                    Item otherItem = (Item) otherObj;
                    if (otherItem.getProperty() != null) {
                        contextLinkFileSet
                                .add(linksFolder + ContextLinkService.getLinkFileName(otherItem.getProperty().getId()));
                    }
                }
            } catch (Exception e1) {
                ExceptionHandler.process(e1);
            }
        }
        return contextLinkFileSet;
    }

    /**
     * Strips "<projectTechnicalName>/" from the front of the conflict path, matching letters in
     * any case, and returns null when the path lies outside it. Example: "MyProj/poms/pom.xml"
     * with "myproj" gives "poms/pom.xml".
     */
    public static String getConflictPathWithoutProject(ConflictFile conflictFile, String projectTechnicalName) {
        String conflictPath = conflictFile.getConflictPath();
        String projPrefix = projectTechnicalName + "/";
        if (conflictPath.toLowerCase().startsWith(projPrefix.toLowerCase())) {
            return conflictPath.substring(projPrefix.length());
        }
        return null;
    }

    /**
     * Creates an ArrayList in debug mode, a LinkedList otherwise.
     */
    public static <T> List<T> createResizeList(Class<T> clz) {
        if (isMergeDebug) {
            return new ArrayList<>();
        }
        return new LinkedList<>();
    }

    /**
     * Same as the four-argument form with checkExisting true, so no value already in the list is
     * added twice.
     */
    public static <K, V> void mergeResult(Map<K, List<V>> map, K id, List<V> infos) {
        mergeResult(map, id, infos, true);
    }

    /**
     * Appends infos to the list stored under id, creating the list on first use (ArrayList in
     * debug mode, LinkedList otherwise). With checkExisting each value is tested with contains
     * against the growing list, so repeats inside infos are dropped as well: [a, b] holding,
     * adding [b, c, c] gives [a, b, c]. Without it, all values are appended as they are. Null or
     * empty infos leave the map untouched, without even creating an entry.
     */
    public static <K, V> void mergeResult(Map<K, List<V>> map, K id, List<V> infos, boolean checkExisting) {
        if (infos == null || infos.isEmpty()) {
            return;
        }
        List<V> list = map.get(id);
        if (list == null) {
            if (isMergeDebug) {
                list = new ArrayList<>();
            } else {
                list = new LinkedList<>();
            }
            map.put(id, list);
        }
        if (checkExisting) {
            for (V info : infos) {
                if (!list.contains(info)) {
                    list.add(info);
                }
            }
        } else {
            list.addAll(infos);
        }
    }

    /**
     * Joins node names from the top of the tree down with "." by first recursing to the parent.
     * The Document node's own name "#document" is kept, so an element b under a under root yields
     * "#document.root.a.b". A node already in visited yields "", which stops a loop in a cyclic
     * parent chain.
     */
    public static String generatePath(Node node, Set<Node> visited) {
        if (node == null) {
            return "";
        }
        if (visited == null) {
            visited = new HashSet<>();
        }
        if (visited.contains(node)) {
            return "";
        }
        visited.add(node);
        String parentPath = generatePath(node.getParentNode(), visited);
        String path = node.getNodeName();
        if (StringUtils.isNotBlank(parentPath)) {
            path = parentPath + "." + path;
        }
        return path;
    }

    public static void copyJsonHierarchy(JSONObject jsonObj, Map<String, String> changedNameMap, Node parentDomNode,
            Node domNode) throws Exception {
        Stack<Node> stack = new Stack<>();
        stack.push(domNode);
        for (Node curNode = parentDomNode; curNode != null; curNode = curNode.getParentNode()) {
            stack.push(curNode);
        }
        // skip the two outermost ancestors (document and root element)
        stack.pop();
        stack.pop();

        Object curJsonNode = jsonObj;
        while (!stack.isEmpty()) {
            Node pop = stack.pop();
            String nodeName = pop.getNodeName();

            String originName = changedNameMap.get(nodeName);
            if (StringUtils.isBlank(originName)) {
                originName = nodeName;
            }

            Object tempObj = null;
            if (curJsonNode instanceof JSONObject) {
                tempObj = ((JSONObject) curJsonNode).opt(originName);
            } else if (curJsonNode instanceof JSONArray) {
                JSONArray arr = (JSONArray) curJsonNode;
                for (int i = 0; i < arr.length(); i++) {
                    Object obj = arr.get(i);
                    if (equals(obj, changedNameMap, pop)) {
                        tempObj = obj;
                        break;
                    }
                }
            }
            if (tempObj == null) {
                return;
            }

            if (tempObj instanceof JSONObject) {
                curJsonNode = tempObj;
            } else if (tempObj instanceof JSONArray) {
                throw new RuntimeException("No support case: " + curJsonNode);
            } else {
                break;
            }
        }
        return;
    }

    /**
     * Finds the JSON value matching domNode, whose parent is parentDomNode, in a document produced
     * by convert2Xml. Each DOM name on the way down is first mapped back to its original JSON key
     * through changedNameMap. In an object the key is looked up (and, with createIfNotExist, an
     * empty JSONObject is added when missing); in an array the element whose structure equals the
     * DOM node is chosen. Returns null when a step finds nothing, a JSONArray only as the last
     * step, and a scalar as soon as one is reached.
     */
    public static Object getJsonNode(JSONObject jsonObj, Map<String, String> changedNameMap, Node parentDomNode, Node domNode,
            boolean createIfNotExist) throws Exception {
        // The stack holds domNode at the bottom and, above it, each ancestor up to the Document,
        // so popping yields the path from the top down. Example: for c inside b inside a inside
        // root, the pops are Document, root, a, b, c.
        Stack<Node> stack = new Stack<>();
        stack.push(domNode);
        for (Node curNode = parentDomNode; curNode != null; curNode = curNode.getParentNode()) {
            stack.push(curNode);
        }
        // skip the two outermost ancestors (document and root element)
        stack.pop();
        stack.pop();

        Object curJsonNode = jsonObj;
        while (!stack.isEmpty()) {
            Node pop = stack.pop();
            String nodeName = pop.getNodeName();

            String originName = changedNameMap.get(nodeName);
            if (StringUtils.isBlank(originName)) {
                originName = nodeName;
            }

            Object tempObj = null;
            if (curJsonNode instanceof JSONObject) {
                tempObj = ((JSONObject) curJsonNode).opt(originName);
                if (tempObj == null && createIfNotExist) {
                    tempObj = new JSONObject();
                    ((JSONObject) curJsonNode).put(originName, tempObj);
                }
            } else if (curJsonNode instanceof JSONArray) {
                JSONArray arr = (JSONArray) curJsonNode;
                for (int i = 0; i < arr.length(); i++) {
                    Object obj = arr.get(i);
                    if (equals(obj, changedNameMap, pop)) {
                        tempObj = obj;
                        break;
                    }
                }
            }
            if (tempObj == null) {
                return null;
            }

            if (tempObj instanceof JSONObject) {
                curJsonNode = tempObj;
            } else if (tempObj instanceof JSONArray) {
                if (stack.isEmpty()) {
                    curJsonNode = tempObj; // get the array object and will handle in caller
                } else {
                    throw new RuntimeException("No support case: " + curJsonNode);
                }
            } else {
                curJsonNode = tempObj; // get the basic type value
                break;
            }
        }
        return curJsonNode;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static boolean equals(Object jsonNode, Map<String, String> changedNameMap, Node xmlNode) throws Exception {
        if (jsonNode == null && xmlNode == null) {
            return true;
        }
        if (jsonNode == null || xmlNode == null) {
            return false;
        }
        if (jsonNode instanceof JSONObject) {
            JSONObject jo = (JSONObject) jsonNode;
            Iterator<String> keys = jo.keys();
            Map<String, Object> jsonMap = new HashMap<>();
            Map<String, Node> xmlMap = new HashMap<>();
            keys.forEachRemaining(k -> {
                try {
                    jsonMap.put(k, jo.get(k));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            });
            NodeList childNodes = xmlNode.getChildNodes();
            for (int j = 0; j < childNodes.getLength(); j++) {
                Node item = childNodes.item(j);
                String nn = item.getNodeName();
                String on = changedNameMap.get(nn);
                if (StringUtils.isBlank(on)) {
                    on = nn;
                }
                xmlMap.put(on, item);
            }
            if (jsonMap.size() == xmlMap.size()) {
                Collection<String> jsonKeys = new HashSet<>(jsonMap.keySet());
                jsonKeys.removeAll(xmlMap.keySet());
                if (jsonKeys.isEmpty()) {
                    for (Map.Entry<String, Object> jsonEntry : jsonMap.entrySet()) {
                        if (!equals(jsonEntry.getValue(), changedNameMap, xmlMap.get(jsonEntry.getKey()))) {
                            return false;
                        }
                    }
                    return true;
                }
            }
        } else {
            throw new UnsupportedOperationException("Don't support this case yet");
        }
        return false;
    }

    /**
     * Load the given {@code file} as a DOM document.
     */
    public static Document loadDom(File file) throws MergeException {
        try {
            DocumentBuilderFactory factory = getDocBuilderFactory();
            return factory.newDocumentBuilder().parse(Convert.toInputSource(Input.from(file).build()));
        } catch (Throwable e) {
            if (e instanceof MergeException) {
                throw (MergeException) e;
            }
            throw new MergeException(e);
        }
    }

    /**
     * String form of loadDom: the text itself is parsed as XML, with the same factory and the same
     * wrapping of failures into MergeException.
     */
    public static Document loadDom(String xmlContent) throws MergeException {
        try {
            DocumentBuilderFactory factory = getDocBuilderFactory();
            return factory.newDocumentBuilder().parse(Convert.toInputSource(Input.from(xmlContent).build()));
        } catch (Throwable e) {
            if (e instanceof MergeException) {
                throw (MergeException) e;
            }
            throw new MergeException(e);
        }
    }

    /**
     * 
     * @param relativePath
     * @param isPathContainsProjectName true if the first segment of relativePath is the project name
     */
    public static ERepositoryObjectType getRepositoryObjectType(String relativePath, boolean isPathContainsProjectName) {
        ERepositoryObjectType[] repoObjectTypes = ERepositoryObjectType.values();
        IPath relativeIPath = new Path(relativePath);
        if (isPathContainsProjectName) {
            // Only the first segment is dropped, so "Proj/.settings/project.settings" with the
            // flag set is compared as ".settings/project.settings".
            relativeIPath = relativeIPath.removeFirstSegments(1);
        }
        if ("talend.project".equals(relativeIPath.toPortableString())
                || getSettingFileRelatedPath(null, "project.settings").equals(relativeIPath.toPortableString())) {
            return ERepositoryObjectType.PROJECT_SETTING;
        }

        if (getSettingFileRelatedPath(null, "relationship.index").equals(relativeIPath.toPortableString())) {
            return ERepositoryObjectType.RELATION_SHIP;
        }

        if (getSettingFileRelatedPath(null, "migration_task.index").equals(relativeIPath.toPortableString())) {
            return ERepositoryObjectType.MIGRATION_TASK;
        }
        List<ERepositoryObjectType> matchedTypes = new LinkedList<>();
        for (ERepositoryObjectType repoObjectType : repoObjectTypes) {
            if (repoObjectType == null) {
                continue;
            }
            String folder = repoObjectType.getFolder();
            if (folder == null || folder.isEmpty()) {
                continue;
            }
            if (new Path(folder).isPrefixOf(relativeIPath)) {
                matchedTypes.add(repoObjectType);
            }
        }

        ERepositoryObjectType findedRepositoryObjectType = null;
        if (!matchedTypes.isEmpty()) {
            int maxLength = 0;
            for (ERepositoryObjectType objType : matchedTypes) {
                int curLength = objType.getFolder().length();
                // Longest folder wins, so with folders "x" and "x/y" both prefixes of
                // "x/y/z.item", "x/y" is chosen; with "<=", a later type in values() order
                // replaces an earlier one of equal length.
                if (maxLength <= curLength) {
                    maxLength = curLength;
                    findedRepositoryObjectType = objType;
                }
            }
            return findedRepositoryObjectType;
        }
        findedRepositoryObjectType = ERepositoryObjectType.GENERAL_FILE;

        return findedRepositoryObjectType;
    }

    /**
     * Return true if the repository is deleted after current conflict.
     * 
     * @param conflictItem
     * @return
     * @throws Exception
     */
    @SuppressWarnings("deprecation")
    public static boolean isConflictItemDeleted(AbstractConflictItem conflictItem) throws Exception {
        ConflictType conflictType = conflictItem.getConflictType();
        ConflictStatus conflictStatus = conflictItem.getConflictStatus();
        // 1. for select a branch
        boolean isDeleted = false;
        switch (conflictType) {
        case ADDED_BY_US:
        case DELETED_BY_THEM:
            // in this case, the current branch have the item's file, but if selected remote branch will delete it
            // only check these 4 status
            switch (conflictStatus) {
            case CONFLICT:
            case MERGED:
            case KEEP_SELF_VERSION:
                isDeleted = false;
                break;
            case KEEP_OTHERS_VERSION:
                isDeleted = true;
                break;
            default:
                throw new Exception(Messages.getString("MergeUtils.unresolvedConflictStatus", conflictStatus));
            }
            break;
        case ADDED_BY_THEM:
        case DELETED_BY_US:
            // in this case, the current branch dose not have the item's file, but if selected remote branch will keep it
            switch (conflictStatus) {
            case CONFLICT:
            case MERGED:
            case KEEP_SELF_VERSION:
                isDeleted = true;
                break;
            case KEEP_OTHERS_VERSION:
                isDeleted = false;
                break;
            default:
                throw new Exception(Messages.getString("MergeUtils.unresolvedConflictStatus", conflictStatus));
            }
            break;
        case BOTH_ADDED:
        case BOTH_MODIFIED:
            // these two type should keep the item file, but not sure if the conflicting file will be merge manually
            isDeleted = false;
            break;
        case BOTH_DELETED:
            // any selection will delete the file
            isDeleted = true;
            break;
        default:
            throw new Exception(Messages.getString("MergeUtils.unresolvedConflictType", conflictType));
        }
        return isDeleted;
    }

    /**
     * User cancel, stop and throw exception
     * 
     * @param monitor
     * @throws MergeException
     */
    public static void checkCancel(IProgressMonitor monitor) throws MergeException {
        // isInterrupted does not clear the thread's interrupt flag, so once interrupted every
        // later check throws too; a null monitor relies on the interrupt flag alone.
        if ((monitor != null && monitor.isCanceled()) || Thread.currentThread().isInterrupted()) {
            throw new MergeCancelException(Messages.getString("MergeUtils.checkCancel.message"));
        }
    }

    /**
     * Loops until check returns true or the executor has no thread running a task, checking for
     * cancel on every pass. On a UI thread pending events are dispatched, and Display.sleep waits
     * for the next event or at most 500 ms. Other threads poll every 500 ms.
     */
    public static void waitingThreadPoolTasksFinish(IProgressMonitor monitor, ThreadPoolExecutor executor,
            Supplier<Boolean> check) throws Exception {
        // Empty task posted through timerExec: it only gives the event loop an event to wake on,
        // so display.sleep returns within 500 ms even when nothing else happens.
        final Runnable wakeUp = () -> {
        };
        while (!check.get()) {
            checkCancel(monitor);
            // getActiveCount counts threads running a task at that moment, so tasks still queued
            // but not started do not keep the wait alive.
            if (executor.getActiveCount() <= 0) {
                break;
            }
            if (Display.getCurrent() != null) {
                Display display = Display.getCurrent();
                if (!display.readAndDispatch()) {
                    display.timerExec(500, wakeUp);
                    display.sleep();
                }
            } else {
                Thread.sleep(500);
            }
        }
    }

    /**
     * Blocks until the job has a result. On the UI thread of a non-headless workbench it pumps SWT
     * events until getResult is no longer null, setting the wait cursor on every open shell on
     * each pass and clearing it once the job is done; in headless mode or off the UI thread it
     * uses job.join instead.
     */
    public static void waitingFinish(final Job job) throws Exception {
        Display display = null;
        if (!CommonsPlugin.isHeadless()) {
            display = Display.getCurrent();
        }
        if (display != null) {
            while (true) {
                IStatus status = job.getResult();
                if (status == null) {
                    try {
                        BusyIndicator.showBusy(display);
                        // Dispatching events here keeps the UI thread responsive while it waits;
                        // sleep returns when the next event arrives, and a failure in an event
                        // handler is handed to ExceptionHandler so the wait continues.
                        if (!display.readAndDispatch()) {
                            display.sleep();
                        }
                    } catch (Exception e) {
                        ExceptionHandler.process(e);
                    }
                } else {
                    break;
                }
            }
            BusyIndicator.hideBusy(display);
        } else {
            job.join();
        }
    }

    /**
     * Puts the system wait cursor on all shells of a display, or resets them with a null cursor;
     * disposed shells are skipped, since setting a cursor on them is not possible.
     */
    private static class BusyIndicator {

        public static void showBusy(Display display) {
            Cursor cursor = display.getSystemCursor(SWT.CURSOR_WAIT);
            Shell[] shells = display.getShells();
            for (Shell shell : shells) {
                setCursor(shell, cursor);
            }

        }

        public static void hideBusy(Display display) {
            Shell[] shells = display.getShells();
            for (Shell shell : shells) {
                setCursor(shell, null);
            }
        }

        private static void setCursor(Shell shell, Cursor cursor) {
            if (!shell.isDisposed()) {
                shell.setCursor(cursor);
            }
        }
    }

    /**
     * Returns null when no IGitMergeUIService is registered, so callers must check before use.
     */
    public static IGitMergeUIService getGitMergeUIService() {
        if (GlobalServiceRegister.getDefault().isServiceRegistered(IGitMergeUIService.class)) {
            return (IGitMergeUIService) GlobalServiceRegister.getDefault().getService(IGitMergeUIService.class);
        }
        return null;
    }

    /**
     * Builds a path under .settings with "/" separators, prefixed by the project name when one is
     * given: (null, "project.settings") gives ".settings/project.settings", ("P", "x") gives
     * "P/.settings/x".
     */
    public static String getSettingFileRelatedPath(String projectName, String configFileName) {
        StringBuffer sb = new StringBuffer();
        if(StringUtils.isNotEmpty(projectName)){
            sb.append(projectName).append(DIRRECTORY_SEPEARTOR);
        }
        sb.append(".settings").append(DIRRECTORY_SEPEARTOR).append(configFileName);
        return sb.toString();
    }

    /**
     * Returns the blob id stored in the git index for path at the given stage, or null when the
     * path or that stage is absent. Stage 0 is a merged entry, and during a conflict stages 1, 2
     * and 3 hold the base, ours and theirs versions; -1 takes whichever entry comes first.
     */
    public static ObjectId locateBlobObjectId(DirCache cache, String path, int stage) {
        int firstIndex = cache.findEntry(path);
        if (firstIndex < 0) {
            return null;
        }
        DirCacheEntry firstEntry = cache.getEntry(firstIndex);
        // -1 accepts any stage
        if (stage == -1 || firstEntry.getStage() == stage) {
            return firstEntry.getObjectId();
        }
        // Entries for one path are stored next to each other, so the scan runs from the first
        // entry for the path up to nextEntry, the index just after the last entry with that path.
        final int nextIndex = cache.nextEntry(firstIndex);
        for (int i = firstIndex; i < nextIndex; i++) {
            DirCacheEntry entry = cache.getEntry(i);
            if (entry.getStage() == stage) {
                return entry.getObjectId();
            }
        }
        return null;
    }

    /**
     * Collects parent and every node below it for which isItemNode is true, not only nodes without
     * children; the result is a HashSet, so it has no order and no repeats.
     */
    public static Collection<AbstractConflictUIItem> getAllConflictUIItemLeafNode(AbstractConflictUIItem uiItem) {
        return getAllConflictUIItemLeafNode(uiItem, new HashSet<>());
    }

    private static Collection<AbstractConflictUIItem> getAllConflictUIItemLeafNode(AbstractConflictUIItem parent,
            Set<AbstractConflictUIItem> visitedSet) {
        // A node met again through another parent or a cycle contributes nothing the second time,
        // so each node is visited once.
        if (visitedSet.contains(parent)) {
            return Collections.emptyList();
        }
        visitedSet.add(parent);
        Collection<AbstractConflictUIItem> uiItems = new HashSet<>();
        if (parent.isItemNode()) {
            uiItems.add(parent);
        }
        List<AbstractConflictUIItem> children = parent.getChildren();
        if (children != null) {
            children.stream().forEach(uiItem -> {
                uiItems.addAll(getAllConflictUIItemLeafNode(uiItem, visitedSet));
            });
        }
        return uiItems;
    }

    /**
     * Same collection as for conflict UI items, applied to the commit UI tree: every node whose
     * isItemNode is true, each visited once, returned as an unordered HashSet.
     */
    public static Collection<AbstractCommitUIItem> getAllCommitUIItemLeafNode(AbstractCommitUIItem uiItem) {
        return getAllCommitUIItemLeafNode(uiItem, new HashSet<>());
    }

    private static Collection<AbstractCommitUIItem> getAllCommitUIItemLeafNode(AbstractCommitUIItem parent,
            Set<AbstractCommitUIItem> visitedSet) {
        if (visitedSet.contains(parent)) {
            return Collections.emptyList();
        }
        visitedSet.add(parent);
        Collection<AbstractCommitUIItem> uiItems = new HashSet<>();
        if (parent.isItemNode()) {
            uiItems.add(parent);
        }
        Collection<AbstractCommitUIItem> children = parent.getChildren();
        if (children != null) {
            children.stream().forEach(uiItem -> {
                uiItems.addAll(getAllCommitUIItemLeafNode(uiItem, visitedSet));
            });
        }
        return uiItems;
    }

    public static boolean enableAutoMergeLog() {
        return enableAutoMergeLog;
    }

    public static String getFullXPath(Node n) {
        if (n == null) {
            return null;
        }

        Node parent = null;
        Stack<Node> hierarchy = new Stack<>();
        StringBuffer buffer = new StringBuffer();

        hierarchy.push(n);

        switch (n.getNodeType()) {
        case Node.ELEMENT_NODE:
            parent = n.getParentNode();
            break;
        case Node.ATTRIBUTE_NODE:
            parent = ((Attr) n).getOwnerElement();
            break;
        case Node.DOCUMENT_NODE:
            parent = n.getParentNode();
            break;
        default:
            throw new IllegalStateException("Unexpected Node type" + n.getNodeType());
        }

        while (parent != null && parent.getNodeType() != Node.DOCUMENT_NODE) {
            hierarchy.push(parent);
            parent = parent.getParentNode();
        }

        Object obj = null;
        // The stack pops the outermost element first, since ancestors were pushed after the node
        // itself.
        while (!hierarchy.isEmpty() && null != (obj = hierarchy.pop())) {
            Node node = (Node) obj;
            boolean handled = false;

            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element e = (Element) node;

                if (buffer.length() == 0) {
                    buffer.append(node.getNodeName());
                } else {
                    buffer.append("/");
                    buffer.append(node.getNodeName());

                    if (node.hasAttributes()) {
                        if (e.hasAttribute("id")) {
                            buffer.append("[@id=\'" + e.getAttribute("id") + "\']");
                            handled = true;
                        } else if (e.hasAttribute("name")) {
                            buffer.append("[@name=\'" + e.getAttribute("name") + "\']");
                            handled = true;
                        }
                    }

                    if (!handled) {
                        // Counts preceding siblings of the same node type whose names match
                        // ignoring case, starting at 1. Example: in <root><a/><b/><a
                        // name="x"/><a/></root>, the last a has two earlier a siblings, giving
                        // "root/a[3]", while the third element gives "root/a[@name='x']".
                        int prev_siblings = 1;
                        Node prev_sibling = node.getPreviousSibling();
                        while (prev_sibling != null) {
                            if (prev_sibling.getNodeType() == node.getNodeType()
                                    && prev_sibling.getNodeName().equalsIgnoreCase(node.getNodeName())) {
                                prev_siblings++;
                            }
                            prev_sibling = prev_sibling.getPreviousSibling();
                        }
                        buffer.append("[" + prev_siblings + "]");
                    }
                }
            } else if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
                buffer.append("/@");
                buffer.append(node.getNodeName());
            }
        }
        return buffer.toString();
    }

    /**
     * Secure base factory, configured by XMLUnit's default settings, then made namespace aware and
     * set to ignore whitespace in element content; created once and shared by both loadDom
     * overloads.
     */
    private static DocumentBuilderFactory getDocBuilderFactory() {
        if (docBuilderFactory == null) {
            synchronized (docBuilderFactoryLock) {
                if (docBuilderFactory == null) {
                    DocumentBuilderFactory factory = DocumentBuilderFactoryConfigurer.Default
                            .configure(XmlUtils.getSecureDocumentBuilderFactory());
                    factory.setIgnoringElementContentWhitespace(true);
                    factory.setNamespaceAware(true);

                    docBuilderFactory = factory;
                }
            }
        }
        return docBuilderFactory;
    }

    /**
     * Returns one XPathFactory shared by all callers, created on first call; later calls never
     * create another.
     */
    public static XPathFactory getXPathFactory() {
        if (xpathFactory == null) {
            synchronized (xpathFactoryLock) {
                if (xpathFactory == null) {
                    xpathFactory = XPathFactory.newInstance();
                }
            }
        }
        return xpathFactory;
    }

}
