// Stand-in for an SAP system reached through SAP JCo (not served): a folder per application server host under the
// folder named by the setting host.sap.systems. <host>/system.properties holds the client, the users
// (user.<NAME>=<password>) and hana=true for a BW system on HANA; the objects are files <NAME>.sap in tables/,
// functions/, odp/, cds/ and bw/<InfoCube|InfoObject|DataSource|DataStoreObject|AdvancedDataStoreObject>/.
package org.talend.sap.impl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

import org.talend.sap.exception.SAPException;
import org.talend.sap.impl.model.SAPObject;

public class SAPSystem {

    /** The setting naming the folder of the stand-in SAP systems. */
    public static final String SYSTEMS_SETTING = "host.sap.systems"; //$NON-NLS-1$

    private static final String EXTENSION = ".sap"; //$NON-NLS-1$

    private final File folder;

    private final Properties settings = new Properties();

    private boolean closed;

    private SAPSystem(File folder) throws SAPException {
        this.folder = folder;
        File file = new File(folder, "system.properties"); //$NON-NLS-1$
        if (file.isFile()) {
            try (InputStream in = Files.newInputStream(file.toPath())) {
                settings.load(in);
            } catch (IOException e) {
                throw new SAPException(e.getMessage(), e);
            }
        }
    }

    /** The system of that application server host. */
    public static SAPSystem open(String host) throws SAPException {
        String root = System.getProperty(SYSTEMS_SETTING);
        if (root == null || host == null || host.trim().isEmpty()) {
            throw new SAPException("No SAP system can be reached at host '" + host + "' (setting " + SYSTEMS_SETTING //$NON-NLS-1$ //$NON-NLS-2$
                    + " is " + root + ")"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        File folder = new File(root, host.trim());
        if (!folder.isDirectory()) {
            throw new SAPException("No SAP system can be reached at host '" + host + "'"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return new SAPSystem(folder);
    }

    /** Checks the client, user and password of a logon. */
    public void logon(String client, String user, String password) throws SAPException {
        String systemClient = settings.getProperty("client"); //$NON-NLS-1$
        if (systemClient != null && !systemClient.equals(client)) {
            throw new SAPException("Client " + client + " is not available in this system"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        String expected = user == null ? null : settings.getProperty("user." + user.toUpperCase()); //$NON-NLS-1$
        if (expected == null || !expected.equals(password)) {
            throw new SAPException("Name or password is incorrect (repeat logon)"); //$NON-NLS-1$
        }
    }

    public boolean isHana() {
        return Boolean.parseBoolean(settings.getProperty("hana")); //$NON-NLS-1$
    }

    public void close() {
        closed = true;
    }

    /** The objects of a kind (its folder) whose name and description match the patterns. */
    public List<SAPObject> search(String kind, String namePattern, String descriptionPattern) throws SAPException {
        checkOpen();
        List<SAPObject> found = new ArrayList<>();
        File[] files = new File(folder, kind).listFiles((dir, n) -> n.endsWith(EXTENSION));
        if (files == null) {
            return found;
        }
        Arrays.sort(files);
        for (File file : files) {
            SAPObject object = read(file);
            if (matches(namePattern, object.getName()) && matches(descriptionPattern, object.getDescription())) {
                found.add(object);
            }
        }
        return found;
    }

    /** The object of a kind with that name (case does not count, as in SAP). */
    public SAPObject get(String kind, String name) throws SAPException {
        SAPObject object = find(kind, name);
        if (object == null) {
            throw new SAPException(kind + " object " + name + " does not exist"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return object;
    }

    /** The object of a kind with that name, or null. */
    public SAPObject find(String kind, String name) throws SAPException {
        checkOpen();
        File[] files = new File(folder, kind).listFiles((dir, n) -> n.equalsIgnoreCase(name + EXTENSION));
        return name == null || files == null || files.length == 0 ? null : read(files[0]);
    }

    private void checkOpen() throws SAPException {
        if (closed) {
            throw new SAPException("The connection to the SAP system is closed"); //$NON-NLS-1$
        }
    }

    private static SAPObject read(File file) throws SAPException {
        try {
            String name = file.getName().substring(0, file.getName().length() - EXTENSION.length());
            return SAPObject.parse(name, Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new SAPException(e.getMessage(), e);
        }
    }

    /** SAP search patterns: '*' for any text, case ignored; no pattern matches everything. */
    public static boolean matches(String pattern, String value) {
        if (pattern == null || pattern.trim().isEmpty() || "*".equals(pattern.trim())) { //$NON-NLS-1$
            return true;
        }
        if (value == null) {
            return false;
        }
        List<String> pieces = new ArrayList<>();
        for (String piece : pattern.trim().split("\\*", -1)) { //$NON-NLS-1$
            pieces.add(Pattern.quote(piece));
        }
        return Pattern.compile(String.join(".*", pieces), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value) //$NON-NLS-1$
                .matches();
    }
}
