/*
 * Cell editor for git-merge property trees that, for context-group diffs, yields a ContextValue
 * holder instead of the parent's value. setCurrentDiff copies the value, prompt flag and prompt
 * text from the context parameter on the current side's diff element into that holder. doGetValue
 * returns the holder only when the diff's compare type is CONTEXT_GROUP. setCurrentDiff must run
 * before the value is read, or the holder stays empty.
 */
package org.talend.repository.gitmerge.ui.edit.contentview.tree.celleditor;

import org.eclipse.swt.widgets.Composite;
import org.talend.commons.ui.runtime.swt.tableviewer.celleditor.CellEditorDialogBehavior;
import org.talend.core.model.process.IContextParameter;
import org.talend.repository.gitmerge.ui.edit.configuration.GitCompareConfiguration;
import org.talend.repository.gitmerge.ui.edit.model.CompareType;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;
import org.talend.repository.gitmerge.ui.edit.model.element.LinkedDiffElement;

public class ContextValuePropertiesSetupCellEditor extends PropertiesSetupCellEditor {

    /**
     * Filled in place when an element exists, so a reference already taken from getContextValue
     * sees the update; on a missing element it is replaced, and old references go stale.
     */
    private ContextValue contextValue = new ContextValue();

    public ContextValuePropertiesSetupCellEditor(Composite parent, CellEditorDialogBehavior cellEditorBehavior,
            GitCompareConfiguration compareConfiguration, JobDiff structureSelectedDiff) {
        super(parent, cellEditorBehavior, compareConfiguration, structureSelectedDiff);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.talend.repository.gitmerge.ui.edit.contentview.tree.celleditor.PropertiesSetupCellEditor#doGetValue()
     */
    @Override
    protected Object doGetValue() {
        // Any other compare type falls through to the parent's value.
        if (getCurrentDiff().getCompareType() == CompareType.CONTEXT_GROUP) {
            return this.contextValue;
        }
        return super.doGetValue();
    }

    /**
     * Getter for contextValue.
     * 
     * @return the contextValue
     */
    public ContextValue getContextValue() {
        return this.contextValue;
    }

    @Override
    public void setCurrentDiff(JobDiff currentDiff) {
        super.setCurrentDiff(currentDiff);
        // When no element exists for this side, the holder is replaced by a fresh empty one.
        LinkedDiffElement diffElement = this.getDiffElementBySide();
        if (diffElement != null) {
            // The cast expects the side's element to be an IContextParameter; any other type
            // throws ClassCastException.
            IContextParameter element = (IContextParameter) diffElement.getElement();
            if (element != null) {
                contextValue.setValue(element.getValue());
                contextValue.setNeedPrompt(element.isPromptNeeded());
                contextValue.setPrompt(element.getPrompt());
            } else {
                contextValue = new ContextValue();
            }
        } else {
            contextValue = new ContextValue();
        }
    }
}
