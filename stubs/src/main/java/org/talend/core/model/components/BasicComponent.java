// Stand-in for the host's installed components: a component known by name and type, with the partitioning,
// family and parameter defaults given to it (a Boolean default makes a check field); the stand-in components factory
// holds these.
package org.talend.core.model.components;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.talend.core.model.process.EParameterFieldType;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.INode;
import org.talend.designer.core.model.components.ElementParameter;
import org.talend.designer.core.model.components.ElementParameterDefaultValue;

public class BasicComponent implements IComponent {

    private final String name;

    private final String type;

    private String partitioning;

    private String originalFamilyName;

    private boolean supportDbType;

    private boolean technical;

    private final Map<String, Object> parameterDefaults = new LinkedHashMap<String, Object>();

    public BasicComponent(String name, String type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getPartitioning() {
        return partitioning;
    }

    public void setPartitioning(String partitioning) {
        this.partitioning = partitioning;
    }

    @Override
    public boolean isSupportDbType() {
        return supportDbType;
    }

    public void setSupportDbType(boolean supportDbType) {
        this.supportDbType = supportDbType;
    }

    @Override
    public String getOriginalFamilyName() {
        return originalFamilyName;
    }

    public void setOriginalFamilyName(String originalFamilyName) {
        this.originalFamilyName = originalFamilyName;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public String getPaletteType() {
        return type;
    }

    @Override
    public boolean isTechnical() {
        return technical;
    }

    public void setTechnical(boolean technical) {
        this.technical = technical;
    }

    /** Declares a parameter that every node of this component gets, with its default value. */
    public void addParameter(String parameterName, Object defaultValue) {
        parameterDefaults.put(parameterName, defaultValue);
    }

    @Override
    public List<? extends IElementParameter> createElementParameters(INode node) {
        List<IElementParameter> params = new ArrayList<IElementParameter>();
        for (Map.Entry<String, Object> entry : parameterDefaults.entrySet()) {
            ElementParameter param = new ElementParameter(node);
            param.setName(entry.getKey());
            param.setValue(entry.getValue());
            if (entry.getValue() instanceof Boolean) {
                param.setFieldType(EParameterFieldType.CHECK);
            }
            ElementParameterDefaultValue defaultValue = new ElementParameterDefaultValue();
            defaultValue.setDefaultValue(entry.getValue());
            param.getDefaultValues().add(defaultValue);
            params.add(param);
        }
        return params;
    }
}
