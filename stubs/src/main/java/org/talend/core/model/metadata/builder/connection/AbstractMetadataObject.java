// Stand-in for the host's metadata connection model (EMF): the connection an item holds.
package org.talend.core.model.metadata.builder.connection;

import java.util.Map;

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

    /** The properties of the object, a live map of the stored entries. */
    Map<String, String> getProperties();
}
