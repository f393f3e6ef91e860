// Stand-in for the host's node of a big-data code-generation graph: key lists, working types and the dataset
// decision.
package org.talend.core.model.process;

import java.util.List;
import java.util.Map;

public interface IBigDataNode extends INode {

    /** Key column labels by role ("BOTH", "INPUT", "OUTPUT"). */
    Map<String, List<String>> getKeyList();

    /** Sets, under the role, the key columns of the given node's schema. */
    void setKeyList(INode node, String type);

    void setKeyList(String type, List<String> keys);

    boolean shouldGenerateDatasetCode();

    void setDummy(boolean dummy);

    String getRequiredInputType();

    void setRequiredInputType(String type);

    String getRequiredOutputType();

    void setRequiredOutputType(String type);
}
