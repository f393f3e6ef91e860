// Stand-in for the host's settings of an external node, e.g. the tables and expressions of a mapper.
package org.talend.core.model.process;

import java.util.List;
import java.util.Map;

import org.talend.core.model.process.node.IExternalMapEntry;
import org.talend.core.model.process.node.IExternalMapTable;

public interface IExternalData extends Cloneable {

    enum ExternalDataType {
        INPUT,
        OUTPUT,
        VAR;
    }

    /**
     * The entries of the tables of the given kinds whose expression uses the given expression (e.g. "row1.id"),
     * by table; with a null expression, every entry of those tables.
     */
    Map<IExternalMapTable, List<IExternalMapEntry>> getExpressionColumns(String expression, ExternalDataType[] types);

    /** A copy of the settings. */
    IExternalData clone() throws CloneNotSupportedException;
}
