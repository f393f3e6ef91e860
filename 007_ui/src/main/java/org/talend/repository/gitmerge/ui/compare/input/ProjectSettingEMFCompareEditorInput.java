/*
 * Builds a three-way EMF comparison of the project file and wraps it as an editor input. Ours is
 * the resource set already holding the open EMF project, so merges edit it in place; theirs and
 * the base are fresh resource sets loaded from files, and a missing file leaves that side null.
 */
package org.talend.repository.gitmerge.ui.compare.input;

import java.io.File;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.EMFCompare;
import org.eclipse.emf.compare.domain.ICompareEditingDomain;
import org.eclipse.emf.compare.domain.impl.EMFCompareEditingDomain;
import org.eclipse.emf.compare.ide.ui.internal.configuration.EMFCompareConfiguration;
import org.eclipse.emf.compare.rcp.internal.extension.impl.EMFCompareBuilderConfigurator;
import org.eclipse.emf.compare.scope.DefaultComparisonScope;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.repository.gitmerge.editorinput.ITalendCompareEditorInput;
import org.talend.repository.gitmerge.items.AbstractConflictUIItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.talend.repository.gitmerge.ui.managers.ConflictsXmiResourceManager;

/**
 * The compare editor of the project file: ours is the project as the repository holds it (saved with the project),
 * theirs and the base are read from their versions of the file.
 */
public class ProjectSettingEMFCompareEditorInput extends StdEMFCompareEditorInput {

    public ProjectSettingEMFCompareEditorInput(EMFCompareConfiguration configuration, Comparison comparison,
            ICompareEditingDomain editingDomain, AdapterFactory adapterFactory, AbstractConflictUIItem conflictUIItem,
            ConflictsXmiResourceManager xrmLeft) {
        super(configuration, comparison, editingDomain, adapterFactory, conflictUIItem, xrmLeft);
    }

    public static ITalendCompareEditorInput createEMFCompareEditorInput(EMFCompareConfiguration configuration,
            AbstractConflictUIItem conflictUIItem) throws Exception {
        // The item's first conflict file is taken as the project file and supplies the files of
        // the other two versions.
        ConflictFile projectFile = conflictUIItem.getConflictItem().getConflictFiles().get(0);
        ResourceSet left = conflictUIItem.getConflictItem().getProjectConflictManager().getConflictProject().getEmfProject()
                .eResource().getResourceSet();
        ResourceSet right = load(projectFile.getOthersVersionFile());
        ResourceSet ancestor = load(projectFile.getSelfParentVersionFile());
        EMFCompare.Builder builder = EMFCompare.builder();
        // Fills the builder from EMF Compare's RCP configuration, so the registered match engines
        // and post-processors take part.
        EMFCompareBuilderConfigurator.createDefault().configure(builder);
        // With a null ancestor, when no base file exists, the comparison is two-way.
        Comparison comparison = builder.build().compare(new DefaultComparisonScope(left, right, ancestor));
        // The editing domain spans all three resource sets, items are labelled through all
        // registered adapter factories, and the resource manager works on ours.
        return new ProjectSettingEMFCompareEditorInput(configuration, comparison,
                EMFCompareEditingDomain.create(left, right, ancestor),
                new ComposedAdapterFactory(ComposedAdapterFactory.Descriptor.Registry.INSTANCE), conflictUIItem,
                new ConflictsXmiResourceManager(left));
    }

    private static ResourceSet load(File file) {
        // Null, or a path that is missing or a directory, yields null instead of an empty resource
        // set.
        if (file == null || !file.isFile()) {
            return null;
        }
        ResourceSet resourceSet = XmiResourceManager.newResourceSet();
        // Loads at once on demand; a file that cannot be parsed throws here, and the caller passes
        // the exception on.
        resourceSet.getResource(URI.createFileURI(file.getAbsolutePath()), true);
        return resourceSet;
    }
}
