/*
 * Image constants for this plugin: each carries a resource path, and getLocation names this enum
 * class as the class that path is resolved against.
 */
package org.talend.repository.bigdataconfigurations.ui.node;

import org.talend.commons.ui.runtime.image.IImage;

public enum EBigdataConfigurationsPluginImage implements IImage {

    CONN_RESOURCE_ICON("/icons/bdcConnectionsNode.gif"); //$NON-NLS-1$
    
    private String path;
    
    /**
     * A constant declared without a path would get the unknown-icon path.
     */
    private EBigdataConfigurationsPluginImage() {
    	path = "/icons/unknown.gif";
    }
    
    private EBigdataConfigurationsPluginImage(String path) {
    	this.path = path;
    }

    public String getPath() {
        return this.path;
    }

    public Class getLocation() {
        return EBigdataConfigurationsPluginImage.class;
    }

}
