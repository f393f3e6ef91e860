// Stand-in for the host's element parameter: a named value of a node, connection or process.
package org.talend.core.model.process;

public interface IElementParameter {

    String getName();

    void setName(String name);

    Object getValue();

    void setValue(Object value);

    EComponentCategory getCategory();

    void setCategory(EComponentCategory category);

    IElement getElement();

    /** The repository value (e.g. "HDFS|HIVE"): the kinds of repository metadata the parameter accepts. */
    String getRepositoryValue();

    void setRepositoryValue(String repositoryValue);

    /** The repository value as it applies now: the set one, else the parameter's value as text. */
    String calcRepositoryValue();
}
