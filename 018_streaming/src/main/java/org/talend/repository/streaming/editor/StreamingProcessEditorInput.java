/*
 * Editor input for streaming jobs that builds the in-memory process model from the item's
 * framework. Both constructors hand all their arguments to the parent unchanged.
 */
package org.talend.repository.streaming.editor;

import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.properties.ProcessItem;
import org.talend.designer.core.ui.editor.ProcessEditorInput;
import org.talend.repository.spark.editor.SparkStreamingProcess;
import org.talend.repository.spark.editor.StructuredStreamProcess;
import org.talend.repository.streaming.util.StreamingJobUtil;

public class StreamingProcessEditorInput extends ProcessEditorInput {

    public StreamingProcessEditorInput(ProcessItem process, boolean load) throws PersistenceException {
        super(process, load);
    }

    public StreamingProcessEditorInput(ProcessItem process, boolean load, Boolean lastVersion,
            Boolean readonly) throws PersistenceException {
        super(process, load, lastVersion, readonly);
    }

    @Override
    protected org.talend.designer.core.ui.editor.process.Process createProcess() {
        // Only an exact "Spark Streaming" framework gives a SparkStreamingProcess. Every other
        // value, null included, gives a StructuredStreamProcess. The item and its property must
        // not be null, because both branches read getItem().getProperty().
        Object framework = StreamingJobUtil.getFramework(getItem());
        if ("Spark Streaming".equals(framework)) { //$NON-NLS-1$
            return new SparkStreamingProcess(getItem().getProperty());
        } else {
            return new StructuredStreamProcess(getItem().getProperty());
        }
    }

}
