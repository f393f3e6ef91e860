/*
 * Reads the productVersion attribute from a project's XML descriptor and decides whether the
 * current product may open that project. getProductValues parses the descriptor and splits the
 * attribute with parseProduct into a name and a version. It also records whether the FLAG_ID
 * migration task at FLAG_VER has run, first from migrationTask elements in the XML and then from
 * the .settings/migration_task.index JSON beside the file. isAuthorized combines these results:
 * for versions at or above 5.6.0 only the migration flag counts, and otherwise names marking
 * open-source, community or express editions are refused. Every method is static and keeps no
 * state; parse and I/O failures are swallowed and give null, false or an empty map.
 */
package org.talend.repository.remoteprovider.project;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.talend.utils.xml.XmlUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProductValuesUtil {

    /**
     * Id and version of the migration task whose presence sets HasMigration; FLAG_VER is also the
     * version threshold used in isAuthorized.
     */
    static final String FLAG_ID = "org.talend.designer.joblet.repository.migration.UnifyPasswordEncryption4ParametersInJobletMigrationTask"; //$NON-NLS-1$

    static final String FLAG_VER = "5.6.0"; //$NON-NLS-1$

    /**
     * Keys of the map built by parseProduct and getProductValues; HasMigration is only ever stored
     * as the string "true".
     */
    public static enum Names {
        Name,
        Version,
        HasMigration;
    }

    /**
     * Returns the raw productVersion attribute of the first TalendProperties:Project element. It
     * returns null for a null stream, a missing element or attribute, or any parse error, and the
     * stream is not closed here.
     */
    public static String getProjectProductString(InputStream projectStream) {
        if (projectStream == null) {
            return null;
        }

        try {
            DocumentBuilderFactory dbFactory = XmlUtils.getSecureDocumentBuilderFactory();

            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

            Document doc = dBuilder.parse(projectStream);

            NodeList projectNodes = doc.getElementsByTagName("TalendProperties:Project"); //$NON-NLS-1$
            // Only the first matching element counts; any later ones are ignored.
            if (projectNodes.getLength() > 0) {
                Node projectNode = projectNodes.item(0);
                NamedNodeMap attributes = projectNode.getAttributes();

                Node productAttr = attributes.getNamedItem("productVersion"); //$NON-NLS-1$
                if (productAttr == null) {
                    return null;
                }
                String versionValue = productAttr.getTextContent();
                return versionValue;
            }
        } catch (Exception e) {
            // ignore, will return null
        }
        return null;
    }

    /**
     * 
     * Check whether the value of productVersion attribute can be authorized for the current product.
     * 
     * @param projectFile
     * @return
     */
    public static boolean isAuthorized(String projectFile) {
        if (projectFile == null) {
            return false;
        }
        File file = new File(projectFile);
        if (!file.exists()) {
            return false;
        }
        return isAuthorized(file);
    }

    /**
     * 
     * Check whether the value of productVersion attribute can be authorized for the current product.
     * 
     * @param talendProjectFile
     * @return if is authorized for current product
     */
    public static boolean isAuthorized(File talendProjectFile) {
        if (talendProjectFile == null) {
            return false;
        }
        // get all values(name, version, hasMigration) from productValue
        Map<Names, String> projectProduct = getProductValues(talendProjectFile);
        // An empty map covers a missing file, unreadable XML and a missing productVersion
        // attribute, and all of these are refused.
        if (projectProduct == null || projectProduct.isEmpty()) {
            return false;
        }
        String productName = projectProduct.get(Names.Name);
        boolean productAuthorized = isProductAuthorized(productName);
        String version = projectProduct.get(Names.Version);
        // parseBoolean gives false for a null entry, which is the case when no migration task was
        // found.
        boolean hasMigration = Boolean.parseBoolean(projectProduct.get(Names.HasMigration));
        // The regex takes the leading d.d.d of the version, one digit per part, so "6.0.1.2020"
        // gives "6.0.1" while "10.0.0" does not match and falls through to the name check. At or
        // above 5.6.0 the migration flag alone decides: "Foo-6.0.1" without the task is refused
        // even though its name passes, while "Foo-5.5.1" goes to the name check.
        if (version != null) {
            String pv = null;
            Pattern versionPtn = Pattern.compile("^(\\d\\.\\d\\.\\d)"); //$NON-NLS-1$
            Matcher matcher = versionPtn.matcher(version);
            if (matcher.find()) {
                pv = matcher.group(1);
            }
            if (pv != null && isBiggerVersion(pv, FLAG_VER)) {
                // only check the migration flag if version is bigger/equal to 5.6.0
                return hasMigration;
            }
        }
        // otherwise check the product name
        return productAuthorized;
    }

    /**
     * @param v1
     * @param v2
     * @return if v1 >= v2
     */
    static boolean isBiggerVersion(String v1, String v2) {
        // Compares the first three dot-separated parts as numbers, major, then minor, then micro,
        // and equal versions give true: ("5.6.0","5.6.0") is true and ("5.5.9","5.6.0") is false.
        // Fewer than three parts or a non-numeric part throws inside the try and yields false;
        // parts after the third are ignored.
        try {
            StringTokenizer token1 = new StringTokenizer(v1, "."); //$NON-NLS-1$
            int maj1 = Integer.parseInt(token1.nextToken());
            int min1 = Integer.parseInt(token1.nextToken());
            int mic1 = Integer.parseInt(token1.nextToken());

            StringTokenizer token2 = new StringTokenizer(v2, "."); //$NON-NLS-1$
            int maj2 = Integer.parseInt(token2.nextToken());
            int min2 = Integer.parseInt(token2.nextToken());
            int mic2 = Integer.parseInt(token2.nextToken());

            if (maj1 > maj2) {
                return true;
            }
            if (maj1 == maj2) {
                if (min1 > min2) {
                    return true;
                }
                if (min1 == min2) {
                    if (mic1 >= mic2) {
                        return true;
                    }
                }
            }
        } catch (RuntimeException e) {
            return false;
        }
        return false;
    }

    /**
     * @param productValue
     * @return if the product can be authorized to current product
     */
    public static boolean isProductAuthorized(String productValue) {
        // Refuses null, empty and any name flagged by fromTOS or fromCmmty and accepts every other
        // name, e.g. "Data Integration" passes but "Data Integration Community" does not.
        if (productValue == null || productValue.isEmpty()) {
            return false;
        }
        if (fromTOS(productValue) || fromCmmty(productValue)) {
            return false;
        }
        return true;
    }

    static boolean fromTOS(String value) {
        // Case-sensitive substring match anywhere in the value.
        if (value != null && value.contains("Talend Open Studio")) { //$NON-NLS-1$
            return true;
        }
        return false;
    }

    static boolean fromCmmty(String value) {
        // Matches the suffix " Community" or " Express", with the leading space, or the substring
        // "ETL Community" or "ETL Express" anywhere; all checks are case-sensitive.
        if (value != null && (value.endsWith(" Community") || value.contains("ETL Community") //$NON-NLS-1$ //$NON-NLS-2$
                || value.endsWith(" Express") || value.contains("ETL Express"))) { //$NON-NLS-1$ //$NON-NLS-2$
            return true;
        }
        return false;
    }

    /**
     * @param projectFile
     * @return all values(name, version, hasMigration) from productValue
     */
    public static Map<Names, String> getProductValues(String projectFile) {
        // A null path or a nonexistent file gives an immutable empty map, the same result the File
        // overload gives.
        if (projectFile == null) {
            return Collections.emptyMap();
        }
        File file = new File(projectFile);
        if (!file.exists()) {
            return Collections.emptyMap();
        }
        return getProductValues(file);
    }

    public static Map<Names, String> getProductValues(File talendProjectFile) {

        // Returns the mutable map from parseProduct when the descriptor has the element and the
        // attribute; otherwise, or on any exception, it returns an immutable empty map.
        if (talendProjectFile == null || !talendProjectFile.exists()) {
            return Collections.emptyMap();
        }

        FileInputStream projectStream = null;
        String versionValue = null;
        try {

            projectStream = new FileInputStream(talendProjectFile);
            DocumentBuilderFactory dbFactory = XmlUtils.getSecureDocumentBuilderFactory();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(projectStream);
            NodeList projectNodes = doc.getElementsByTagName("TalendProperties:Project"); //$NON-NLS-1$
            boolean hasProductValue = projectNodes.getLength() > 0;
            if (hasProductValue) {
                Node projectNode = projectNodes.item(0);
                NamedNodeMap attributes = projectNode.getAttributes();

                // A missing attribute ends the method before any migration lookup.
                Node productAttr = attributes.getNamedItem("productVersion"); //$NON-NLS-1$
                if (productAttr == null) {
                    return Collections.emptyMap();
                }
                versionValue = productAttr.getTextContent();
                // An empty attribute makes parseProduct return an immutable empty map, so a later
                // put throws and the catch turns the result into an empty map.
                Map<Names, String> projectProduct = parseProduct(versionValue);
                NodeList migrationTasks = doc.getElementsByTagName("migrationTask");
                // Scans every migrationTask element in the document and reads its version and id
                // attributes. The first element matching both FLAG_VER and FLAG_ID sets
                // HasMigration and returns at once, which skips the .settings fallback.
                for (int i = 0; i < migrationTasks.getLength(); i++) {
                    Node item = migrationTasks.item(i);
                    NamedNodeMap attrs = item.getAttributes();
                    Node versionNode = null;
                    Node idNode = null;
                    for (int j = 0; j < attrs.getLength(); j++) {
                        Node attrNode = attrs.item(j);
                        if (attrNode.getNodeName().equals("version")) {
                            versionNode = attrNode;
                        } else if (attrNode.getNodeName().equals("id")) {
                            idNode = attrNode;
                        }
                    }
                    if (versionNode != null && idNode != null && FLAG_VER.equals(versionNode.getTextContent())
                            && FLAG_ID.equals(idNode.getTextContent())) {
                        projectProduct.put(Names.HasMigration, Boolean.TRUE.toString());
                        return projectProduct;
                    }
                }
                // fall back to the migration task index in the project's .settings folder
                File parentFile = talendProjectFile.getParentFile();
                if (parentFile != null) {
                    // Looks for .settings beside the project file, then for migration_task.index
                    // inside it.
                    File settingFolderFile = getFileByName(talendProjectFile.getParentFile(), ".settings");
                    if (settingFolderFile != null) {
                        File migrationTaskDataFile = getFileByName(settingFolderFile, "migration_task.index");
                        if (migrationTaskDataFile != null && migrationTaskDataFile.exists()) {
                            ObjectMapper objectMapper = new ObjectMapper();
                            // The index is read as JSON, and its top-level migrationTask entry
                            // must be a list of objects with version and id fields; a match sets
                            // HasMigration. A malformed file, or a list element that is not an
                            // object, throws, and the whole result becomes an empty map.
                            Map map = objectMapper.readValue(migrationTaskDataFile, Map.class);
                            if (map != null && map.get("migrationTask") instanceof List) {
                                List migrationTaskList = (List) map.get("migrationTask");
                                for (int i = 0; i < migrationTaskList.size(); i++) {
                                    Map objMap = (Map) migrationTaskList.get(i);
                                    if (FLAG_VER.equals(objMap.get("version")) && FLAG_ID.equals(objMap.get("id"))) {
                                        projectProduct.put(Names.HasMigration, Boolean.TRUE.toString());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // Without a match the map holds only Name and, if present, Version.
                return projectProduct;
            }
        } catch (Exception e) {
            // ignore, will return an empty map
        } finally {
            // Closing in finally releases the descriptor stream on every path, including the early
            // returns above.
            if (projectStream != null) {
                try {
                    projectStream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return Collections.emptyMap();
    }

    /**
     * Lists parentFile filtered by an exact, case-sensitive name and returns the entry only when
     * exactly one matches; a missing parent or no match gives null.
     */
    private static File getFileByName(File parentFile, final String findName) {
        if (parentFile != null && parentFile.exists()) {
            File[] allFiles = parentFile.listFiles(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String name) {
                    if (findName.equals(name)) {
                        return true;
                    }
                    return false;
                }
            });
            if (allFiles.length == 1) {
                return allFiles[0];
            }
        }
        return null;
    }

    /**
     * @param value
     * @return name and version parsed from the value
     */
    public static Map<Names, String> parseProduct(String value) {
        if (value == null || value.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<Names, String> result = new HashMap<Names, String>();
        String fullname = null;
        String version = null;
        // name and version are separated by the first dash
        int sepIndex = value.indexOf('-');
        // sepIndex > 0 means a leading dash does not split, so "-1.0" keeps the whole string as
        // the name. "Data Integration-7.3.1-x" gives the name "Data Integration" and the version
        // "7.3.1-x".
        if (sepIndex > 0) {
            fullname = value.substring(0, sepIndex);
            version = value.substring(sepIndex + 1);
        }
        if (fullname == null) {
            fullname = value;
        }

        result.put(Names.Name, fullname);
        // A trailing dash, as in "Foo-", leaves an empty version that is not stored, so Version is
        // absent rather than empty.
        if (version != null && version.length() > 0) {
            result.put(Names.Version, version);
        }
        return result;
    }

}
