// Stand-in for the host's job model (EMF "talendfile"): the process a job item holds.
package org.talend.designer.core.model.utils.emf.talendfile.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.NoteType;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFilePackage;

import host.model.HostEObjectImpl;

/**
 * Every feature is read and written through eGet and eSet with the package's feature constants,
 * where the generated EMF class keeps each feature in its own field.
 */
public class NoteTypeImpl extends HostEObjectImpl implements NoteType {

    protected NoteTypeImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return TalendFilePackage.Literals.NOTE_TYPE;
    }

    @Override
    @SuppressWarnings("unchecked")
    public EList<ElementParameterType> getElementParameter() {
        return (EList<ElementParameterType>) eGet(TalendFilePackage.NOTE_TYPE__ELEMENT_PARAMETER, true, true);
    }

    @Override
    public boolean isOpaque() {
        return (Boolean) eGet(TalendFilePackage.NOTE_TYPE__OPAQUE, true, true);
    }

    @Override
    public void setOpaque(boolean value) {
        eSet(TalendFilePackage.NOTE_TYPE__OPAQUE, value);
    }

    @Override
    public int getPosX() {
        return (Integer) eGet(TalendFilePackage.NOTE_TYPE__POS_X, true, true);
    }

    @Override
    public void setPosX(int value) {
        eSet(TalendFilePackage.NOTE_TYPE__POS_X, value);
    }

    @Override
    public int getPosY() {
        return (Integer) eGet(TalendFilePackage.NOTE_TYPE__POS_Y, true, true);
    }

    @Override
    public void setPosY(int value) {
        eSet(TalendFilePackage.NOTE_TYPE__POS_Y, value);
    }

    @Override
    public int getSizeHeight() {
        return (Integer) eGet(TalendFilePackage.NOTE_TYPE__SIZE_HEIGHT, true, true);
    }

    @Override
    public void setSizeHeight(int value) {
        eSet(TalendFilePackage.NOTE_TYPE__SIZE_HEIGHT, value);
    }

    @Override
    public int getSizeWidth() {
        return (Integer) eGet(TalendFilePackage.NOTE_TYPE__SIZE_WIDTH, true, true);
    }

    @Override
    public void setSizeWidth(int value) {
        eSet(TalendFilePackage.NOTE_TYPE__SIZE_WIDTH, value);
    }

    @Override
    public String getText() {
        return (String) eGet(TalendFilePackage.NOTE_TYPE__TEXT, true, true);
    }

    @Override
    public void setText(String value) {
        eSet(TalendFilePackage.NOTE_TYPE__TEXT, value);
    }
}
