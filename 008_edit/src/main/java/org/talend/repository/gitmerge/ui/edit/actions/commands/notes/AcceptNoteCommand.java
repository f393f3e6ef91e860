package org.talend.repository.gitmerge.ui.edit.actions.commands.notes;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.talend.designer.core.ui.editor.notes.Note;
import org.talend.designer.core.ui.editor.process.Process;
import org.talend.repository.gitmerge.ui.edit.actions.commands.AcceptCommand;
import org.talend.repository.gitmerge.ui.edit.actions.commands.utils.ParameterUtils;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;

/**
 * Accepts the remote version of one note (or with the second constructor, another note's): a local-only note is
 * removed, a remote-only one copied in, else the text, size and opacity are taken and, unless told not to, the
 * parameters too.
 */
public class AcceptNoteCommand extends AcceptCommand {

    private Note localNote;

    private final Note sourceNote;

    private boolean acceptParam = true;

    public AcceptNoteCommand(JobDiff jobDiff) {
        this(jobDiff, (Note) jobDiff.getLeft().getElement(), (Note) jobDiff.getRight().getElement());
    }

    public AcceptNoteCommand(JobDiff jobDiff, Note localNote, Note originalNote) {
        this.jobDiff = jobDiff;
        this.localNote = localNote;
        this.sourceNote = originalNote;
    }

    /** Whether the parameters of the note are taken too (the design step takes the note's shape only). */
    public void setAcceptParam(boolean acceptParam) {
        this.acceptParam = acceptParam;
    }

    @Override
    public boolean canUndo() {
        return false;
    }

    @Override
    public void execute() {
        Process localProcess = (Process) jobDiff.getLeft().getProcess();
        if (sourceNote == null) {
            if (localNote != null) {
                localProcess.removeNote(localNote);
            }
        } else {
            boolean newNote = localNote == null;
            if (newNote) {
                localNote = new Note();
                localNote.setLocation(new Point(sourceNote.getLocation()));
                localProcess.addNote(localNote);
            }
            localNote.setText(sourceNote.getText());
            localNote.setSize(new Dimension(sourceNote.getSize()));
            localNote.setOpaque(sourceNote.isOpaque());
            if (acceptParam || newNote) {
                ParameterUtils.copyParameters(sourceNote.getElementParameters(), localNote.getElementParameters(), localNote,
                        null);
            }
        }
        resolved(jobDiff);
    }
}
