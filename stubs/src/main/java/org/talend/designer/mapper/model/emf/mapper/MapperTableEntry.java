// Stand-in for the host's stored settings of a tMap (EMF "mapper"): its input, variable and output tables.
package org.talend.designer.mapper.model.emf.mapper;

import org.eclipse.emf.ecore.EObject;

public interface MapperTableEntry extends EObject {

    String getName();

    void setName(String value);

    String getExpression();

    void setExpression(String value);

    String getType();

    void setType(String value);

    boolean isNullable();

    void setNullable(boolean value);
}
