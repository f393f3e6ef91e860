// Stand-in for the SAP connector library's HANA access (the HANA database of a BW system cannot be had): opens a
// JDBC connection to the database that the setting host.sap.hanaUrl names, a URL template in which {host},
// {port} and {schema} take the db.host, db.port and db.schema properties (by default a PostgreSQL database of that
// host and port). db.username and db.password log on; db.additionalProperties ("key=value;key=value") go to the
// driver. Answers null when no JDBC driver takes the URL (no database client installed).
package org.talend.sap.impl;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.talend.sap.ISAPHanaConnection;
import org.talend.sap.impl.service.SAPHanaBWMetadataService;

public class SAPHanaConnectionFactory {

    /** The setting naming the JDBC URL template of the database that plays the HANA database. */
    public static final String URL_SETTING = "host.sap.hanaUrl"; //$NON-NLS-1$

    private static final SAPHanaConnectionFactory INSTANCE = new SAPHanaConnectionFactory();

    public static SAPHanaConnectionFactory getInstance() {
        return INSTANCE;
    }

    /** Fails with an IllegalStateException when the database refuses the connection. */
    public ISAPHanaConnection createConnection(Properties properties) {
        String schema = properties.getProperty("db.schema", ""); //$NON-NLS-1$ //$NON-NLS-2$
        String url = System.getProperty(URL_SETTING, "jdbc:postgresql://{host}:{port}/postgres") //$NON-NLS-1$
                .replace("{host}", properties.getProperty("db.host", "")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                .replace("{port}", properties.getProperty("db.port", "")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                .replace("{schema}", schema); //$NON-NLS-1$
        try {
            DriverManager.getDriver(url);
        } catch (SQLException e) {
            return null;
        }
        Properties jdbc = new Properties();
        String additional = properties.getProperty("db.additionalProperties"); //$NON-NLS-1$
        if (additional != null) {
            for (String pair : additional.split(";")) { //$NON-NLS-1$
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    jdbc.setProperty(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        jdbc.setProperty("user", properties.getProperty("db.username", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        jdbc.setProperty("password", properties.getProperty("db.password", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        try {
            Connection connection = DriverManager.getConnection(url, jdbc);
            SAPHanaBWMetadataService service = new SAPHanaBWMetadataService(connection, schema);
            return new ISAPHanaConnection() {

                @Override
                public SAPHanaBWMetadataService getBWMetadataService() {
                    return service;
                }

                @Override
                public void close() {
                    try {
                        connection.close();
                    } catch (SQLException e) {
                        // already closed
                    }
                }
            };
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot connect to the HANA database at " + url + ": " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
}
