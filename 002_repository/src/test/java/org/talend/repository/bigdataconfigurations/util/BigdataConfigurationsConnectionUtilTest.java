/*
 * Exercises BigdataConfigurationsConnectionUtil.checkConnection against a local Kinesis server
 * that accepts one key pair. It covers a refused key, credentials inherited from AWS system
 * properties, a context-mode connection whose values come from a stored context item, and
 * cancellation by thread interrupt. It also covers a GOOGLECLOUD check that passes after the
 * server is closed. Failures arrive as BigdataConfigurationsServerException with a fixed message,
 * and success is a true return.
 */
package org.talend.repository.bigdataconfigurations.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.talend.core.model.properties.ContextItem;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.Property;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.designer.core.model.utils.emf.talendfile.ContextParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.ContextType;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFileFactory;
import org.talend.repository.bigdataconfigurations.BigdataFixture;
import org.talend.repository.bigdataconfigurations.exceptions.BigdataConfigurationsServerException;
import org.talend.repository.model.bigdataconfigurations.BigdataConfigurationsConnection;

import host.kinesis.KinesisServer;

/** The connection check: whose keys it signs with, where it reads them, and how it fails. */
class BigdataConfigurationsConnectionUtilTest {

    /**
     * Started for each test and closed afterwards. The last test closes it early, and it is closed
     * again in teardown.
     */
    private KinesisServer kinesis;

    @BeforeEach
    void start() throws Exception {
        kinesis = KinesisServer.start();
        kinesis.addAccessKey("AKIDLOCAL", "s3cret"); //$NON-NLS-1$ //$NON-NLS-2$
        System.setProperty("aws.region", "us-east-1"); //$NON-NLS-1$ //$NON-NLS-2$
        BigdataFixture.logon();
    }

    @AfterEach
    void stop() {
        kinesis.close();
        System.clearProperty("aws.region"); //$NON-NLS-1$
    }

    /**
     * Stores a KINESIS connection pointing at the local server. The label gets System.nanoTime so
     * that several stores in one test get distinct names.
     */
    private BigdataConfigurationsConnection kinesis(String accessKey, String secret, String inherit) throws Exception {
        Map<String, String> attributes = new LinkedHashMap<>();
        attributes.put("ACCESS_KEY_ID", accessKey); //$NON-NLS-1$
        attributes.put("SECRET_ACCESS_KEY", secret); //$NON-NLS-1$
        attributes.put("INHERIT_CREDENTIALS", inherit); //$NON-NLS-1$
        attributes.put("ENDPOINT_URL", kinesis.getEndpoint()); //$NON-NLS-1$
        return (BigdataConfigurationsConnection) BigdataFixture.store("k" + System.nanoTime(), "KINESIS", attributes) //$NON-NLS-1$ //$NON-NLS-2$
                .getConnection();
    }

    @Test
    void anUnknownKeyIsRefusedAndInheritedCredentialsComeFromTheEnvironment() throws Exception {
        // An access key the server does not know is expected to raise the exception, with a
        // generic message that does not name the key.
        BigdataConfigurationsServerException refused = assertThrows(BigdataConfigurationsServerException.class,
                () -> BigdataConfigurationsConnectionUtil.checkConnection(kinesis("AKIDOTHER", "s3cret", "false"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        assertEquals("Cannot connect to the service with these settings.", refused.getMessage()); //$NON-NLS-1$

        // inherited: the keys of the form are left aside for those of the SDK's environment
        System.setProperty("aws.accessKeyId", "AKIDLOCAL"); //$NON-NLS-1$ //$NON-NLS-2$
        System.setProperty("aws.secretAccessKey", "s3cret"); //$NON-NLS-1$ //$NON-NLS-2$
        try {
            assertTrue(BigdataConfigurationsConnectionUtil.checkConnection(kinesis("AKIDOTHER", "wrong", "true"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        } finally {
            System.clearProperty("aws.accessKeyId"); //$NON-NLS-1$
            System.clearProperty("aws.secretAccessKey"); //$NON-NLS-1$
        }
    }

    @Test
    void aConnectionInContextModeSignsWithTheValuesOfItsContext() throws Exception {
        // Builds a context item whose Default context holds key, secret and endpoint, and stores
        // it in the repository so the connection can resolve it through its context ID.
        ContextItem contexts = PropertiesFactory.eINSTANCE.createContextItem();
        ContextType context = TalendFileFactory.eINSTANCE.createContextType();
        context.setName("Default"); //$NON-NLS-1$
        for (String[] value : new String[][] { { "key", "AKIDLOCAL" }, { "secret", "s3cret" }, { "endpoint", kinesis.getEndpoint() } }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            ContextParameterType parameter = TalendFileFactory.eINSTANCE.createContextParameterType();
            parameter.setName(value[0]);
            parameter.setValue(value[1]);
            context.getContextParameter().add(parameter);
        }
        contexts.getContext().add(context);
        // The default context name must match the context added above, or no parameter values
        // would be found.
        contexts.setDefaultContext("Default"); //$NON-NLS-1$
        Property property = PropertiesFactory.eINSTANCE.createProperty();
        property.setId(ProxyRepositoryFactory.getInstance().getNextId());
        property.setLabel("aws"); //$NON-NLS-1$
        property.setVersion("0.1"); //$NON-NLS-1$
        contexts.setProperty(property);
        contexts.setState(PropertiesFactory.eINSTANCE.createItemState());
        ProxyRepositoryFactory.getInstance().create(contexts, org.eclipse.core.runtime.Path.EMPTY);

        // Each attribute holds a context.name expression that matches a parameter defined above.
        BigdataConfigurationsConnection connection = kinesis("context.key", "context.secret", "false"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // The endpoint is replaced by a context expression too, so only the resolved context can
        // point the check at the local server.
        connection.getAttributes().put("ENDPOINT_URL", "context.endpoint"); //$NON-NLS-1$ //$NON-NLS-2$
        connection.setContextMode(true);
        connection.setContextId(property.getId());
        assertTrue(BigdataConfigurationsConnectionUtil.checkConnection(connection));
    }

    @Test
    void anInterruptedCheckIsCancelledAndAGoogleCloudOneCallsNoService() throws Exception {
        BigdataConfigurationsConnection connection = kinesis("AKIDLOCAL", "s3cret", "false"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // The interrupt flag is set before the call, so the check is expected to stop with the
        // cancelled message. Thread.interrupted then confirms the flag is still set and clears it,
        // so it does not leak into later code on this thread.
        Thread.currentThread().interrupt();
        BigdataConfigurationsServerException cancelled = assertThrows(BigdataConfigurationsServerException.class,
                () -> BigdataConfigurationsConnectionUtil.checkConnection(connection));
        assertEquals("The connection check was cancelled.", cancelled.getMessage()); //$NON-NLS-1$
        assertTrue(Thread.interrupted());

        // The Kinesis server is closed first, so a true result shows that the Google Cloud check
        // does not depend on it.
        kinesis.close();
        BigdataConfigurationsConnection google = (BigdataConfigurationsConnection) BigdataFixture
                .store("g", "GOOGLECLOUD", Map.of("GOOGLE_PROJECT_ID", "p1")).getConnection(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        assertTrue(BigdataConfigurationsConnectionUtil.checkConnection(google));
    }
}
