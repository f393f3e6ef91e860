// Stand-in for the host's HDFS metadata service, as far as the parts call it.
package org.talend.core.hadoop;

import org.talend.core.IService;
import org.talend.core.model.repository.ERepositoryObjectType;

public interface IHDFSService extends IService {

    /** The repository type of HDFS connections. */
    ERepositoryObjectType getHDFSType();
}
