// Stand-in for the host's stored settings of a tMap (EMF "mapper"): its input, variable and output tables.
package org.talend.designer.mapper.model.emf.mapper;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface OutputTable extends EObject {

    String getName();

    void setName(String value);

    EList<MapperTableEntry> getMapperTableEntries();

    boolean isReject();

    void setReject(boolean value);

    String getExpressionFilter();

    void setExpressionFilter(String value);
}
