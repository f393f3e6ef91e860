/*
 * Adds a supported Spark version parameter to Hadoop cluster connection items that run Spark in
 * Databricks mode and lack it. It finds the Universal distribution among the registered Hadoop
 * distributions, resolves the connection's version within it, and copies a label from that
 * version's Spark component. When a Spark component is found the item is saved, and the result
 * reports success or failure; other paths report nothing to do.
 */
package org.talend.repository.hadoopcluster.migration;

import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Set;

import org.eclipse.emf.common.util.EMap;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.migration.AbstractItemMigrationTask;
import org.talend.core.model.properties.Item;
import org.talend.hadoop.distribution.ESparkVersion;
import org.talend.hadoop.distribution.component.SparkComponent;
import org.talend.hadoop.distribution.helper.HadoopDistributionsHelper;
import org.talend.hadoop.distribution.model.DistributionBean;
import org.talend.hadoop.distribution.model.DistributionVersion;
import org.talend.migration.IMigrationTask;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.repository.model.IRepositoryService;
import org.talend.repository.model.hadoopcluster.HadoopClusterConnection;
import org.talend.repository.model.hadoopcluster.HadoopClusterConnectionItem;

public class AddSupportedSparkVersionForSpark3xPluginMetadata extends AbstractItemMigrationTask {
    /**
     * The returned instant orders this task among migration tasks; GregorianCalendar's month
     * argument is zero-based.
     */
    @Override
    public Date getOrder() {
        GregorianCalendar gc = new GregorianCalendar(2025, 1, 17, 0, 0, 0);
        return gc.getTime();
    }

    @Override
    public IMigrationTask.ExecutionResult execute(Item item) {
        if (item instanceof HadoopClusterConnectionItem) {
            DistributionBean[] distributions = HadoopDistributionsHelper.HADOOP.getDistributions();
            // With no registered distributions the Universal bean cannot exist, so execution falls
            // through to nothing to do.
            if(distributions != null && distributions.length > 0) {
                HadoopClusterConnectionItem hcItem = (HadoopClusterConnectionItem) item;
                HadoopClusterConnection hcConnection = (HadoopClusterConnection) hcItem.getConnection();
                // Takes the first bean whose display name is exactly Universal, or null, which the
                // condition below checks.
                DistributionBean universalDistribution = Arrays.stream(distributions)
                        .filter(bean -> bean.getDisplayName().equals("Universal")).findFirst().orElse(null);

                EMap<String, String> parameters = hcConnection.getParameters();
                // Only connections in Databricks mode that lack the key are changed, so rerunning
                // on a migrated item does nothing.
                if(!parameters.containsKey("CONN_PARA_KEY_SUPPORTED_SPARK_VERSION") && "DATABRICKS".equals(parameters.get("CONN_PARA_KEY_SPARK_MODE")) && universalDistribution != null){
                    DistributionVersion version = universalDistribution.getVersion(hcConnection.getDfVersion(),false);
                    // A missing version or a component that is not a SparkComponent leaves the
                    // item unchanged.
                    if(version != null && version.hadoopComponent instanceof SparkComponent){
                        Set<ESparkVersion> eSparkVersionList = ((SparkComponent)version.hadoopComponent).getSparkVersions();
                        // Uses whichever version the set's iterator yields first; an empty set
                        // gives null, so no key is written.
                        String supportString = eSparkVersionList.stream().map(sparkVersion -> sparkVersion.getVersionLabel())
                                .findFirst().orElse(null);
                        if(supportString != null){
                            parameters.put("CONN_PARA_KEY_SUPPORTED_SPARK_VERSION", supportString);
                        }

                        IRepositoryService service = GlobalServiceRegister.getDefault().getService(IRepositoryService.class);
                        IProxyRepositoryFactory factory = service.getProxyRepositoryFactory();
                        try {
                            // A persistence error goes to the exception handler and marks the task
                            // as failed.
                            factory.save(item);
                            return IMigrationTask.ExecutionResult.SUCCESS_NO_ALERT;
                        } catch (PersistenceException e) {
                            ExceptionHandler.process(e);
                            return IMigrationTask.ExecutionResult.FAILURE;
                        }

                    }
                }
            }
        }
        return IMigrationTask.ExecutionResult.NOTHING_TO_DO;
    }
}
