// Stand-in for the host's context-mode manager of metadata forms: resolves context references in the selected
// context group.
package org.talend.metadata.managment.ui.wizard.metadata;

import org.talend.core.model.context.ContextUtils;
import org.talend.core.model.metadata.IMetadataContextModeManager;
import org.talend.core.model.utils.ContextParameterUtils;
import org.talend.designer.core.model.utils.emf.talendfile.ContextParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.ContextType;

public class MetadataContextModeManager implements IMetadataContextModeManager {

    private ContextType selectedContextType;

    public void setSelectedContextType(ContextType contextType) {
        this.selectedContextType = contextType;
    }

    public ContextType getSelectedContextType() {
        return selectedContextType;
    }

    @Override
    public String getOriginalValue(String value) {
        if (value == null || selectedContextType == null || !value.trim().startsWith("context.")) { //$NON-NLS-1$
            return value;
        }
        String name = ContextParameterUtils.getContextString(value);
        ContextParameterType param = ContextUtils.getContextParameterTypeByName(selectedContextType, name);
        return param == null ? value : param.getValue();
    }
}
