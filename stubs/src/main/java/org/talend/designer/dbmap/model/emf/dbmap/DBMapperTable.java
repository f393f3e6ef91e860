// Stand-in for the host's stored settings of an ELT map (EMF "dbmap"): its input, variable and output tables.
package org.talend.designer.dbmap.model.emf.dbmap;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface DBMapperTable extends EObject {

    String getName();

    void setName(String value);

    String getTableName();

    void setTableName(String value);

    String getAlias();

    void setAlias(String value);

    String getJoinType();

    void setJoinType(String value);

    EList<DBMapperTableEntry> getDBMapperTableEntries();

    EList<DBMapperTableEntry> getCustomWhereConditionsEntries();
}
