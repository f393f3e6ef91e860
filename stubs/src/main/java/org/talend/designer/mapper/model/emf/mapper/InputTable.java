// Stand-in for the host's stored settings of a tMap (EMF "mapper"): its input, variable and output tables.
package org.talend.designer.mapper.model.emf.mapper;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface InputTable extends EObject {

    String getName();

    void setName(String value);

    EList<MapperTableEntry> getMapperTableEntries();

    String getMatchingMode();

    void setMatchingMode(String value);

    String getLookupMode();

    void setLookupMode(String value);
}
