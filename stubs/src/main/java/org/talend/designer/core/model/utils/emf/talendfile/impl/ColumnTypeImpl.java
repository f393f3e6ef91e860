// Stand-in for the host's job model (EMF "talendfile"): the process a job item holds.
package org.talend.designer.core.model.utils.emf.talendfile.impl;

import host.model.HostEObjectImpl;
import org.eclipse.emf.ecore.EClass;
import org.talend.designer.core.model.utils.emf.talendfile.ColumnType;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFilePackage;

/**
 * Each accessor here goes through eGet and eSet by the raw feature number, kept equal to the
 * COLUMN_TYPE__ constants, where the generated EMF class keeps a field per attribute.
 */
public class ColumnTypeImpl extends HostEObjectImpl implements ColumnType {

    protected ColumnTypeImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return TalendFilePackage.Literals.COLUMN_TYPE;
    }

    @Override
    public String getComment() {
        return (String) eGet(0, true, true);
    }

    @Override
    public void setComment(String value) {
        eSet(0, value);
    }

    @Override
    public String getDefaultValue() {
        return (String) eGet(1, true, true);
    }

    @Override
    public void setDefaultValue(String value) {
        eSet(1, value);
    }

    @Override
    public boolean isKey() {
        Object value = eGet(2, true, true);
        // An unset flag reads false here, not the default the generated class declares for the
        // attribute.
        return value == null ? false : (Boolean) value;
    }

    @Override
    public void setKey(boolean value) {
        eSet(2, value);
    }

    @Override
    public int getLength() {
        Object value = eGet(3, true, true);
        return value == null ? 0 : (Integer) value;
    }

    @Override
    public void setLength(int value) {
        eSet(3, value);
    }

    @Override
    public String getName() {
        return (String) eGet(4, true, true);
    }

    @Override
    public void setName(String value) {
        eSet(4, value);
    }

    @Override
    public boolean isNullable() {
        Object value = eGet(5, true, true);
        return value == null ? false : (Boolean) value;
    }

    @Override
    public void setNullable(boolean value) {
        eSet(5, value);
    }

    @Override
    public String getOriginalDbColumnName() {
        return (String) eGet(6, true, true);
    }

    @Override
    public void setOriginalDbColumnName(String value) {
        eSet(6, value);
    }

    @Override
    public String getPattern() {
        return (String) eGet(7, true, true);
    }

    @Override
    public void setPattern(String value) {
        eSet(7, value);
    }

    @Override
    public int getPrecision() {
        Object value = eGet(8, true, true);
        return value == null ? 0 : (Integer) value;
    }

    @Override
    public void setPrecision(int value) {
        eSet(8, value);
    }

    @Override
    public String getSourceType() {
        return (String) eGet(9, true, true);
    }

    @Override
    public void setSourceType(String value) {
        eSet(9, value);
    }

    @Override
    public String getType() {
        return (String) eGet(10, true, true);
    }

    @Override
    public void setType(String value) {
        eSet(10, value);
    }
}
