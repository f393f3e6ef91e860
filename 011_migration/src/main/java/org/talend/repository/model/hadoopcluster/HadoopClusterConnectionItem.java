// The hadoop-cluster connection model (EMF package "hadoopcluster"): a cluster connection keeps its distribution version and its parameters.
package org.talend.repository.model.hadoopcluster;

import org.talend.core.model.properties.ConnectionItem;

public interface HadoopClusterConnectionItem extends ConnectionItem {

}
