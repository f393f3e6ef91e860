// Stand-in for the host's note of a job: a text box on the canvas, with its place, size, opacity and the
// parameters that style it.
package org.talend.designer.core.ui.editor.notes;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.talend.core.model.process.IElement;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.IProcess2;

public class Note extends org.talend.core.model.process.Element {

    private IProcess2 process;

    private Point location = new Point(0, 0);

    private Dimension size = new Dimension(125, 50);

    private String text;

    private boolean opaque;

    private final List<IElementParameter> elementParameters = new ArrayList<IElementParameter>();

    public IProcess2 getProcess() {
        return process;
    }

    public void setProcess(IProcess2 process) {
        this.process = process;
    }

    public Point getLocation() {
        return location;
    }

    public void setLocation(Point location) {
        this.location = location;
    }

    public Dimension getSize() {
        return size;
    }

    public void setSize(Dimension size) {
        this.size = size;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isOpaque() {
        return opaque;
    }

    public void setOpaque(boolean opaque) {
        this.opaque = opaque;
    }

    @Override
    public List<IElementParameter> getElementParameters() {
        return elementParameters;
    }
}
