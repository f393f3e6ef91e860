// Stand-in for the host's setting of the components a repository item creates when dropped on a job: the input and
// output components, the repository type and the item classes it applies to.
package org.talend.core.repository;

import org.talend.core.model.properties.Item;
import org.talend.core.model.utils.IComponentName;

public class RepositoryComponentSetting implements IComponentName {

    private String name;

    private String repositoryType;

    private boolean withSchema;

    private String inputComponent;

    private String outputComponent;

    private String defaultComponent;

    private Class<Item>[] classes;

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRepositoryType() {
        return repositoryType;
    }

    public void setRepositoryType(String repositoryType) {
        this.repositoryType = repositoryType;
    }

    public boolean withSchema() {
        return withSchema;
    }

    public void setWithSchema(boolean withSchema) {
        this.withSchema = withSchema;
    }

    @Override
    public String getInputComponentName() {
        return inputComponent;
    }

    public void setInputComponent(String inputComponent) {
        this.inputComponent = inputComponent;
    }

    @Override
    public String getOutPutComponentName() {
        return outputComponent;
    }

    public void setOutputComponent(String outputComponent) {
        this.outputComponent = outputComponent;
    }

    /** The component made when the user picks none: the default one, else the input one. */
    @Override
    public String getDefaultComponentName() {
        return defaultComponent != null ? defaultComponent : inputComponent;
    }

    public void setDefaultComponent(String defaultComponent) {
        this.defaultComponent = defaultComponent;
    }

    public Class<Item>[] getClasses() {
        return classes;
    }

    public void setClasses(Class<Item>[] classes) {
        this.classes = classes;
    }
}
