/*
 * Tests a big-data configuration connection by building an AWS Kinesis client through reflection
 * and sending a ListStreams request for at most one stream. checkConnection is the entry point: it
 * gets a class loader for the connection, runs the Kinesis check only when the connection is
 * Kinesis, and turns every failure into a server exception. Settings come from the connection's
 * attribute map and are resolved through its context in context mode. The HTTP client is built
 * first, handed to the Kinesis builder, and both are closed afterwards. All SDK types are reached
 * by name through that loader, not through compile-time imports.
 */
package org.talend.repository.bigdataconfigurations.util;

import java.net.URI;
import java.time.Duration;

import org.talend.core.model.utils.ContextParameterUtils;
import org.talend.designer.core.model.utils.emf.talendfile.ContextType;
import org.talend.metadata.managment.ui.utils.ConnectionContextHelper;
import org.talend.repository.bigdataconfigurations.exceptions.BigdataConfigurationsReflectionException;
import org.talend.repository.bigdataconfigurations.exceptions.BigdataConfigurationsServerException;
import org.talend.repository.bigdataconfigurations.factory.BigdataConfigurationsClassLoaderFactory;
import org.talend.repository.bigdataconfigurations.i18n.Messages;
import org.talend.repository.bigdataconfigurations.reflection.BigdataConfigurationsReflection;
import org.talend.repository.model.bigdataconfigurations.BigdataConfigurationsConnection;

public class BigdataConfigurationsConnectionUtil {

    /**
     * Used for both the connect and the socket timeout of the HTTP client, so an unreachable
     * endpoint fails after about 8 seconds rather than hanging.
     */
    private static final long HTTP_TIMEOUT_SECONDS = 8L;

    /**
     * The request asks for at most one stream name, because the call only has to prove that the
     * endpoint and credentials work.
     */
    private static final int LIST_STREAMS_LIMIT = 1;

    private BigdataConfigurationsConnectionUtil() {
        // no instantiation
    }

    /**
     * Being static and synchronized, concurrent checks run one at a time on the class monitor. For
     * a connection that is not Kinesis, no remote call is made and true is returned once the
     * interruption checks pass. A false result is never returned; every failure surfaces as the
     * exception.
     */
    public static synchronized boolean checkConnection(BigdataConfigurationsConnection connection)
            throws BigdataConfigurationsServerException {
        try {
            // Checked before and after the possibly slow work, so a cancelled check stops early
            // and a late cancel is still reported.
            throwIfInterrupted();
            ClassLoader classLoader = BigdataConfigurationsClassLoaderFactory.getClassLoader(connection);
            if (BigdataConfigurationsUpdateManager.isKinesis(connection)) {
                checkConnection4Kinesis(connection, classLoader);
            }
            throwIfInterrupted();
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new BigdataConfigurationsServerException(
                    Messages.getString("BigdataConfigurationsConnectionUtil.cancelCheckConnection"), e); //$NON-NLS-1$
        } catch (Exception e) {
            throw new BigdataConfigurationsServerException(Messages.getString("BigdataConfigurationsConnectionUtil.CanotConnect"), //$NON-NLS-1$
                    e);
        }
    }

