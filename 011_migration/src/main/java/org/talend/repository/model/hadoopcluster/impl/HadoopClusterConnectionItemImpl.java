// The hadoop-cluster connection model (EMF package "hadoopcluster"): a cluster connection keeps its distribution version and its parameters.
package org.talend.repository.model.hadoopcluster.impl;

import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.properties.impl.ConnectionItemImpl;
import org.talend.repository.model.hadoopcluster.HadoopClusterConnectionItem;
import org.talend.repository.model.hadoopcluster.HadoopClusterPackage;

public class HadoopClusterConnectionItemImpl extends ConnectionItemImpl implements HadoopClusterConnectionItem {

    protected HadoopClusterConnectionItemImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return HadoopClusterPackage.Literals.HADOOP_CLUSTER_CONNECTION_ITEM;
    }

}
