// Stand-in for the host's palette filter of a job type: which components an editor offers.
package org.talend.core.model.components;

import java.util.List;

public interface IComponentsHandler {

    List<IComponent> filterComponents(List<IComponent> components);

    ComponentCategory extractComponentsCategory();
}
