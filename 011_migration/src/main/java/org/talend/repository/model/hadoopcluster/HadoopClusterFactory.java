// The hadoop-cluster connection model (EMF package "hadoopcluster"): a cluster connection keeps its distribution version and its parameters.
package org.talend.repository.model.hadoopcluster;

import org.eclipse.emf.ecore.EFactory;
import org.talend.repository.model.hadoopcluster.impl.HadoopClusterFactoryImpl;

public interface HadoopClusterFactory extends EFactory {

    HadoopClusterFactory eINSTANCE = HadoopClusterFactoryImpl.init();

    HadoopClusterConnection createHadoopClusterConnection();

    HadoopClusterConnectionItem createHadoopClusterConnectionItem();

    HadoopClusterPackage getHadoopClusterPackage();
}
