// Stand-in for the host's resolver of the repository contract an API-first component is bound to.
package org.talend.designer.core.apifirst;

import org.talend.core.model.process.INode;

public interface ApiContractRepositoryResolver {

    /** The contract of the node's repository item, or null when this resolver does not know it. */
    ApiContractRepositoryContent resolve(INode apiContractNode);
}
