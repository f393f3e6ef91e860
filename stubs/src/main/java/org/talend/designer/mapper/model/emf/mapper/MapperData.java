// Stand-in for the host's stored settings of a tMap (EMF "mapper"): its input, variable and output tables.
package org.talend.designer.mapper.model.emf.mapper;

import org.eclipse.emf.common.util.EList;
import org.talend.designer.core.model.utils.emf.talendfile.AbstractExternalData;

public interface MapperData extends AbstractExternalData {

    EList<InputTable> getInputTables();

    EList<VarTable> getVarTables();

    EList<OutputTable> getOutputTables();
}
