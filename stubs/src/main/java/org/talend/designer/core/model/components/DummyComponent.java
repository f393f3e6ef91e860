// Stand-in for the host's component that stands in for one no longer installed: known by name only, with no
// parameters of its own.
package org.talend.designer.core.model.components;

import org.talend.core.model.components.BasicComponent;
import org.talend.core.model.components.ComponentCategory;

public class DummyComponent extends BasicComponent {

    public DummyComponent(String name) {
        super(name, ComponentCategory.CATEGORY_4_DI.getName());
    }
}
