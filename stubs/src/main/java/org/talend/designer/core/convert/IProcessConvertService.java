// Stand-in for the host's converter between standard jobs and the jobs of one type (copies under a new name).
package org.talend.designer.core.convert;

import org.talend.core.model.process.IProcess2;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.repository.model.RepositoryNode;

public interface IProcessConvertService {

    ProcessConverterType getConverterType();

    IProcess2 getProcessFromItem(Item item, boolean loadScreenshots);

    /** A copy of the standard job as a job of this converter's type. */
    Item convertFromProcess(Item item, IRepositoryViewObject repViewObject);

    Item convertFromProcess(Item item, IRepositoryViewObject repViewObject, RepositoryNode targetNode);

    /** A copy of the job of this converter's type as a standard job. */
    Item convertToProcess(Item item, IRepositoryViewObject repViewObject);

    Item convertToProcess(Item item, IRepositoryViewObject repViewObject, RepositoryNode targetNode);
}
