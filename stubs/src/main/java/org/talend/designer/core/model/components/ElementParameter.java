// Stand-in for the host's element parameter: a named value held by a node, connection or process.
package org.talend.designer.core.model.components;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.talend.core.model.process.EComponentCategory;
import org.talend.core.model.process.IElement;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.IElementParameterDefaultValue;
import org.talend.core.model.process.EParameterFieldType;

public class ElementParameter implements IElementParameter {

    private final IElement element;

    private String name;

    private Object value;

    private EComponentCategory category;

    private String repositoryValue;

    public ElementParameter(IElement element) {
        this.element = element;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public EComponentCategory getCategory() {
        return category;
    }

    @Override
    public void setCategory(EComponentCategory category) {
        this.category = category;
    }

    @Override
    public IElement getElement() {
        return element;
    }

    @Override
    public String getRepositoryValue() {
        return repositoryValue;
    }

    @Override
    public void setRepositoryValue(String repositoryValue) {
        this.repositoryValue = repositoryValue;
    }

    @Override
    public String calcRepositoryValue() {
        if (repositoryValue != null) {
            return repositoryValue;
        }
        return value == null ? null : String.valueOf(value);
    }

    private EParameterFieldType fieldType = EParameterFieldType.TEXT;

    private String displayName;

    private String context;

    private Object[] listItemsValue;

    private final Map<String, IElementParameter> childParameters = new LinkedHashMap<String, IElementParameter>();

    @Override
    public EParameterFieldType getFieldType() {
        return fieldType;
    }

    @Override
    public void setFieldType(EParameterFieldType fieldType) {
        this.fieldType = fieldType;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String getContext() {
        return context;
    }

    @Override
    public void setContext(String context) {
        this.context = context;
    }

    @Override
    public Object[] getListItemsValue() {
        return listItemsValue;
    }

    @Override
    public void setListItemsValue(Object[] listItemsValue) {
        this.listItemsValue = listItemsValue;
    }

    @Override
    public Map<String, IElementParameter> getChildParameters() {
        return childParameters;
    }

    private final List<IElementParameterDefaultValue> defaultValues = new ArrayList<>();

    private boolean readOnly;

    @Override
    public List<IElementParameterDefaultValue> getDefaultValues() {
        return defaultValues;
    }

    @Override
    public boolean isReadOnly() {
        return readOnly;
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        if (originalityReadOnly == null) {
            originalityReadOnly = readOnly; // the first setting is the one the parameter was made with
        }
        this.readOnly = readOnly;
    }

    private String group;

    private Boolean originalityReadOnly;

    private String[] listItemsDisplayName;

    private boolean show = true;

    @Override
    public String getGroup() {
        return group;
    }

    @Override
    public void setGroup(String group) {
        this.group = group;
    }

    @Override
    public boolean getOriginalityReadOnly() {
        return originalityReadOnly == null ? readOnly : originalityReadOnly;
    }

    @Override
    public String[] getListItemsDisplayName() {
        return listItemsDisplayName;
    }

    @Override
    public void setListItemsDisplayName(String[] listItemsDisplayName) {
        this.listItemsDisplayName = listItemsDisplayName;
    }

    /**
     * This stub ignores listParam and returns only the flag set by setShow, which is true until
     * changed. The host's class also evaluates the parameter's show-if and not-show-if conditions
     * against listParam.
     */
    @Override
    public boolean isShow(java.util.List<? extends IElementParameter> listParam) {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
