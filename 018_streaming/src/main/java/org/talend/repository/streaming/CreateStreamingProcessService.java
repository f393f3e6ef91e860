/*
 * Builds the process models, editor inputs and edit action for streaming jobs, as a stateless
 * factory where every call returns a new object. The three create methods each map a Property to a
 * different Process subclass (Spark, Spark Streaming or Structured Stream), and return null when
 * the property is null. Both editor-input overloads wrap the ProcessItem in a
 * StreamingProcessEditorInput. The edit action is bound to one repository node.
 */
package org.talend.repository.streaming;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.Property;
import org.talend.designer.core.ICreateStormProcessService;
import org.talend.designer.core.ui.editor.ProcessEditorInput;
import org.talend.designer.core.ui.editor.process.Process;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.spark.editor.SparkProcess;
import org.talend.repository.spark.editor.SparkStreamingProcess;
import org.talend.repository.spark.editor.StructuredStreamProcess;
import org.talend.repository.streaming.actions.EditStreamingProcessAction;
import org.talend.repository.streaming.editor.StreamingProcessEditorInput;

/**
 * Create a new {@link Process}.
 */
public class CreateStreamingProcessService implements ICreateStormProcessService {

    @Override
    public Process createSparkProcess(Property property) {
        // A null property yields null instead of a process, so callers must check the result
        // before using it.
        if (property == null) {
            return null;
        }
        return new SparkProcess(property);
    }

    @Override
    public Process createSparkStreamProcess(Property property) {
        if (property == null) {
            return null;
        }
        return new SparkStreamingProcess(property);
    }

    @Override
    public Process createSparkStructuredStreamProcess(Property property) {
        if (property == null) {
            return null;
        }
        return new StructuredStreamProcess(property);
    }
    
    /**
     * Nothing is caught here, so any PersistenceException raised while building the input reaches
     * the caller unchanged.
     */
    @Override
    public ProcessEditorInput getStromProcessEditorInput(ProcessItem processItem, boolean load) throws PersistenceException {

        return new StreamingProcessEditorInput(processItem, load);
    }

    @Override
    public ProcessEditorInput getStromProcessEditorInput(ProcessItem processItem, boolean load, boolean lastVersion,
            boolean readOnly) throws PersistenceException {
        // The lastVersion and readOnly flags are passed straight to the input; the shorter
        // overload leaves them to that constructor's defaults.
        return new StreamingProcessEditorInput(processItem, load, lastVersion, readOnly);
    }

    @Override
    public IAction getEditProcessAction(final RepositoryNode result) {
        // The anonymous subclass overrides getSelection so the action always works on the captured
        // result node, whatever is currently selected in any viewer.
        return new EditStreamingProcessAction() {

            @Override
            public ISelection getSelection() {
                return new StructuredSelection(result);
            }

        };
    }

}
