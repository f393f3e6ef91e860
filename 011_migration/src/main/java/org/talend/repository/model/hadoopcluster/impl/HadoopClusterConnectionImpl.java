// The hadoop-cluster connection model (EMF package "hadoopcluster"): a cluster connection keeps its distribution version and its parameters.
package org.talend.repository.model.hadoopcluster.impl;

import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.metadata.builder.connection.impl.ConnectionImpl;
import org.talend.repository.model.hadoopcluster.HadoopClusterConnection;
import org.talend.repository.model.hadoopcluster.HadoopClusterPackage;

/**
 * Stores nothing in fields of its own: every accessor goes through EMF's reflective eGet and eSet,
 * keyed by the package's feature ids.
 */
public class HadoopClusterConnectionImpl extends ConnectionImpl implements HadoopClusterConnection {

    /**
     * Protected, so only this package and subclasses can call new on it; the factory interface
     * declares the create method.
     */
    protected HadoopClusterConnectionImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return HadoopClusterPackage.Literals.HADOOP_CLUSTER_CONNECTION;
    }

    @Override
    public String getDfVersion() {
        // The flags ask for the resolved, core value, which is cast to String, the type
        // setDfVersion stores.
        return (String) eGet(HadoopClusterPackage.HADOOP_CLUSTER_CONNECTION__DF_VERSION, true, true);
    }

    @Override
    public void setDfVersion(String value) {
        eSet(HadoopClusterPackage.HADOOP_CLUSTER_CONNECTION__DF_VERSION, value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public EMap<String, String> getParameters() {
        // The cast is unchecked because eGet returns Object; no setter is declared for parameters.
        return (EMap<String, String>) eGet(HadoopClusterPackage.HADOOP_CLUSTER_CONNECTION__PARAMETERS, true, true);
    }
}
