/*
 * Lists the image resources of the SAP repository plugin; each constant carries an icon path that
 * is resolved against SAPImage.class as its location.
 */
package org.talend.repository.sap;

import org.talend.commons.ui.runtime.image.IImage;

/**
 * 
 * Images of the SAP repository plugin. <br/>
 * 
 */
public enum SAPImage implements IImage {

    SAP_IDOC_Structures("/icons/struct.gif"); //$NON-NLS-1$

    private String path;

    private SAPImage(String path) {
        this.path = path;
    }

    @Override
    public Class getLocation() {
        return SAPImage.class;
    }

    @Override
    public String getPath() {
        return path;
    }

}
