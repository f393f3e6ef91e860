// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties;


public interface FileItem extends Item {

    String getName();

    void setName(String value);

    String getExtension();

    void setExtension(String value);

    byte[] getContent();

    void setContent(byte[] value);
}
