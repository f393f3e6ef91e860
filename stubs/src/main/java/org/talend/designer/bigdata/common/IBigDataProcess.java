// Stand-in for the host's big-data job: its configuration component, categories and code-generation graph.
package org.talend.designer.bigdata.common;

import org.talend.core.model.components.ComponentCategory;
import org.talend.core.model.process.EComponentCategory;

public interface IBigDataProcess {

    String getConfigurationComponentName();

    EComponentCategory getComponentCategory();

    ComponentCategory getComponentCategoryProvider();

    BigDataDataProcess getOrCreateDataProcess();
}
