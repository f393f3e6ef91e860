// Stand-in for the host's element parameter: a named value of a node, connection or process.
package org.talend.core.model.process;

import java.util.List;
import java.util.Map;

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

    EParameterFieldType getFieldType();

    void setFieldType(EParameterFieldType fieldType);

    String getDisplayName();

    void setDisplayName(String displayName);

    /** The connector the parameter applies to, e.g. "FLOW" for a schema. */
    String getContext();

    void setContext(String context);

    /** The columns of a table parameter (parameters), or the values of a list parameter. */
    Object[] getListItemsValue();

    void setListItemsValue(Object[] listItemsValue);

    /** The parameters grouped under this one, by name (e.g. the PROPERTY_TYPE of a PROPERTY). */
    Map<String, IElementParameter> getChildParameters();

    /** The default values the component declares for the parameter (the first is the one a new node gets). */
    List<IElementParameterDefaultValue> getDefaultValues();

    /** Whether the user may not change the parameter. */
    boolean isReadOnly();

    /** The group of a radio parameter: of the radios of one group, one only is true. */
    String getGroup();

    void setGroup(String group);

    void setReadOnly(boolean readOnly);

    /** Whether the parameter was read-only as the component made it (before any change of the flag). */
    boolean getOriginalityReadOnly();

    /** The labels of the values of a list parameter. */
    String[] getListItemsDisplayName();

    void setListItemsDisplayName(String[] listItemsDisplayName);

    /** Whether the parameter shows, given the other parameters of its element. */
    boolean isShow(java.util.List<? extends IElementParameter> listParam);
}
