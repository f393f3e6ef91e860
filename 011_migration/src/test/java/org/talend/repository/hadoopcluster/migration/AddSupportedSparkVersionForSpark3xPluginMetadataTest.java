/*
 * Checks the migration task that writes a supported-Spark-version parameter onto cluster
 * connections whose spark mode is DATABRICKS. One test goes through the real path: the items are
 * stored in a project, the session logs on again, and the reloaded items are read back. The other
 * tests call execute directly on items built in memory by cluster. These cover the NOTHING_TO_DO
 * cases, the need for a Spark component of the UNIVERSAL distribution (faked through OSGi services
 * built from Plain and Spark), and a save that throws, which must produce FAILURE.
 */
package org.talend.repository.hadoopcluster.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import java.util.EnumSet;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceRegistration;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.Property;
import org.talend.core.repository.model.IRepositoryFactory;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.hadoop.distribution.ESparkVersion;
import org.talend.hadoop.distribution.component.HadoopComponent;
import org.talend.hadoop.distribution.component.SparkComponent;
import org.talend.hadoop.distribution.universal.UniversalSparkVersion;
import org.talend.migration.IMigrationTask.ExecutionResult;
import org.talend.repository.localprovider.model.LocalRepositoryFactory;
import org.talend.repository.model.hadoopcluster.HadoopClusterConnection;
import org.talend.repository.model.hadoopcluster.HadoopClusterConnectionItem;
import org.talend.repository.model.hadoopcluster.HadoopClusterFactory;

import host.Launcher;
import host.Workspace;

class AddSupportedSparkVersionForSpark3xPluginMetadataTest {

    /**
     * The parameter the task writes. Each test asserts either its value or that it is absent.
     */
    private static final String KEY = "CONN_PARA_KEY_SUPPORTED_SPARK_VERSION"; //$NON-NLS-1$

    /**
     * An instance field, so JUnit gives each test its own empty workspace directory.
     */
    @TempDir
    Path workspace;

    @BeforeAll
    static void start() {
        Launcher.start();
    }

    /**
     * The task bundle's context, used to register fake HadoopComponent services.
     */
    private final BundleContext context = FrameworkUtil.getBundle(AddSupportedSparkVersionForSpark3xPluginMetadata.class)
            .getBundleContext();

    private final AddSupportedSparkVersionForSpark3xPluginMetadata task = new AddSupportedSparkVersionForSpark3xPluginMetadata();

    /**
     * Builds an unsaved item with a fresh repository id, version "0.1", an item state, and a
     * connection that carries the distribution version and the spark mode parameter. For example,
     * ("x", "DATABRICKS", "SPARK_3_3_x") is the input that the logon test expects to end up with
     * "3.3".
     */
    private static HadoopClusterConnectionItem cluster(String label, String sparkMode, String version) {
        HadoopClusterConnectionItem item = HadoopClusterFactory.eINSTANCE.createHadoopClusterConnectionItem();
        Property property = PropertiesFactory.eINSTANCE.createProperty();
        // Each item needs its own id, because getLastVersion later finds the stored items by id.
        property.setId(ProxyRepositoryFactory.getInstance().getNextId());
        property.setLabel(label);
        property.setVersion("0.1"); //$NON-NLS-1$
        item.setProperty(property);
        item.setState(PropertiesFactory.eINSTANCE.createItemState());
        HadoopClusterConnection connection = HadoopClusterFactory.eINSTANCE.createHadoopClusterConnection();
        connection.setDfVersion(version);
        connection.getParameters().put("CONN_PARA_KEY_SPARK_MODE", sparkMode); //$NON-NLS-1$
        item.setConnection(connection);
        return item;
    }

    /**
     * Only valid for hadoop-cluster items; any other item type throws ClassCastException.
     */
    private static HadoopClusterConnection connectionOf(Item item) {
        return (HadoopClusterConnection) ((HadoopClusterConnectionItem) item).getConnection();
    }

