/*
 * Turns a tree viewer's input into rows. Top-level elements come from a list or array input, and
 * only map entries whose value is a list have children, so plain strings are leaves. The provider
 * holds nothing derived from the input, and inputChanged and dispose do nothing, so a new input
 * takes effect on the next getElements.
 */
package org.talend.repository.gitprovider.ui.dialog;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.talend.core.model.general.Project;
import org.talend.repository.gitprovider.core.GitHandler;

/**
 * Tree of the branches and tags of a project, over what GitHandler.getBranchsfromRepository answers: the default
 * branch names as plain strings, then the "branches" and "tags" groups as entries of their names.
 */
public class GITTreeContentProvider implements ITreeContentProvider {

    private final Project project;

    private final GitHandler gitHandler;

    public GITTreeContentProvider(Project project, GitHandler gitHandler) {
        this.project = project;
        this.gitHandler = gitHandler;
    }

    public Project getProject() {
        return project;
    }

    public GitHandler getGitHandler() {
        return gitHandler;
    }

    @Override
    public Object[] getElements(Object inputElement) {
        // A list input is turned into a new array, so later changes to the list show only after
        // the viewer refreshes.
        if (inputElement instanceof List) {
            return ((List<?>) inputElement).toArray();
        }
        // An array input is returned as it is, with no copy.
        if (inputElement instanceof Object[]) {
            return (Object[]) inputElement;
        }
        // Any other input, null included, gives an empty tree rather than an error.
        return new Object[0];
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        // Only an entry whose value is a list expands; an entry with any other value, and a plain
        // string name, has no children.
        if (parentElement instanceof Map.Entry) {
            Object value = ((Map.Entry<?, ?>) parentElement).getValue();
            if (value instanceof List) {
                return ((List<?>) value).toArray();
            }
        }
        return new Object[0];
    }

    @Override
    public Object getParent(Object element) {
        // Null for every element: the entries and names keep no link to the group they came from.
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        // Builds the children just to count them, so an entry with an empty list shows no expand
        // arrow.
        return getChildren(element).length > 0;
    }

    @Override
    public void dispose() {
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }
}
