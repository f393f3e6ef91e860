// Stand-in for the host's stored settings of an ELT map (EMF "dbmap"): its input, variable and output tables.
package org.talend.designer.dbmap.model.emf.dbmap;

import org.eclipse.emf.common.util.EList;
import org.talend.designer.core.model.utils.emf.talendfile.AbstractExternalData;

public interface DBMapData extends AbstractExternalData {

    EList<DBMapperTable> getInputTables();

    EList<DBMapperTable> getVarTables();

    EList<DBMapperTable> getOutputTables();
}
