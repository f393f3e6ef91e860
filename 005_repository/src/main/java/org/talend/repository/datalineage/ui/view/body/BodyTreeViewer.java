/*
 * Draws the children of a RootDataElement as draw2d TreeBranch figures stacked on a FigureCanvas.
 * setInput() only stores the root; refresh() rebuilds every figure and clears the selection, so a
 * new input shows only after refresh(). Clicking a selectable figure sets the selection field. The
 * context menu reads that field each time it opens: all three actions are initialised with it, and
 * only the enabled ones are shown.
 */
package org.talend.repository.datalineage.ui.view.body;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Composite;
import org.talend.commons.ui.swt.geftree.figure.TreeBranch;
import org.talend.repository.datalineage.analysis.model.ModelManager;
import org.talend.repository.datalineage.analysis.model.figures.DataElementFigure;
import org.talend.repository.datalineage.analysis.tools.DataAnalysisFigureFactory;
import org.talend.repository.datalineage.ui.view.ImpactAnalysisView;
import org.talend.repository.datalineage.ui.view.body.actions.AbstractBodyAction;
import org.talend.repository.datalineage.ui.view.body.actions.LocateToAction;
import org.talend.repository.datalineage.ui.view.body.actions.ShowContextAction;
import org.talend.repository.datalineage.ui.view.body.actions.ShowMetadataTableAction;
import org.talend.repository.model.datalineage.ColumnDataElement;
import org.talend.repository.model.datalineage.DataElement;
import org.talend.repository.model.datalineage.RootDataElement;
import org.talend.repository.model.datalineage.SchemaDataElement;

/**
 * The body of the view: the result tree, one branch a data element with its figure, a schema showing its columns
 * as branches. A click selects a branch; its menu holds the actions that apply to it.
 */
public class BodyTreeViewer {

    /**
     * Created in the constructor under the view's body composite.
     */
    private final FigureCanvas canvas;

    /**
     * ToolbarLayout(false) stacks the top-level branches vertically.
     */
    private final Figure contents = new Figure();

    /**
     * The order of this list is the order of the entries in the context menu.
     */
    private final List<AbstractBodyAction> actions = new ArrayList<AbstractBodyAction>();

    /**
     * The root itself is never drawn; only its children become top-level branches.
     */
    private RootDataElement input;

    /**
     * Null until a selectable figure is pressed, and reset to null by every refresh().
     */
    private TreeBranch selection;

    public BodyTreeViewer(ImpactAnalysisView view, Composite parent) {
        canvas = new FigureCanvas(parent);
        contents.setLayoutManager(new ToolbarLayout(false));
        canvas.setContents(contents);
        actions.add(new LocateToAction(view));
        actions.add(new ShowContextAction(view));
        actions.add(new ShowMetadataTableAction(view));
        MenuManager menu = new MenuManager();
        // The menu is emptied before each showing, so the listener rebuilds it for the current
        // selection instead of adding the actions again every time.
        menu.setRemoveAllWhenShown(true);
        menu.addMenuListener(new IMenuListener() {

            @Override
            public void menuAboutToShow(IMenuManager manager) {
                for (AbstractBodyAction action : actions) {
                    // Each action is initialised even when the selection is null, and decides
                    // through isEnabled() whether it applies.
                    action.init(selection);
                    if (action.isEnabled()) {
                        manager.add(action);
                    }
                }
            }
        });
        canvas.setMenu(menu.createContextMenu(canvas));
    }

    public RootDataElement getInput() {
        return input;
    }

    public void setInput(RootDataElement root) {
        this.input = root;
    }

    public TreeBranch getSelection() {
        return selection;
    }

    /** Draws the tree of the input again. */
    public void refresh() {
        // Old figures are dropped, and with them the selected branch, which is why the selection
        // is reset.
        contents.removeAll();
        selection = null;
        if (input != null) {
            for (DataElement child : input.getChildren()) {
                contents.add(createBranch(child));
            }
        }
        // Lays the canvas contents out again after the branches changed.
        contents.revalidate();
    }

    private TreeBranch createBranch(DataElement element) {
        DataElementFigure figure = DataAnalysisFigureFactory.getFactory().createFigure(element);
        final TreeBranch branch = new TreeBranch(figure);
        // A press on the figure selects its own branch; select() ignores figures that do not allow
        // selection.
        figure.addMouseListener(new MouseListener.Stub() {

            @Override
            public void mousePressed(MouseEvent me) {
                select(branch);
            }
        });
        for (DataElement child : element.getChildren()) {
            branch.addBranch(createBranch(child));
        }
        // Columns become branches only when the schema has no children. For example, a childless
        // schema with three columns gets three column branches, while a schema with children shows
        // only those children.
        if (element instanceof SchemaDataElement && element.getChildren().isEmpty()) {
            for (ColumnDataElement column : ((SchemaDataElement) element).getColumns()) {
                branch.addBranch(createBranch(column));
            }
        }
        // Elements the model marks as force-collapsed start folded; the others keep TreeBranch's
        // default state.
        if (ModelManager.isForceCollapse(element)) {
            branch.setExpanded(false);
        }
        return branch;
    }

    /** Selects a branch whose figure accepts it. */
    public void select(TreeBranch branch) {
        IFigure element = branch.getElement();
        // A figure that is not a DataElementFigure, or that refuses selection, leaves the current
        // selection unchanged.
        if (!(element instanceof DataElementFigure) || !((DataElementFigure) element).enableSelect()) {
            return;
        }
        // The previous figure is unmarked first, so only one branch is shown as selected.
        if (selection != null) {
            ((DataElementFigure) selection.getElement()).setSelected(false);
        }
        selection = branch;
        ((DataElementFigure) element).setSelected(true);
    }
}
