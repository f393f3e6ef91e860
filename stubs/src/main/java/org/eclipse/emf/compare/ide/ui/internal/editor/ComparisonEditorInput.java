// Stand-in for EMF Compare (not served): the input of an EMF compare editor: the comparison
// shown as a tree of its matches (a node for each match with differences, one for each difference).
package org.eclipse.emf.compare.ide.ui.internal.editor;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.compare.domain.ICompareEditingDomain;
import org.eclipse.emf.compare.ide.ui.internal.configuration.EMFCompareConfiguration;

public abstract class ComparisonEditorInput extends CompareEditorInput {

    private final Comparison comparison;

    private final AdapterFactory adapterFactory;

    public ComparisonEditorInput(EMFCompareConfiguration configuration, Comparison comparison,
            ICompareEditingDomain editingDomain, AdapterFactory adapterFactory) {
        super(configuration);
        configuration.setComparison(comparison);
        configuration.setEditingDomain(editingDomain);
        this.comparison = comparison;
        this.adapterFactory = adapterFactory;
    }

    @Override
    public EMFCompareConfiguration getCompareConfiguration() {
        return (EMFCompareConfiguration) super.getCompareConfiguration();
    }

    public Comparison getComparison() {
        return comparison;
    }

    public AdapterFactory getAdapterFactory() {
        return adapterFactory;
    }

    @Override
    protected Object prepareInput(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        DiffNode root = new DiffNode(Differencer.NO_CHANGE);
        for (Match match : comparison.getMatches()) {
            addNodes(root, match);
        }
        return root;
    }

    private static void addNodes(DiffNode parent, Match match) {
        DiffNode node = new DiffNode(parent, Differencer.CHANGE);
        for (Diff diff : match.getDifferences()) {
            new DiffNode(node, Differencer.CHANGE) {

                @Override
                public String getName() {
                    return diff.toString();
                }
            };
        }
        for (Match submatch : match.getSubmatches()) {
            addNodes(node, submatch);
        }
        if (!node.hasChildren()) {
            parent.remove(node);
        }
    }
}
