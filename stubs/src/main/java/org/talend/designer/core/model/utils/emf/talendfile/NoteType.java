// Stand-in for the host's job model (EMF "talendfile"): the process a job item holds.
package org.talend.designer.core.model.utils.emf.talendfile;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface NoteType extends EObject {

    EList<ElementParameterType> getElementParameter();

    boolean isOpaque();

    void setOpaque(boolean value);

    int getPosX();

    void setPosX(int value);

    int getPosY();

    void setPosY(int value);

    int getSizeHeight();

    void setSizeHeight(int value);

    int getSizeWidth();

    void setSizeWidth(int value);

    String getText();

    void setText(String value);
}
