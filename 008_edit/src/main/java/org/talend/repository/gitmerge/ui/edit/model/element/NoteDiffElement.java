/*
 * Links one compare-tree entry to a single note of the job on its side, which is found only by its
 * position on the canvas. The constructor stores that point. It also makes the string "x,y" the
 * element's unique name. Each call to getElement scans the side's notes again, so the element
 * follows whichever note sits at that point now. getName reads that note's text.
 */
package org.talend.repository.gitmerge.ui.edit.model.element;

import org.eclipse.draw2d.geometry.Point;
import org.talend.core.model.process.IProcess2;
import org.talend.designer.core.ui.editor.notes.Note;
import org.talend.designer.core.ui.editor.process.Process;
import org.talend.repository.gitmerge.ui.edit.model.CompareType;

/**
 * A note of the job; notes have no name, so the element finds its note by location.
 */
public class NoteDiffElement extends ElementDiff {

    private final Point location;

    public NoteDiffElement(LinkedDiffElement parent, Point location, CompareType compareType) {
        this(parent, location, compareType, null);
    }

    public NoteDiffElement(LinkedDiffElement parent, Point location, CompareType compareType, CompareType stepType) {
        // The unique name is the point written as "x,y". For example, Point(40, 120) gives
        // "40,120". A null location gives a null name.
        super(parent, location == null ? null : location.x + "," + location.y, compareType, stepType); //$NON-NLS-1$
        this.location = location;
    }

    public Point getLocation() {
        return location;
    }

    @Override
    public Note getElement() {
        IProcess2 process = getProcess();
        // Only a Process has a note list to scan. A null location would match nothing, so it
        // returns at once.
        if (!(process instanceof Process) || location == null) {
            return null;
        }
        for (Note note : ((Process) process).getNotes()) {
            // Point equality compares x and y. If two notes share a point, the first one in the
            // list wins.
            if (location.equals(note.getLocation())) {
                return note;
            }
        }
        return null;
    }

    /** The text of the note, or null when the side lacks it. */
    @Override
    public String getName() {
        Note note = getElement();
        if (note == null) {
            return null;
        }
        // A note without text is labelled with the compare type's display name.
        return note.getText() == null ? getCompareType().getDisplayName() : note.getText();
    }
}
