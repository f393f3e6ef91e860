/*
 * Builds process models and editor inputs for Spark batch, Spark Streaming, Spark Structured
 * Streaming and Storm jobs from repository properties and items, and makes an edit action tied to
 * one repository node. The methods share no state and each can be called on its own. The three
 * process factories return null for a null property instead of building anything.
 */
package org.talend.repository.storm;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.Property;
import org.talend.designer.core.ICreateStormProcessService;
import org.talend.designer.core.ui.editor.ProcessEditorInput;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.spark.editor.SparkProcess;
import org.talend.repository.spark.editor.SparkStreamingProcess;
import org.talend.repository.spark.editor.StructuredStreamProcess;
import org.talend.repository.storm.actions.EditStormProcessAction;
import org.talend.repository.storm.editor.StormProcessEditorInput;

public class CreateStormProcessService implements ICreateStormProcessService {

    /**
     * Returns null when the property is null; otherwise it returns a new SparkProcess built from
     * that property.
     */
    public org.talend.designer.core.ui.editor.process.Process createSparkProcess(Property property) {
        if (property == null) {
            return null;
        }
        return new SparkProcess(property);
    }

    public org.talend.designer.core.ui.editor.process.Process createSparkStreamProcess(Property property) {
        if (property == null) {
            return null;
        }
        return new SparkStreamingProcess(property);
    }

    public org.talend.designer.core.ui.editor.process.Process createSparkStructuredStreamProcess(Property property) {
        // Uses the same null guard as the two factories above, written as a conditional
        // expression.
        return property == null ? null : new StructuredStreamProcess(property);
    }

    /**
     * The load flag goes straight to the Storm editor input, and a PersistenceException from its
     * constructor reaches the caller.
     */
    public ProcessEditorInput getStromProcessEditorInput(ProcessItem processItem, boolean load) throws PersistenceException {
        return new StormProcessEditorInput(processItem, load);
    }

    /**
     * This overload also passes lastVersion and readOnly to the editor input.
     */
    public ProcessEditorInput getStromProcessEditorInput(ProcessItem processItem, boolean load, boolean lastVersion,
            boolean readOnly) throws PersistenceException {
        return new StormProcessEditorInput(processItem, load, lastVersion, readOnly);
    }

    /**
     * Returns an anonymous EditStormProcessAction whose selection is always the given node, so
     * running it acts on that node rather than on the view's current selection.
     */
    public IAction getEditProcessAction(RepositoryNode result) {
        return new EditStormProcessAction() {

            @Override
            public ISelection getSelection() {
                // Builds a new single-element selection on every call.
                return new StructuredSelection(result);
            }

        };
    }

}
