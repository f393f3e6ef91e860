// Stand-in for the host's repository model (EMF package "properties"): an SQL pattern (template) of ELT jobs.
package org.talend.core.model.properties;

public interface SQLPatternItem extends FileItem {

    boolean isSystem();

    void setSystem(boolean value);
}
