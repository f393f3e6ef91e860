// Stand-in for the host's tMap node of a code-generation graph: its dataset decision follows the job's. It is
// also the external part of a designer tMap node: the mapper settings loaded from the stored job.
package org.talend.designer.mapper;

import org.talend.core.model.process.AbstractNode;
import org.talend.core.model.process.IExternalData;
import org.talend.core.model.process.IExternalNode;
import org.talend.designer.mapper.external.data.ExternalMapperData;

public class MapperComponent extends AbstractNode implements IExternalNode {

    private boolean shouldGenerateDataset;

    public void loadDatasetConditions(boolean jobConditionValid) {
        this.shouldGenerateDataset = jobConditionValid;
    }

    public boolean getShouldGenerateDataset() {
        return shouldGenerateDataset;
    }

    private ExternalMapperData externalData;

    @Override
    public IExternalData getExternalData() {
        return externalData;
    }

    public void setExternalData(ExternalMapperData externalData) {
        this.externalData = externalData;
    }

    @Override
    public boolean useData(String name) {
        return externalData != null && externalData.useData(name);
    }

    private org.talend.designer.core.model.utils.emf.talendfile.AbstractExternalData externalEmfData;

    private org.eclipse.jface.resource.ImageDescriptor screenshot;

    @Override
    public void setExternalData(IExternalData externalData) {
        this.externalData = (ExternalMapperData) externalData;
    }

    @Override
    public org.talend.designer.core.model.utils.emf.talendfile.AbstractExternalData getExternalEmfData() {
        return externalEmfData;
    }

    @Override
    public void setExternalEmfData(org.talend.designer.core.model.utils.emf.talendfile.AbstractExternalData emfData) {
        this.externalEmfData = emfData;
    }

    @Override
    public org.eclipse.jface.resource.ImageDescriptor getScreenshot() {
        return screenshot;
    }

    @Override
    public void setScreenshot(org.eclipse.jface.resource.ImageDescriptor screenshot) {
        this.screenshot = screenshot;
    }
}
