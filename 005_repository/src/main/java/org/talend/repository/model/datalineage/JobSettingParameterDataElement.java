package org.talend.repository.model.datalineage;

/**
 * Groups the job settings that use a value.
 * 
 * @model
 */
public interface JobSettingParameterDataElement extends DataElement {

} // JobSettingParameterDataElement
