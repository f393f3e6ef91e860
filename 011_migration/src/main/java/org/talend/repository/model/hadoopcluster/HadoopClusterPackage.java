// The hadoop-cluster connection model (EMF package "hadoopcluster"): a cluster connection keeps its distribution version and its parameters.
package org.talend.repository.model.hadoopcluster;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.talend.repository.model.hadoopcluster.impl.HadoopClusterPackageImpl;

/**
 * Holds the EMF identity of the hadoopcluster package (name, namespace URI and prefix) and the
 * integer ids its implementation uses to reach classes and features.
 */
public interface HadoopClusterPackage extends EPackage {

    String eNAME = "hadoopcluster"; //$NON-NLS-1$

    String eNS_URI = "http://www.talend.org/hadoopcluster"; //$NON-NLS-1$

    String eNS_PREFIX = "HadoopCluster"; //$NON-NLS-1$

    HadoopClusterPackage eINSTANCE = HadoopClusterPackageImpl.init();

    int HADOOP_CLUSTER_CONNECTION = 0;
    /**
     * The connection impl passes these ids to eGet and eSet, so each one must name that feature;
     * the count, 45, is one past the last id.
     */
    int HADOOP_CLUSTER_CONNECTION__DF_VERSION = 43;
    int HADOOP_CLUSTER_CONNECTION__PARAMETERS = 44;
    int HADOOP_CLUSTER_CONNECTION_FEATURE_COUNT = 45;

    int HADOOP_CLUSTER_CONNECTION_ITEM = 1;
    int HADOOP_CLUSTER_CONNECTION_ITEM_FEATURE_COUNT = 8;

    EClass getHadoopClusterConnection();
    EAttribute getHadoopClusterConnection_DfVersion();
    EReference getHadoopClusterConnection_Parameters();

    EClass getHadoopClusterConnectionItem();

    HadoopClusterFactory getHadoopClusterFactory();

    interface Literals {

        /**
         * Java initializes these when Literals is first used; eStaticClass in the connection impl
         * returns this value.
         */
        EClass HADOOP_CLUSTER_CONNECTION = eINSTANCE.getHadoopClusterConnection();
        EClass HADOOP_CLUSTER_CONNECTION_ITEM = eINSTANCE.getHadoopClusterConnectionItem();
    }
}
