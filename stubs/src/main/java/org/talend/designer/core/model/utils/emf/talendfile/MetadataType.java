// Stand-in for the host's job model (EMF "talendfile"): the process a job item holds.
package org.talend.designer.core.model.utils.emf.talendfile;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface MetadataType extends EObject {

    EList<ColumnType> getColumn();

    String getConnector();

    void setConnector(String value);

    String getLabel();

    void setLabel(String value);

    String getName();

    void setName(String value);

    String getComment();

    void setComment(String value);

    String getSource();

    void setSource(String value);
}
