package org.talend.repository.sap;

import java.net.URISyntaxException;
import java.nio.file.Paths;

import org.talend.core.model.metadata.builder.connection.ConnectionFactory;
import org.talend.core.model.metadata.builder.connection.SAPConnection;
import org.talend.sap.impl.SAPSystem;

/**
 * The stand-in SAP system the tests use: the folder src/test/resources/sapsystems, whose host erp.local serves two
 * tables, one function and some BW, ODP and CDS objects.
 */
public final class SAPTestSystem {

    public static final String HOST = "erp.local"; //$NON-NLS-1$

    private SAPTestSystem() {
    }

    /** Points the stand-in connector at the test systems. */
    public static void install() {
        try {
            System.setProperty(SAPSystem.SYSTEMS_SETTING, Paths.get(SAPTestSystem.class.getResource("/sapsystems").toURI()).toString()); //$NON-NLS-1$
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A connection to erp.local with the right client, user and password. */
    public static SAPConnection connection() {
        install();
        SAPConnection connection = ConnectionFactory.eINSTANCE.createSAPConnection();
        connection.setName("erp"); //$NON-NLS-1$
        connection.setHost(HOST);
        connection.setClient("100"); //$NON-NLS-1$
        connection.setSystemNumber("00"); //$NON-NLS-1$
        connection.setLanguage("EN"); //$NON-NLS-1$
        connection.setUsername("DEVELOPER"); //$NON-NLS-1$
        connection.setPassword("secret"); //$NON-NLS-1$
        return connection;
    }
}
