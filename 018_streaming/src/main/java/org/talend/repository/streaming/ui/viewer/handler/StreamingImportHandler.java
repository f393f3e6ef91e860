/*
 * Imports repository items of the streaming type, accepting an item only when the base handler's
 * checks pass and its FRAMEWORK additional property names Spark Structured Streaming or Spark
 * Streaming. Item resources are created as TalendXMIResource. The screenshot file is copied before
 * the inherited reference-file copy runs.
 */
package org.talend.repository.streaming.ui.viewer.handler;

import java.io.IOException;

import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.talend.commons.runtime.model.emf.TalendXMIResource;
import org.talend.repository.items.importexport.handlers.HandlerUtil;
import org.talend.repository.items.importexport.handlers.imports.ImportRepTypeHandler;
import org.talend.repository.items.importexport.handlers.model.ImportItem;
import org.talend.repository.items.importexport.manager.ResourcesManager;
import org.talend.repository.streaming.util.StreamingJobUtil;

public class StreamingImportHandler extends ImportRepTypeHandler {

    /**
     * Loads each imported item file as a TalendXMIResource for the given URI.
     */
    protected Resource createItemResource(URI pathUri) {
        return new TalendXMIResource(pathUri);
    }

    @Override
    protected boolean copyReferenceFiles(ResourcesManager resManager, ImportItem importItem) throws IOException {
        // The screenshot copy runs first and its result is not checked, so only the inherited copy
        // decides the return value.
        HandlerUtil.copyScreenshotFile(resManager, importItem);
        return super.copyReferenceFiles(resManager, importItem);
    }

    @Override
    public boolean valid(ImportItem importItem) {
        // The framework check runs only after the base validation passes; a base failure returns
        // false without reading the property.
        boolean valid = super.valid(importItem);
        if (valid) {
            EMap additionalProperties = importItem.getProperty().getAdditionalProperties();
            Object framwork = additionalProperties.get(StreamingJobUtil.FRAMEWORK);
            // An item with no FRAMEWORK entry, or with any other framework value, is rejected even
            // though the base checks passed.
            if (framwork != null) {
                if (StreamingJobUtil.STRUCTURED_STREAM_FRAMEWORK.equals(framwork)
                        || StreamingJobUtil.SPARKSTREAMING_FRAMEWORK.equals(framwork)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

}
