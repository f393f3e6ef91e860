// Stand-in for EGit's filter of the open models: those whose file is in the work tree of a repository.
package org.eclipse.egit.ui.internal;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.Saveable;
import org.eclipse.ui.ISaveableFilter;

public class RepositorySaveableFilter implements ISaveableFilter {

    private final Repository repository;

    public RepositorySaveableFilter(Repository repository) {
        this.repository = repository;
    }

    @Override
    public boolean select(Saveable saveable, IWorkbenchPart[] containingParts) {
        for (IWorkbenchPart part : containingParts) {
            if (part instanceof IEditorPart) {
                IFile file = ((IEditorPart) part).getEditorInput().getAdapter(IFile.class);
                if (file != null && file.getLocation() != null && file.getLocation().toFile().getAbsolutePath()
                        .startsWith(repository.getWorkTree().getAbsolutePath() + File.separator)) {
                    return true;
                }
            }
        }
        return false;
    }
}
