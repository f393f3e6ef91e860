// Stand-in for the host's converter of the jobs of one type to any job type (from the job's Properties).
package org.talend.designer.core.convert;

import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.IRepositoryViewObject;

public interface IProcessConvertToAllTypeService {

    Item convertToProcess(Item item, IRepositoryViewObject repViewObject, String newJobName, String jobTypeValue);

    Item convertToProcessStreaming(Item item, IRepositoryViewObject repViewObject, String newJobName, String jobTypeValue,
            String frameworkValue);

    Item convertToProcessBatch(Item item, IRepositoryViewObject repViewObject, String newJobName, String jobTypeValue,
            String frameworkValue);
}