    /**
     * The job: on logon, the host runs the registered task on each item; a Databricks cluster of the host's Universal
     * distribution gets the version.
     */
    @Test
    void logonRecordsTheSparkVersionOfDatabricksClusters() throws Exception {
        // The project is created and the two items are stored under it. The project is then
        // cleared from the context and resources are unloaded, so the logon below works from what
        // was saved.
        Workspace.setRoot(workspace.toFile());
        ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        Project project = new Project("Clusters"); //$NON-NLS-1$
        factory.createProject(project);
        factory.getRepositoryContext().setProject(project);
        HadoopClusterConnectionItem databricks = cluster("databricks", "DATABRICKS", "SPARK_3_3_x"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        HadoopClusterConnectionItem yarn = cluster("yarn", "YARN", "SPARK_3_3_x"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        factory.create(project, databricks, org.eclipse.core.runtime.Path.EMPTY);
        factory.create(project, yarn, org.eclipse.core.runtime.Path.EMPTY);
        factory.getRepositoryContext().setProject(null);
        factory.unloadResources();

        Launcher.logon(workspace.toFile(), "Clusters", "tester@local", false); //$NON-NLS-1$ //$NON-NLS-2$
        // Unloading again makes the assertions read the migrated items back rather than objects
        // left in memory.
        factory.unloadResources();

        Item migrated = factory.getLastVersion(databricks.getProperty().getId()).getProperty().getItem();
        // SPARK_3_3_x in DATABRICKS mode gives "3.3". The YARN cluster with the same version gets
        // no key.
        assertEquals("3.3", connectionOf(migrated).getParameters().get(KEY)); //$NON-NLS-1$
        Item untouched = factory.getLastVersion(yarn.getProperty().getId()).getProperty().getItem();
        assertFalse(connectionOf(untouched).getParameters().containsKey(KEY));
    }

    @Test
    void itemsOutsideTheRuleAreLeftAlone() {
        // An item that is not a hadoop cluster is left alone.
        assertEquals(ExecutionResult.NOTHING_TO_DO, task.execute(PropertiesFactory.eINSTANCE.createProcessItem()));

        HadoopClusterConnectionItem done = cluster("done", "DATABRICKS", "SPARK_3_3_x"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // A value already present wins: "3.1" stays even though the version implies 3.3.
        connectionOf(done).getParameters().put(KEY, "3.1"); //$NON-NLS-1$
        assertEquals(ExecutionResult.NOTHING_TO_DO, task.execute(done));
        assertEquals("3.1", connectionOf(done).getParameters().get(KEY)); //$NON-NLS-1$

        assertEquals(ExecutionResult.NOTHING_TO_DO, task.execute(cluster("yarn", "YARN", "SPARK_3_3_x"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // A version with no matching Spark version adds no key.
        HadoopClusterConnectionItem unknownVersion = cluster("unknown", "DATABRICKS", "SPARK_9_9_x"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        assertEquals(ExecutionResult.NOTHING_TO_DO, task.execute(unknownVersion));
        assertNull(connectionOf(unknownVersion).getParameters().get(KEY));
    }

    @Test
    void needsAUniversalSparkVersionAmongTheDistributions() throws Exception {
        // without the host's distribution plug-in (the stand-in's Universal distribution)
        Bundle universal = FrameworkUtil.getBundle(UniversalSparkVersion.class);
        // Stopping the bundle removes its distribution components. The finally block starts it
        // again so that later tests still find them.
        universal.stop();
        HadoopClusterConnectionItem item = cluster("c", "DATABRICKS", "SPARK_3_3_x"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        ServiceRegistration<?> other = null;
        ServiceRegistration<?> notSpark = null;
        try {
            assertEquals(ExecutionResult.NOTHING_TO_DO, task.execute(item));

            // Neither service qualifies: OTHER runs Spark 3.3 but is not the UNIVERSAL
            // distribution, and the UNIVERSAL one is a Plain component without Spark versions.
            other = context.registerService(HadoopComponent.class,
                    new Spark("OTHER", "Other", "SPARK_3_3_x", EnumSet.of(ESparkVersion.SPARK_3_3)), null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            notSpark = context.registerService(HadoopComponent.class, new Plain("UNIVERSAL", "Universal", "SPARK_3_3_x"), null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            assertEquals(ExecutionResult.NOTHING_TO_DO, task.execute(item));
            assertNull(connectionOf(item).getParameters().get(KEY));
        } finally {
            // The services are unregistered so later tests do not see them.
            if (other != null) {
                other.unregister();
                notSpark.unregister();
            }
            universal.start();
        }
    }

    @Test
    void aFailedSaveFailsTheTask() {
        ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        // The provider's repository factory is swapped for one whose save always throws. The
        // finally block restores the previous one.
        IRepositoryFactory previous = factory.getRepositoryFactoryFromProvider();
        factory.setRepositoryFactoryFromProvider(new LocalRepositoryFactory() {

            @Override
            public void save(Project project, Item item, boolean isMigrationTask) throws PersistenceException {
                throw new PersistenceException("disk full"); //$NON-NLS-1$
            }
        });
        try {
            // The save failure is reported through the result as FAILURE, not as an exception.
            assertEquals(ExecutionResult.FAILURE, task.execute(cluster("c", "DATABRICKS", "SPARK_3_3_x"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        } finally {
            factory.setRepositoryFactoryFromProvider(previous);
        }
    }

    /** A distribution version described by a plain hadoop component. */
    static class Plain implements HadoopComponent {

        private final String distribution;

        private final String name;

        private final String version;

        Plain(String distribution, String name, String version) {
            this.distribution = distribution;
            this.name = name;
            this.version = version;
        }

        @Override
        public String getDistribution() {
            // All three values come from the constructor unchanged, and the version name is the
            // version itself.
            return distribution;
        }

        @Override
        public String getDistributionName() {
            return name;
        }

        @Override
        public String getVersion() {
            return version;
        }

        @Override
        public String getVersionName() {
            return version;
        }
    }

    /** A distribution version that runs Spark. */
    static class Spark extends Plain implements SparkComponent {

        /**
         * The Spark versions the component reports. The task's lookup inspects these for
         * distributions that run Spark.
         */
        private final Set<ESparkVersion> sparkVersions;

        Spark(String distribution, String name, String version, Set<ESparkVersion> sparkVersions) {
            super(distribution, name, version);
            this.sparkVersions = sparkVersions;
        }

        @Override
        public Set<ESparkVersion> getSparkVersions() {
            return sparkVersions;
        }
    }
}
