// Stand-in for the host's stored settings of an ELT map (EMF "dbmap"): its input, variable and output tables.
package org.talend.designer.dbmap.model.emf.dbmap;

import org.eclipse.emf.ecore.EObject;

public interface DBMapperTableEntry extends EObject {

    String getName();

    void setName(String value);

    String getExpression();

    void setExpression(String value);

    String getOperator();

    void setOperator(String value);

    boolean isJoin();

    void setJoin(boolean value);
}
