// Stand-in for the host's job model (EMF "talendfile"): the process a job item holds.
package org.talend.designer.core.model.utils.emf.talendfile.impl;

import host.model.HostEObjectImpl;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.talend.designer.core.model.utils.emf.talendfile.ColumnType;
import org.talend.designer.core.model.utils.emf.talendfile.MetadataType;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFilePackage;

/**
 * Every feature is read and written through eGet and eSet by feature index, where the generated
 * EMF class keeps each feature in its own field.
 */
public class MetadataTypeImpl extends HostEObjectImpl implements MetadataType {

    protected MetadataTypeImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return TalendFilePackage.Literals.METADATA_TYPE;
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<ColumnType> getColumn() {
        return (EList<ColumnType>) eGet(0, true, true);
    }

    @Override
    public String getConnector() {
        return (String) eGet(1, true, true);
    }

    @Override
    public void setConnector(String value) {
        eSet(1, value);
    }

    @Override
    public String getLabel() {
        return (String) eGet(2, true, true);
    }

    @Override
    public void setLabel(String value) {
        eSet(2, value);
    }

    @Override
    public String getName() {
        return (String) eGet(3, true, true);
    }

    @Override
    public void setName(String value) {
        eSet(3, value);
    }

    @Override
    public String getComment() {
        return (String) eGet(4, true, true);
    }

    @Override
    public void setComment(String value) {
        eSet(4, value);
    }

    @Override
    public String getSource() {
        return (String) eGet(5, true, true);
    }

    @Override
    public void setSource(String value) {
        eSet(5, value);
    }
}
