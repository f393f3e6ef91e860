// Stand-in for the host's description of a code jar: its label, type and project, read from its property.
package org.talend.core.model.routines;

import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.ProjectManager;

public class CodesJarInfo {

    private final Property property;

    private CodesJarInfo(Property property) {
        this.property = property;
    }

    public static CodesJarInfo create(Property property) {
        return new CodesJarInfo(property);
    }

    public Property getProperty() {
        return property;
    }

    public String getLabel() {
        return property.getLabel();
    }

    public ERepositoryObjectType getType() {
        return ERepositoryObjectType.getItemType(property.getItem());
    }

    public String getProjectTechName() {
        return ProjectManager.getInstance().getProject(property).getTechnicalLabel();
    }
}
