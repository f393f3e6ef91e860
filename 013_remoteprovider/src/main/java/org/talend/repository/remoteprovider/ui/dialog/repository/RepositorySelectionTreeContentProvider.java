package org.talend.repository.remoteprovider.ui.dialog.repository;

import java.io.File;
import java.util.Collection;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.talend.core.model.general.Project;

/**
 * Tree of the items of a project taken out of the repository: the input is a collection or an array of elements, and
 * a folder (File) shows the files in it.
 */
public class RepositorySelectionTreeContentProvider implements ITreeContentProvider {

    protected Project project;

    public RepositorySelectionTreeContentProvider(Project project) {
        this.project = project;
    }

    @Override
    public Object[] getElements(Object inputElement) {
        if (inputElement instanceof Collection) {
            return ((Collection<?>) inputElement).toArray();
        } else if (inputElement instanceof Object[]) {
            return (Object[]) inputElement;
        }
        return new Object[0];
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        if (parentElement instanceof File && ((File) parentElement).isDirectory()) {
            return ((File) parentElement).listFiles();
        }
        return new Object[0];
    }

    @Override
    public Object getParent(Object element) {
        if (element instanceof File) {
            return ((File) element).getParentFile();
        }
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        return getChildren(element).length > 0;
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }

    @Override
    public void dispose() {
    }
}
