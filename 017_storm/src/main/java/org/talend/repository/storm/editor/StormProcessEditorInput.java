/*
 * Editor input for a streaming job item; the job model it creates is chosen from the item's
 * framework.
 */
package org.talend.repository.storm.editor;

import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.properties.ProcessItem;
import org.talend.designer.core.ui.editor.ProcessEditorInput;
import org.talend.designer.core.ui.editor.process.Process;
import org.talend.repository.spark.editor.SparkStreamingProcess;
import org.talend.repository.storm.util.StormJobUtil;

/**
 * Editor input of a streaming job: a Spark Streaming job model for the "Spark Streaming" framework, a Storm one
 * otherwise.
 */
public class StormProcessEditorInput extends ProcessEditorInput {

    /**
     * Both constructors only delegate; the choice of model is made in createProcess.
     */
    public StormProcessEditorInput(ProcessItem item, boolean load) throws PersistenceException {
        super(item, load);
    }

    public StormProcessEditorInput(ProcessItem item, boolean load, Boolean lastVersion, Boolean readOnly)
            throws PersistenceException {
        super(item, load, lastVersion, readOnly);
    }

    @Override
    protected Process createProcess() {
        // Only an exact match picks Spark Streaming; Storm, any other text or no framework at all
        // gives a StormProcess.
        if ("Spark Streaming".equals(StormJobUtil.getFramework(getItem()))) { //$NON-NLS-1$
            return new SparkStreamingProcess(getItem().getProperty());
        }
        return new StormProcess(getItem().getProperty());
    }
}
