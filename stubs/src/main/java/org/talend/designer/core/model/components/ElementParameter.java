// Stand-in for the host's element parameter: a named value held by a node, connection or process.
package org.talend.designer.core.model.components;

import org.talend.core.model.process.EComponentCategory;
import org.talend.core.model.process.IElement;
import org.talend.core.model.process.IElementParameter;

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
}
