/*
 * Lists the two hidden map components that SparkDataProcessUtil splices onto connections, each
 * constant holding its component name.
 */
package org.talend.repository.spark.editor;

public enum DummyMapType {

    DUMMYMAP("tDummyMap"), //$NON-NLS-1$
    DUMMYMAPKEY("tDummyMapKey"); //$NON-NLS-1$

    private String componentName;

    DummyMapType(String componentName) {
        this.componentName = componentName;
    }

    public String getCompomentName() {
        return componentName;
    }
}
