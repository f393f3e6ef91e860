// Stand-in for the host's ELT map node as the external part of a designer tELT*Map node: the map settings loaded
// from the stored job.
package org.talend.designer.dbmap;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.core.model.process.IExternalData;
import org.talend.core.model.process.IExternalData.ExternalDataType;
import org.talend.core.model.process.IExternalNode;
import org.talend.designer.core.model.utils.emf.talendfile.AbstractExternalData;
import org.talend.designer.dbmap.external.data.ExternalDbMapData;

public class DbMapComponent implements IExternalNode {

    private ExternalDbMapData externalData;

    private AbstractExternalData externalEmfData;

    private ImageDescriptor screenshot;

    @Override
    public IExternalData getExternalData() {
        return externalData;
    }

    @Override
    public void setExternalData(IExternalData externalData) {
        this.externalData = (ExternalDbMapData) externalData;
    }

    /** True when an expression of one of the tables uses the name. */
    @Override
    public boolean useData(String name) {
        return externalData != null && !externalData.getExpressionColumns(name, ExternalDataType.values()).isEmpty();
    }

    @Override
    public AbstractExternalData getExternalEmfData() {
        return externalEmfData;
    }

    @Override
    public void setExternalEmfData(AbstractExternalData emfData) {
        this.externalEmfData = emfData;
    }

    @Override
    public ImageDescriptor getScreenshot() {
        return screenshot;
    }

    @Override
    public void setScreenshot(ImageDescriptor screenshot) {
        this.screenshot = screenshot;
    }
}
