// Stand-in for the SAP connector library (over SAP JCo, not served): opens a logged-on connection to the stand-in
// SAP system of the jco.client.ashost property (see SAPSystem), checking jco.client.client, jco.client.user and
// jco.client.passwd.
package org.talend.sap.impl;

import java.util.Properties;

import org.talend.sap.ISAPConnection;
import org.talend.sap.exception.SAPException;
import org.talend.sap.impl.service.SAPADSOService;
import org.talend.sap.impl.service.SAPBWMetadataService;
import org.talend.sap.impl.service.SAPBWService;
import org.talend.sap.impl.service.SAPBapiMetadataService;
import org.talend.sap.impl.service.SAPBapiService;
import org.talend.sap.impl.service.SAPCDSService;
import org.talend.sap.impl.service.SAPODPService;
import org.talend.sap.impl.service.SAPTableDataService;
import org.talend.sap.impl.service.SAPTableMetadataService;

public class SAPConnectionFactory {

    private static final SAPConnectionFactory INSTANCE = new SAPConnectionFactory();

    public static SAPConnectionFactory getInstance() {
        return INSTANCE;
    }

    public ISAPConnection createConnection(Properties properties) throws SAPException {
        SAPSystem system = SAPSystem.open(properties.getProperty("jco.client.ashost")); //$NON-NLS-1$
        system.logon(properties.getProperty("jco.client.client"), properties.getProperty("jco.client.user"), //$NON-NLS-1$ //$NON-NLS-2$
                properties.getProperty("jco.client.passwd")); //$NON-NLS-1$
        return new Connection(system);
    }

    private static class Connection implements ISAPConnection {

        private final SAPSystem system;

        Connection(SAPSystem system) {
            this.system = system;
        }

        @Override
        public boolean isHana() {
            return system.isHana();
        }

        @Override
        public SAPTableMetadataService getTableMetadataService() {
            return new SAPTableMetadataService(system);
        }

        @Override
        public SAPTableDataService getTableDataService() {
            return new SAPTableDataService(system);
        }

        @Override
        public SAPBWMetadataService getBWMetadataService() {
            return new SAPBWMetadataService(system);
        }

        @Override
        public SAPBWService getBWService() {
            return new SAPBWService(system);
        }

        @Override
        public SAPADSOService getADSOService() {
            return new SAPADSOService(system);
        }

        @Override
        public SAPODPService getODPService() {
            return new SAPODPService(system);
        }

        @Override
        public SAPCDSService getCDSService() {
            return new SAPCDSService(system);
        }

        @Override
        public SAPBapiMetadataService getBapiMetadataService() {
            return new SAPBapiMetadataService(system);
        }

        @Override
        public SAPBapiService getBapiService() {
            return new SAPBapiService(system);
        }

        @Override
        public void close() {
            system.close();
        }
    }
}
