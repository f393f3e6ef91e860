/*
 * Base for actions in the impact analysis view's body tree. It keeps the owning view and turns the
 * selected tree branch into the DataElement that its figure shows. It also caches that element as
 * the model for run(). init clears the model and lets the base class set itself up for the branch.
 * Only if the action is then enabled does it store the selected element, so a disabled action has
 * a null model.
 */
package org.talend.repository.datalineage.ui.view.body.actions;

import org.eclipse.draw2d.IFigure;
import org.eclipse.swt.widgets.Shell;
import org.talend.commons.ui.swt.geftree.action.AbstractTreeAction;
import org.talend.commons.ui.swt.geftree.figure.TreeBranch;
import org.talend.repository.model.datalineage.DataElement;
import org.talend.repository.datalineage.analysis.model.figures.DataElementFigure;
import org.talend.repository.datalineage.ui.view.ImpactAnalysisView;

public abstract class AbstractBodyAction extends AbstractTreeAction {

    private final ImpactAnalysisView viewPart;

    private DataElement model;

    public AbstractBodyAction(ImpactAnalysisView viewPart) {
        this.viewPart = viewPart;
    }

    public AbstractBodyAction(ImpactAnalysisView viewPart, String id, String label) {
        super(id, label);
        this.viewPart = viewPart;
    }

    protected ImpactAnalysisView getViewPart() {
        return this.viewPart;
    }

    protected Shell getViewPartShell() {
        return getViewPart().getSite().getShell();
    }

    /**
     * Yields null when nothing is selected or when the branch's figure is not a DataElementFigure;
     * otherwise it yields the figure's model.
     */
    public DataElement getSelectDataElement() {
        TreeBranch selection = getSelection();
        if (selection != null) {
            IFigure element = selection.getElement();
            if (element instanceof DataElementFigure) {
                return ((DataElementFigure) element).getModel();
            }
        }
        return null;
    }

    public DataElement getModel() {
        return model;
    }

    public void setModel(DataElement model) {
        this.model = model;
    }

    /**
     * Default is disabled; subclasses return true only for the element kinds they handle.
     */
    public boolean calcEnable() {
        return false;
    }

    @Override
    public void init(TreeBranch branch) {
        // Clearing first keeps an element from an earlier selection from surviving when the action
        // ends up disabled.
        setModel(null);
        super.init(branch);
        if (isEnabled()) {
            setModel(getSelectDataElement());
        }
    }

}