    private static void throwIfInterrupted() throws InterruptedException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }
    }

    /**
     * If the HTTP client build fails, nothing has been created yet. If the Kinesis build fails,
     * kinesisClient stays null and only the HTTP client is closed. The clients are closed in
     * reverse order of creation.
     */
    private static void checkConnection4Kinesis(BigdataConfigurationsConnection connection, ClassLoader classLoader)
            throws BigdataConfigurationsReflectionException, ClassNotFoundException {
        Object httpClient = buildHttpClient(classLoader);
        Object kinesisClient = null;
        try {
            kinesisClient = buildKinesisClient(connection, classLoader, httpClient);
            invokeListStreams(kinesisClient, classLoader);
        } finally {
            closeQuietly(kinesisClient);
            closeQuietly(httpClient);
        }
    }

    /**
     * Each builder step reassigns kinesisClientBuilder from the reflective call's result, and
     * build is only called after region, credentials, endpoint and HTTP client are applied.
     */
    private static Object buildKinesisClient(BigdataConfigurationsConnection connection, ClassLoader classLoader,
            Object httpClient) throws BigdataConfigurationsReflectionException, ClassNotFoundException {
        String accessKeyId = extractFromContext(connection, "ACCESS_KEY_ID"); //$NON-NLS-1$
        String encryptedSecretAccessKey = extractFromContext(connection, "SECRET_ACCESS_KEY"); //$NON-NLS-1$
        // The stored SECRET_ACCESS_KEY value is passed through connection.getValue with false
        // before use.
        String secretAccessKey = connection.getValue(encryptedSecretAccessKey, false);
        String useInheritCredentials = extractFromContext(connection, "INHERIT_CREDENTIALS"); //$NON-NLS-1$
        String endpointUrl = extractFromContext(connection, "ENDPOINT_URL"); //$NON-NLS-1$

        Object kinesisClientBuilder = BigdataConfigurationsReflection.invokeStaticMethod(
                "software.amazon.awssdk.services.kinesis.KinesisClient", "builder", new Object[0], classLoader); //$NON-NLS-1$ //$NON-NLS-2$

        // A region is set only when it can be derived from the endpoint host; otherwise the
        // builder is left without an explicit region.
        String regionValue = extractRegionFromEndpoint(endpointUrl);
        if (regionValue != null) {
            Object region = BigdataConfigurationsReflection.invokeStaticMethod("software.amazon.awssdk.regions.Region", //$NON-NLS-1$
                    "of", new Object[] { regionValue }, classLoader); //$NON-NLS-1$
            kinesisClientBuilder = BigdataConfigurationsReflection.invokeMethod(kinesisClientBuilder, "region", //$NON-NLS-1$
                    new Object[] { region });
        }

        // Static keys are applied only when inheritance is off and both keys are present. When
        // they are not applied, no credentials provider is set on the builder.
        if (useStaticCredentials(useInheritCredentials, accessKeyId, secretAccessKey)) {
            // The SDK method declares the interface type, while the argument is a concrete
            // implementation, so the interface class is passed explicitly to the reflection
            // helper.
            Class awsCredentialsProviderClass = Class.forName(
                    "software.amazon.awssdk.auth.credentials.AwsCredentialsProvider", true, classLoader); //$NON-NLS-1$
            Object credentialsProvider = buildStaticCredentialsProvider(accessKeyId, secretAccessKey, classLoader);
            kinesisClientBuilder = BigdataConfigurationsReflection.invokeMethod(kinesisClientBuilder, "credentialsProvider", //$NON-NLS-1$
                    new Object[] { credentialsProvider }, awsCredentialsProviderClass);
        }

        // URI.create throws IllegalArgumentException for a malformed URL. Unlike in region
        // extraction, that exception is not caught here, so it reaches checkConnection.
        if (endpointUrl != null && !endpointUrl.isEmpty()) {
            URI endpointUri = URI.create(endpointUrl);
            kinesisClientBuilder = BigdataConfigurationsReflection.invokeMethod(kinesisClientBuilder, "endpointOverride", //$NON-NLS-1$
                    new Object[] { endpointUri });
        }

        // Loaded through the same class loader as the built HTTP client, so the declared parameter
        // type matches the runtime object's classes.
        Class sdkHttpClientClass = Class.forName("software.amazon.awssdk.http.SdkHttpClient", true, classLoader); //$NON-NLS-1$
        kinesisClientBuilder = BigdataConfigurationsReflection.invokeMethod(kinesisClientBuilder, "httpClient", //$NON-NLS-1$
                new Object[] { httpClient }, sdkHttpClientClass);
        return BigdataConfigurationsReflection.invokeMethod(kinesisClientBuilder, "build", new Object[0]); //$NON-NLS-1$
    }

    /**
     * Boolean.parseBoolean treats null, or any text other than "true" in any case, as false. So an
     * inherit value of "TRUE" disables the static keys, while a missing value allows them.
     */
    private static boolean useStaticCredentials(String useInheritCredentials, String accessKeyId, String secretAccessKey) {
        boolean inheritCredentials = Boolean.parseBoolean(useInheritCredentials);
        if (!inheritCredentials && accessKeyId != null && !accessKeyId.isEmpty() && secretAccessKey != null
                && !secretAccessKey.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Wraps the key pair in basic credentials, then in a static provider whose create method is
     * looked up with the AwsCredentials interface type.
     */
    private static Object buildStaticCredentialsProvider(String accessKeyId, String secretAccessKey, ClassLoader classLoader)
            throws BigdataConfigurationsReflectionException, ClassNotFoundException {
        Object awsBasicCredentials = BigdataConfigurationsReflection.invokeStaticMethod(
                "software.amazon.awssdk.auth.credentials.AwsBasicCredentials", "create", //$NON-NLS-1$ //$NON-NLS-2$
                new Object[] { accessKeyId, secretAccessKey }, classLoader);
        Class awsCredentialsClass = Class.forName("software.amazon.awssdk.auth.credentials.AwsCredentials", true, classLoader); //$NON-NLS-1$
        return BigdataConfigurationsReflection.invokeStaticMethod(
                "software.amazon.awssdk.auth.credentials.StaticCredentialsProvider", "create", //$NON-NLS-1$ //$NON-NLS-2$
                new Object[] { awsBasicCredentials }, classLoader, awsCredentialsClass);
    }

    private static Object buildHttpClient(ClassLoader classLoader) throws BigdataConfigurationsReflectionException {
        Object httpClientBuilder = BigdataConfigurationsReflection.invokeStaticMethod(
                "software.amazon.awssdk.http.urlconnection.UrlConnectionHttpClient", "builder", new Object[0], classLoader); //$NON-NLS-1$ //$NON-NLS-2$
        // The same Duration is used for both timeouts.
        Duration timeout = Duration.ofSeconds(HTTP_TIMEOUT_SECONDS);
        httpClientBuilder = BigdataConfigurationsReflection.invokeMethod(httpClientBuilder, "connectionTimeout", //$NON-NLS-1$
                new Object[] { timeout });
        httpClientBuilder = BigdataConfigurationsReflection.invokeMethod(httpClientBuilder, "socketTimeout", //$NON-NLS-1$
                new Object[] { timeout });
        return BigdataConfigurationsReflection.invokeMethod(httpClientBuilder, "build", new Object[0]); //$NON-NLS-1$
    }

    /**
     * The response is discarded; reaching the end without an exception is what counts as a
     * successful check.
     */
    private static void invokeListStreams(Object kinesisClient, ClassLoader classLoader)
            throws BigdataConfigurationsReflectionException {
        Object listStreamsRequestBuilder = BigdataConfigurationsReflection.invokeStaticMethod(
                "software.amazon.awssdk.services.kinesis.model.ListStreamsRequest", "builder", new Object[0], classLoader); //$NON-NLS-1$ //$NON-NLS-2$
        listStreamsRequestBuilder = BigdataConfigurationsReflection.invokeMethod(listStreamsRequestBuilder, "limit", //$NON-NLS-1$
                new Object[] { Integer.valueOf(LIST_STREAMS_LIMIT) });
        Object listStreamsRequest = BigdataConfigurationsReflection.invokeMethod(listStreamsRequestBuilder, "build", //$NON-NLS-1$
                new Object[0]);
        BigdataConfigurationsReflection.invokeMethod(kinesisClient, "listStreams", new Object[] { listStreamsRequest }); //$NON-NLS-1$
    }

    /**
     * Returns null when the attribute key is absent. In context mode the stored value is resolved
     * against the connection's context type through getOriginalValue.
     */
    private static String extractFromContext(BigdataConfigurationsConnection connection, String attr) {
        String attrVal = connection.getAttributes().get(attr);
        if (connection.isContextMode()) {
            ContextType contextType = ConnectionContextHelper.getContextTypeForContextMode(connection);
            attrVal = ContextParameterUtils.getOriginalValue(contextType, attrVal);
        }
        return attrVal;
    }

    /**
     * For example, host kinesis.eu-west-1.amazonaws.com splits into four parts and yields
     * eu-west-1. Hosts such as localhost, or hosts whose first label is not kinesis, yield null.
     */
    private static String extractRegionFromEndpoint(String endpointUrl) {
        if (endpointUrl == null || endpointUrl.isEmpty()) {
            return null;
        }
        try {
            String host = URI.create(endpointUrl).getHost();
            if (host == null || host.isEmpty()) {
                return null;
            }
            String[] parts = host.split("\\."); //$NON-NLS-1$
            if (parts.length < 3 || !"kinesis".equals(parts[0])) { //$NON-NLS-1$
                return null;
            }
            return parts[1];
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Only reflection failures from close are ignored, so a cleanup error does not hide the
     * outcome of the check.
     */
    private static void closeQuietly(Object client) {
        if (client == null) {
            return;
        }
        try {
            BigdataConfigurationsReflection.invokeMethod(client, "close"); //$NON-NLS-1$
        } catch (BigdataConfigurationsReflectionException e) {
            // ignore
        }
    }
}
