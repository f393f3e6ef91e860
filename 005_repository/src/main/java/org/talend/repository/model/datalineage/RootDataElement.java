package org.talend.repository.model.datalineage;

/**
 * The root of an analysis result; it holds the analysed item.
 * 
 * @model
 */
public interface RootDataElement extends DataElement {

    Object getScreenshot();

    void setScreenshot(Object value);

} // RootDataElement
