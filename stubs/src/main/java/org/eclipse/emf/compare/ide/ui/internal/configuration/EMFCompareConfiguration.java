// Stand-in for EMF Compare (not served): the configuration of an EMF compare editor: the compare
// configuration's labels and edit flags, the comparison, its editing domain and the merge preview mode.
package org.eclipse.emf.compare.ide.ui.internal.configuration;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.domain.ICompareEditingDomain;
import org.eclipse.emf.compare.internal.merge.MergeMode;

public class EMFCompareConfiguration extends CompareConfiguration {

    private MergeMode mergePreviewMode;

    private ICompareEditingDomain editingDomain;

    private Comparison comparison;

    public EMFCompareConfiguration(CompareConfiguration compareConfiguration) {
        setLeftEditable(compareConfiguration.isLeftEditable());
        setRightEditable(compareConfiguration.isRightEditable());
    }

    public MergeMode getMergePreviewMode() {
        return mergePreviewMode;
    }

    public void setMergePreviewMode(MergeMode mergePreviewMode) {
        this.mergePreviewMode = mergePreviewMode;
    }

    public ICompareEditingDomain getEditingDomain() {
        return editingDomain;
    }

    public void setEditingDomain(ICompareEditingDomain editingDomain) {
        this.editingDomain = editingDomain;
    }

    public Comparison getComparison() {
        return comparison;
    }

    public void setComparison(Comparison comparison) {
        this.comparison = comparison;
    }
}
