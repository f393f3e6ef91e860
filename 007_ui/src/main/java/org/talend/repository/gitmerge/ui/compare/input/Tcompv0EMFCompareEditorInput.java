/*
 * Compare editor input for tcompv0 conflicts, with a nested builder that customises how the
 * standard input is assembled. The builder adds a diff engine bound to the conflict item and the
 * platform match-engine registry to the EMF Compare builder. It wraps the default editing domain
 * in a Tcompv0CompareEditingDomain so merges create tcompv0 merge commands, and its newEditorInput
 * hook makes the inherited build flow return this subclass. The editor input itself adds nothing
 * to StdEMFCompareEditorInput.
 */
package org.talend.repository.gitmerge.ui.compare.input;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.EMFCompare;
import org.eclipse.emf.compare.domain.ICompareEditingDomain;
import org.eclipse.emf.compare.ide.ui.internal.configuration.EMFCompareConfiguration;
import org.eclipse.emf.compare.match.IMatchEngine;
import org.eclipse.emf.compare.rcp.EMFCompareRCPPlugin;
import org.talend.repository.gitmerge.items.AbstractConflictUIItem;
import org.talend.repository.gitmerge.ui.compare.emf.diff.Tcompv0DiffEngine;
import org.talend.repository.gitmerge.ui.compare.emf.edit.Tcompv0AttributeChangeAccessorFactory;
import org.talend.repository.gitmerge.ui.compare.emf.edit.Tcompv0AttributeChangeMerger;
import org.talend.repository.gitmerge.ui.compare.emf.edit.Tcompv0ReferenceChangeMerger;
import org.talend.repository.gitmerge.ui.compare.emf.match.Tcompv0MatchEngineFactory;
import org.talend.repository.gitmerge.ui.managers.ConflictsXmiResourceManager;

public class Tcompv0EMFCompareEditorInput extends StdEMFCompareEditorInput {

    public Tcompv0EMFCompareEditorInput(EMFCompareConfiguration configuration, Comparison comparison,
            ICompareEditingDomain editingDomain, AdapterFactory adapterFactory, AbstractConflictUIItem conflictUIItem,
            ConflictsXmiResourceManager xrmLeft) {
        super(configuration, comparison, editingDomain, adapterFactory, conflictUIItem, xrmLeft);
    }

    /**
     * Each override first calls the StdEMFCompareEditorInputBuilder version and then adjusts or
     * wraps what it returns, so the standard setup stays in place.
     */
    public static class Tcompv0EMFCompareEditorInputBuilder extends StdEMFCompareEditorInputBuilder {

        public Tcompv0EMFCompareEditorInputBuilder(EMFCompareConfiguration compareConfiguration,
                AbstractConflictUIItem conflictUIItem) {
            super(compareConfiguration, conflictUIItem);
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * org.talend.repository.gitmerge.ui.compare.input.StdEMFCompareEditorInput.StdEMFCompareEditorInputBuilder#
         * configureEmfCompareBuilder(org.eclipse.emf.compare.EMFCompare.Builder)
         */
        @Override
        public EMFCompare.Builder configureEmfCompareBuilder(EMFCompare.Builder builder) {
            EMFCompare.Builder configuredBuilder = super.configureEmfCompareBuilder(builder);

            // The diff engine is given the conflict item behind the UI item, so the builder needs
            // a conflict UI item before it is configured.
            configuredBuilder.setDiffEngine(new Tcompv0DiffEngine(getConflictUIItem().getConflictItem()));

            // The builder takes the registry shared through EMFCompareRCPPlugin's default instance
            // rather than a registry built here.
            IMatchEngine.Factory.Registry matchEngineFactoryRegistry = EMFCompareRCPPlugin.getDefault()
                    .getMatchEngineFactoryRegistry();
            configuredBuilder.setMatchEngineFactoryRegistry(matchEngineFactoryRegistry);

            // The results of these getInstance calls are discarded. They matter only for what
            // getInstance does by itself, and they run before the configured builder is returned
            // and used for the comparison.
            Tcompv0MatchEngineFactory.getInstance();

            Tcompv0AttributeChangeMerger.getInstance();
            Tcompv0AttributeChangeAccessorFactory.getInstance();
            Tcompv0ReferenceChangeMerger.getInstance();

            return configuredBuilder;
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * org.talend.repository.gitmerge.ui.compare.input.StdEMFCompareEditorInput.StdEMFCompareEditorInputBuilder#
         * createEditingDomain(org.eclipse.emf.common.notify.Notifier, org.eclipse.emf.common.notify.Notifier,
         * org.eclipse.emf.common.notify.Notifier)
         */
        @Override
        protected ICompareEditingDomain createEditingDomain(Notifier left, Notifier right, Notifier ancestor) {
            // The default domain from the standard builder is kept as the origin domain of the
            // wrapper, and only the wrapper is returned.
            ICompareEditingDomain editingDomain = super.createEditingDomain(left, right, ancestor);
            return new Tcompv0CompareEditingDomain(left, right, ancestor, editingDomain);
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * org.talend.repository.gitmerge.ui.compare.input.StdEMFCompareEditorInput.StdEMFCompareEditorInputBuilder#
         * newEditorInput (org.eclipse.emf.compare.ide.ui.internal.configuration.EMFCompareConfiguration,
         * org.eclipse.emf.compare.Comparison, org.eclipse.emf.compare.domain.ICompareEditingDomain,
         * org.eclipse.emf.common.notify.AdapterFactory,
         * org.talend.repository.gitmerge.items.AbstractConflictUIItem,
         * org.talend.repository.gitmerge.ui.managers.ConflictsXmiResourceManager)
         */
        @Override
        protected StdEMFCompareEditorInput newEditorInput(EMFCompareConfiguration configuration, Comparison comparison,
                ICompareEditingDomain editingDomain, AdapterFactory adapterFactory,
                AbstractConflictUIItem conflictUIItem, ConflictsXmiResourceManager xrmLeft) {
            // This factory hook lets the inherited build steps produce a
            // Tcompv0EMFCompareEditorInput with the same arguments they would give the standard
            // input.
            return new Tcompv0EMFCompareEditorInput(configuration, comparison, editingDomain, adapterFactory,
                    conflictUIItem, xrmLeft);
        }

    }

}
