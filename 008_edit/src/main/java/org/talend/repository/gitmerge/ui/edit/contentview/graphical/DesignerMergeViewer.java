/*
 * Draws the job of one side of a diff as a read-only GEF drawing: components as labels at their
 * saved positions, notes as grey labels, and links as arrows between them. setInput picks this
 * side's process and makes it the contents, and the edit part factory turns the process, its
 * nodes, its notes and its connections into edit parts. refresh gathers the elements of the
 * selected diff and all its descendants into a highlight set, then redraws every part, and each
 * part outlines itself in red when its model is in that set.
 */
package org.talend.repository.gitmerge.ui.edit.contentview.graphical;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.IProcess2;
import org.talend.designer.core.ui.editor.nodes.Node;
import org.talend.designer.core.ui.editor.notes.Note;
import org.talend.designer.core.ui.editor.process.Process;
import org.talend.repository.gitmerge.ui.edit.actions.CompareEditorMenuProvider;
import org.talend.repository.gitmerge.ui.edit.api.IDesignerMergeViewer;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;
import org.talend.repository.gitmerge.ui.edit.model.element.LinkedDiffElement;

/**
 * One side of the design compare: the job of the side drawn as its components (at their places), links and notes,
 * the ones of the selected difference outlined in red.
 */
public class DesignerMergeViewer implements IMergeViewer, IDesignerMergeViewer {

    private final MergeViewerSide side;

    private final ScrollingGraphicalViewer viewer = new ScrollingGraphicalViewer();

    private final Set<Object> highlighted = new HashSet<Object>();

    private JobDiff structureSelectedDiff;

    private Object input;

    public DesignerMergeViewer(Composite parent, MergeViewerSide side, EditDomain editDomain) {
        this.side = side;
        viewer.createControl(parent);
        viewer.setRootEditPart(new ScalableFreeformRootEditPart());
        viewer.setEditPartFactory(new DesignPartFactory());
        // Both sides get the same edit domain from their content viewer, so they share one command
        // stack.
        viewer.setEditDomain(editDomain);
        viewer.setContextMenu(new CompareEditorMenuProvider(viewer));
    }

    public ScrollingGraphicalViewer getGraphicalViewer() {
        return viewer;
    }

    @Override
    public MergeViewerSide getSide() {
        return side;
    }

    @Override
    public void setStructureSelectedDiff(JobDiff structureSelectedDiff) {
        this.structureSelectedDiff = structureSelectedDiff;
    }

    /** Shows the job of this side of the diff given; nothing without one (the compare pane clears with null). */
    @Override
    public void setInput(Object input) {
        this.input = input;
        IProcess2 process = null;
        if (input instanceof JobDiff) {
            // The left side reads the diff's left element and the right side its right one; a diff
            // with no element on this side, or an element without a process, gives an empty
            // drawing.
            LinkedDiffElement element = side == MergeViewerSide.LEFT ? ((JobDiff) input).getLeft() : ((JobDiff) input).getRight();
            process = element == null ? null : element.getProcess();
        }
        if (process == null) {
            // The cast selects the setContents(EditPart) overload, which with null removes the
            // current contents.
            viewer.setContents((EditPart) null);
        } else {
            viewer.setContents(process);
        }
        // Redraws at once, so the new contents are outlined from the selected diff set earlier.
        refresh();
    }

    public Object getInput() {
        return input;
    }

    /** The components, links and notes of the selected difference, on this side. */
    public Set<Object> getHighlighted() {
        return highlighted;
    }

    @Override
    public void refresh() {
        // The set is rebuilt on each refresh, so the elements of a previously selected diff lose
        // their red outline; it must be filled before the parts redraw because outline and
        // LinkPart read it.
        highlighted.clear();
        if (structureSelectedDiff != null) {
            collect(structureSelectedDiff);
        }
        if (viewer.getContents() != null) {
            // Contents are null when this side has no job, and then there is nothing to redraw.
            refreshAll(viewer.getContents());
        }
    }

    private void collect(JobDiff diff) {
        // Walks the diff tree depth-first and keeps this side's element of every diff; elements
        // that are not components, links or notes are skipped, as are sides with no element, but
        // their children are still visited. Every child must be a JobDiff, or the cast fails.
        LinkedDiffElement element = side == MergeViewerSide.LEFT ? diff.getLeft() : diff.getRight();
        Object model = element == null ? null : element.getElement();
        if (model instanceof INode || model instanceof IConnection || model instanceof Note) {
            highlighted.add(model);
        }
        for (Object child : diff.getChildren()) {
            collect((JobDiff) child);
        }
    }

    /**
     * part.refresh() redraws the part itself, while children and links that already exist keep
     * their old look, so the recursion refreshes each of them too and all of them re-read the
     * highlight set. A link is refreshed only from its source component's list, so each link is
     * refreshed once.
     */
    private static void refreshAll(EditPart part) {
        part.refresh();
        for (Object child : part.getChildren()) {
            refreshAll((EditPart) child);
        }
        if (part instanceof GraphicalEditPart) {
            for (Object connection : ((GraphicalEditPart) part).getSourceConnections()) {
                ((EditPart) connection).refresh();
            }
        }
    }

    @Override
    public ISelection getSelection() {
        return viewer.getSelection();
    }

    @Override
    public Control getControl() {
        return viewer.getControl();
    }

