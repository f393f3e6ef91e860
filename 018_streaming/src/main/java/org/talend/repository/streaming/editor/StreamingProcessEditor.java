/*
 * Design editor for streaming jobs. The palette and the save step are passed straight to the
 * parent. The components handler is chosen by reading the framework value stored on the process's
 * item.
 */
package org.talend.repository.streaming.editor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.palette.PaletteRoot;
import org.talend.core.model.components.IComponentsHandler;
import org.talend.core.model.properties.Item;
import org.talend.designer.core.ui.editor.AbstractTalendEditor;
import org.talend.repository.spark.editor.SparkStreamingComponentsHandler;
import org.talend.repository.spark.editor.StructuredStreamComponentsHandler;
import org.talend.repository.streaming.util.StreamingJobUtil;

public class StreamingProcessEditor extends AbstractTalendEditor {

    @Override
    protected PaletteRoot getPaletteRoot() {
        return super.getPaletteRoot();
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        super.doSave(monitor);
    }

    @Override
    protected IComponentsHandler initComponentsHandler() {
        // Stays false unless every link in the chain (process, then property, then item framework)
        // is present and the framework equals "Spark Streaming" exactly.
        boolean isSparkStreaming = false;
        if (getProcess() != null && getProcess().getProperty() != null) {
            Item item = getProcess().getProperty().getItem();
            Object framework = StreamingJobUtil.getFramework(item);
            if ("Spark Streaming".equals(framework)) { //$NON-NLS-1$
                isSparkStreaming = true;
            }
        }
        // Any case that is not Spark Streaming gets the structured-stream handler. That includes a
        // missing process or property and a null or unknown framework. For example, "Spark
        // Structured Streaming" and null both end up here.
        if (isSparkStreaming) {
            return new SparkStreamingComponentsHandler();
        } else {
            return new StructuredStreamComponentsHandler();
        }
    }

}
