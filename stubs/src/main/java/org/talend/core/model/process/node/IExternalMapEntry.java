// Stand-in for the host's entry of a mapper table: a column and the expression that sets it.
package org.talend.core.model.process.node;

public interface IExternalMapEntry {

    String getName();

    String getExpression();
}
