// Stand-in for the host's generator of the controller of a parameter field type.
package org.talend.designer.core.ui.editor.properties.controllers.generator;

import org.talend.core.ui.properties.tab.IDynamicProperty;
import org.talend.designer.core.ui.editor.properties.controllers.AbstractElementPropertySectionController;

public interface IControllerGenerator {

    AbstractElementPropertySectionController generate();

    void setDynamicProperty(IDynamicProperty dp);
}
