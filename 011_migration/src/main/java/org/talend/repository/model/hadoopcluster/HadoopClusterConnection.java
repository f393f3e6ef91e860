// The hadoop-cluster connection model (EMF package "hadoopcluster"): a cluster connection keeps its distribution version and its parameters.
package org.talend.repository.model.hadoopcluster;

import org.eclipse.emf.common.util.EMap;
import org.talend.core.model.metadata.builder.connection.Connection;

public interface HadoopClusterConnection extends Connection {

    String getDfVersion();

    void setDfVersion(String value);

    EMap<String, String> getParameters();
}