    private IFigure outline(IFigure figure, Object model) {
        // Highlighted models get a red border two pixels wide, and all others a grey border one
        // pixel wide.
        figure.setBorder(new LineBorder(highlighted.contains(model) ? ColorConstants.red : ColorConstants.gray,
                highlighted.contains(model) ? 2 : 1));
        return figure;
    }

    /** The edit parts of the job drawing. */
    private class DesignPartFactory implements EditPartFactory {

        @Override
        public EditPart createEditPart(EditPart context, Object model) {
            EditPart part;
            if (model instanceof IProcess2) {
                part = new ProcessPart();
            } else if (model instanceof IConnection) {
                part = new LinkPart();
            } else {
                // Everything that is neither the process nor a connection becomes a ShapePart,
                // which draws a Note as a note and anything else as an INode, so only nodes and
                // notes may reach this branch.
                part = new ShapePart();
            }
            part.setModel(model);
            return part;
        }
    }

    /** The canvas: the components and notes of the job. */
    private class ProcessPart extends AbstractGraphicalEditPart {

        @Override
        protected IFigure createFigure() {
            // FreeformLayout places each child at the rectangle ShapePart sets as its constraint.
            FreeformLayer layer = new FreeformLayer();
            layer.setLayoutManager(new FreeformLayout());
            return layer;
        }

        @Override
        protected void createEditPolicies() {
            // read-only drawing
        }

        @Override
        protected List<Object> getModelChildren() {
            // The nodes are copied into a new list, so adding the notes does not change the job's
            // own list; only the designer's Process has notes, and other jobs show their nodes
            // alone.
            List<Object> children = new ArrayList<Object>(((IProcess2) getModel()).getGraphicalNodes());
            if (getModel() instanceof Process) {
                children.addAll(((Process) getModel()).getNotes());
            }
            return children;
        }
    }

    /** A component (its unique name at its place) or a note (its text). */
    private class ShapePart extends AbstractGraphicalEditPart implements NodeEditPart {

        @Override
        protected IFigure createFigure() {
            Label label = new Label();
            // Opaque so that the background colour is painted.
            label.setOpaque(true);
            label.setBackgroundColor(getModel() instanceof Note ? ColorConstants.lightGray : ColorConstants.white);
            return label;
        }

        @Override
        protected void createEditPolicies() {
            // read-only drawing
        }

        @Override
        protected void refreshVisuals() {
            Label label = (Label) getFigure();
            Rectangle bounds;
            if (getModel() instanceof Note) {
                Note note = (Note) getModel();
                label.setText(note.getText() == null ? "" : note.getText()); //$NON-NLS-1$
                bounds = new Rectangle(note.getLocation(), note.getSize());
            } else {
                INode node = (INode) getModel();
                label.setText(node.getUniqueName());
                // The width is the larger of the component's own width (32 when it is not a
                // designer Node) and the text width plus 8. For example, a size of 32 and a name
                // 70 wide give 78. The height is always 24.
                int width = Math.max(node instanceof Node ? ((Node) node).getSize().width : 32,
                        label.getPreferredSize().width + 8);
                bounds = new Rectangle(node.getPosX(), node.getPosY(), width, 24);
            }
            // The border is reset on every redraw, and the bounds become the layout constraint on
            // the canvas, which is what moves the label to its place.
            outline(label, getModel());
            ((GraphicalEditPart) getParent()).setLayoutConstraint(this, label, bounds);
        }

        @Override
        protected List<?> getModelSourceConnections() {
            // Notes have no links, so they get an empty list.
            return getModel() instanceof INode ? ((INode) getModel()).getOutgoingConnections() : new ArrayList<Object>();
        }

        @Override
        protected List<?> getModelTargetConnections() {
            return getModel() instanceof INode ? ((INode) getModel()).getIncomingConnections() : new ArrayList<Object>();
        }

        @Override
        public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connection) {
            // Each line aims at the centre of the label and stops at its border.
            return new ChopboxAnchor(getFigure());
        }

        @Override
        public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connection) {
            return new ChopboxAnchor(getFigure());
        }

        @Override
        public ConnectionAnchor getSourceConnectionAnchor(Request request) {
            return new ChopboxAnchor(getFigure());
        }

        @Override
        public ConnectionAnchor getTargetConnectionAnchor(Request request) {
            return new ChopboxAnchor(getFigure());
        }
    }

    /** A link between two components, with its name. */
    private class LinkPart extends AbstractConnectionEditPart {

        @Override
        protected IFigure createFigure() {
            PolylineConnection line = new PolylineConnection();
            // An arrowhead at the target end shows the link's direction; the name appears only as
            // a tooltip and is read once, when the figure is made.
            line.setTargetDecoration(new PolygonDecoration());
            line.setToolTip(new Label(((IConnection) getModel()).getUniqueName()));
            return line;
        }

        @Override
        protected void createEditPolicies() {
            // read-only drawing
        }

        @Override
        protected void refreshVisuals() {
            // A highlighted link is drawn red and two pixels wide, and every other link black and
            // one pixel wide.
            boolean selected = highlighted.contains(getModel());
            ((PolylineConnection) getFigure()).setForegroundColor(selected ? ColorConstants.red : ColorConstants.black);
            ((PolylineConnection) getFigure()).setLineWidth(selected ? 2 : 1);
        }
    }
}
