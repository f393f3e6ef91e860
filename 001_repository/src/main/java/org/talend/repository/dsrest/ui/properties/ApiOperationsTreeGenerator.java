/*
 * Produces property-section controllers that show an API operations tree, passing each new
 * controller the dynamic property most recently given to setDynamicProperty.
 */
package org.talend.repository.dsrest.ui.properties;

import org.talend.core.ui.properties.tab.IDynamicProperty;
import org.talend.designer.core.ui.editor.properties.controllers.AbstractElementPropertySectionController;
import org.talend.designer.core.ui.editor.properties.controllers.generator.IControllerGenerator;

public class ApiOperationsTreeGenerator implements IControllerGenerator {

  private IDynamicProperty dp;

  @Override
  public AbstractElementPropertySectionController generate() {
    return new ApiOperationsTreeController(dp);
  }

  /**
   * Must be called before generate; until then the controller is constructed with a null property.
   */
  public void setDynamicProperty(IDynamicProperty dp) {
    this.dp = dp;
  }

}
