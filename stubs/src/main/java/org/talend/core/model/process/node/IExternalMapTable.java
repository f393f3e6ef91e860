// Stand-in for the host's table of a mapper (an input, a variable table or an output).
package org.talend.core.model.process.node;

import java.util.List;

public interface IExternalMapTable {

    String getName();

    List<? extends IExternalMapEntry> returnTableEntries();
}
