/*
 * Tacokit variant of the standard compare editor input. The input class adds nothing beyond its
 * type, and all differences live in the builder, which reuses the parent's build() flow and
 * overrides its three hooks. Those hooks add a Tacokit diff engine and the plugin's match engine
 * registry, wrap the standard editing domain in TacokitCompareEditingDomain and make build()
 * return this input type.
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
import org.talend.repository.gitmerge.ui.compare.emf.diff.TacokitDiffEngine;
import org.talend.repository.gitmerge.ui.compare.emf.edit.TacokitAttributeChangeAccessorFactory;
import org.talend.repository.gitmerge.ui.compare.emf.edit.TacokitAttributeChangeMerger;
import org.talend.repository.gitmerge.ui.compare.emf.edit.TacokitReferenceChangeMerger;
import org.talend.repository.gitmerge.ui.compare.emf.match.TacokitMatchEngineFactory;
import org.talend.repository.gitmerge.ui.managers.ConflictsXmiResourceManager;

public class TacokitEMFCompareEditorInput extends StdEMFCompareEditorInput {

    public TacokitEMFCompareEditorInput(EMFCompareConfiguration configuration, Comparison comparison,
            ICompareEditingDomain editingDomain, AdapterFactory adapterFactory, AbstractConflictUIItem conflictUIItem,
            ConflictsXmiResourceManager xrmLeft) {
        super(configuration, comparison, editingDomain, adapterFactory, conflictUIItem, xrmLeft);
    }

    public static class TacokitEMFCompareEditorInputBuilder extends StdEMFCompareEditorInputBuilder {

        public TacokitEMFCompareEditorInputBuilder(EMFCompareConfiguration compareConfiguration,
                AbstractConflictUIItem conflictUIItem) {
            super(compareConfiguration, conflictUIItem);
        }

        @Override
        public org.eclipse.emf.compare.EMFCompare.Builder configureEmfCompareBuilder(
                final org.eclipse.emf.compare.EMFCompare.Builder builder) {
            // The parent configuration runs first, so these settings replace the engines it set up
            // rather than being replaced by them.
            final org.eclipse.emf.compare.EMFCompare.Builder configuredBuilder = super.configureEmfCompareBuilder(builder);

            // The diff engine gets the conflict item, so differences are computed with knowledge
            // of the conflict being shown.
            configuredBuilder.setDiffEngine(new TacokitDiffEngine(getConflictUIItem().getConflictItem()));

            final IMatchEngine.Factory.Registry matchEngineFactoryRegistry = EMFCompareRCPPlugin.getDefault()
                    .getMatchEngineFactoryRegistry();
            // Match engines come from the plugin's factory registry, so any factory registered
            // there can take part in matching.
            configuredBuilder.setMatchEngineFactoryRegistry(matchEngineFactoryRegistry);
            // These getInstance calls are made only for their side effect of creating the
            // singletons before the comparison runs; their return values are ignored.
            TacokitMatchEngineFactory.getInstance();

            TacokitAttributeChangeMerger.getInstance();
            TacokitAttributeChangeAccessorFactory.getInstance();

            TacokitReferenceChangeMerger.getInstance();

            return configuredBuilder;
        }

        @Override
        protected ICompareEditingDomain createEditingDomain(final Notifier left, final Notifier right,
                final Notifier ancestor) {
            // The standard domain is created first and passed in as originDomain, so the Tacokit
            // domain builds on it.
            final ICompareEditingDomain editingDomain = super.createEditingDomain(left, right, ancestor);
            return new TacokitCompareEditingDomain(left, right, ancestor, editingDomain);
        }

        @Override
        protected StdEMFCompareEditorInput newEditorInput(final EMFCompareConfiguration configuration,
                final Comparison comparison, final ICompareEditingDomain editingDomain, final AdapterFactory adapterFactory,
                final AbstractConflictUIItem conflictUIItem, ConflictsXmiResourceManager xrmLeft) {
            // Returning this subclass makes build() produce a TacokitEMFCompareEditorInput with
            // the same arguments the parent builder computed.
            return new TacokitEMFCompareEditorInput(configuration, comparison, editingDomain, adapterFactory, conflictUIItem,
                    xrmLeft);
        }
    }

}
