// Stand-in for the host's metadata connection model (EMF): the connection an item holds.
package org.talend.core.model.metadata.builder.connection;

import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EObject;

public interface AbstractMetadataObject extends EObject {

    String getId();

    void setId(String value);

    String getComment();

    void setComment(String value);

    String getLabel();

    void setLabel(String value);

    String getName();

    void setName(String value);

    boolean isSynchronised();

    void setSynchronised(boolean value);

    boolean isReadOnly();

    void setReadOnly(boolean value);

    boolean isDivergency();

    void setDivergency(boolean value);

    EMap<String, String> getProperties();
}
