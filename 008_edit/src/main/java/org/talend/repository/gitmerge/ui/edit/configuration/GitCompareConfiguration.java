package org.talend.repository.gitmerge.ui.edit.configuration;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.gef.EditDomain;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.talend.core.model.process.IProcess2;
import org.talend.repository.gitmerge.ui.edit.comparator.ITalendComparator;
import org.talend.repository.gitmerge.ui.edit.contentview.graphical.MergeViewerSide;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;

/**
 * The state of one job compare editor: the comparator, the local job as loaded before any change (the original
 * process), the editor inputs of both sides, the roots of the compare tree and of the content shown, and the command
 * stack (edit domain) every accept runs on.
 */
public class GitCompareConfiguration extends org.eclipse.compare.CompareConfiguration {

    private final ITalendComparator gitMergeComparator;

    private IProcess2 originalProcess;

    private final Map<String, IEditorInput> contentInputs = new HashMap<String, IEditorInput>();

    private JobDiff structureRoot;

    private JobDiff subRoot;

    private EditDomain editorDomain = new EditDomain();

    private IEditorSite editorSite;

    private boolean jobDesignAccepted;

    private boolean acceptLocalDesign;

    /** The compare settings are kept in a store of the editor's own (with the defaults of the compare plug-in). */
    public GitCompareConfiguration(ITalendComparator gitMergeComparator) {
        super(new PreferenceStore());
        this.gitMergeComparator = gitMergeComparator;
    }

    public ITalendComparator getGitMergeComparator() {
        return gitMergeComparator;
    }

    public IProcess2 getOriginalProcess() {
        return originalProcess;
    }

    public void setOriginalProcess(IProcess2 originalProcess) {
        this.originalProcess = originalProcess;
    }

    /** Keeps the editor input of one side, by side name and item id (e.g. "LEFT" + id). */
    public void setContentInput(String key, IEditorInput input) {
        contentInputs.put(key, input);
    }

    public IEditorInput getContentInput(String key) {
        return contentInputs.get(key);
    }

    /** The editor input of that side, or null. */
    public IEditorInput getContentInput(MergeViewerSide side) {
        for (Map.Entry<String, IEditorInput> entry : contentInputs.entrySet()) {
            if (entry.getKey().startsWith(side.name())) {
                return entry.getValue();
            }
        }
        return null;
    }

    public JobDiff getStructrueRoot() {
        return structureRoot;
    }

    public void setStructureRoot(JobDiff structureRoot) {
        this.structureRoot = structureRoot;
    }

    /** The root of the differences the content viewer shows, or null. */
    public JobDiff getSubRoot() {
        return subRoot;
    }

    public void setSubRoot(JobDiff subRoot) {
        this.subRoot = subRoot;
    }

    public EditDomain getEditorDomain() {
        return editorDomain;
    }

    public void setEditorDomain(EditDomain editorDomain) {
        this.editorDomain = editorDomain;
    }

    public IEditorSite getEditorSite() {
        return editorSite;
    }

    public void setEditorSite(IEditorSite editorSite) {
        this.editorSite = editorSite;
    }

    /** Whether the design (local or remote) has been chosen; the parameters can be accepted only then. */
    public boolean isJobDesignAccepted() {
        return jobDesignAccepted;
    }

    public void setJobDesignAccepted(boolean jobDesignAccepted) {
        this.jobDesignAccepted = jobDesignAccepted;
    }

    public boolean isAcceptLocalDesign() {
        return acceptLocalDesign;
    }

    public void setAcceptLocalDesign(boolean acceptLocalDesign) {
        this.acceptLocalDesign = acceptLocalDesign;
    }
}
