// Stand-in for the host's job model (EMF "talendfile"): the process a job item holds.
package org.talend.designer.core.model.utils.emf.talendfile;

import org.eclipse.emf.ecore.EObject;

public interface ColumnType extends EObject {

    String getComment();

    void setComment(String value);

    String getDefaultValue();

    void setDefaultValue(String value);

    boolean isKey();

    void setKey(boolean value);

    int getLength();

    void setLength(int value);

    String getName();

    void setName(String value);

    boolean isNullable();

    void setNullable(boolean value);

    String getOriginalDbColumnName();

    void setOriginalDbColumnName(String value);

    String getPattern();

    void setPattern(String value);

    int getPrecision();

    void setPrecision(int value);

    String getSourceType();

    void setSourceType(String value);

    String getType();

    void setType(String value);
}
