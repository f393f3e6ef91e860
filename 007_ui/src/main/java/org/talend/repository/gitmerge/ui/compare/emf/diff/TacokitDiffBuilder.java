/*
 * Builds attribute-change diffs for Tacokit comparisons and attaches a shared item provider to
 * some of them. For each reported change it creates an AttributeChange holding the match,
 * attribute, value, kind and source. If the match carries a TacokitContextAdapter and any of its
 * left, right or origin objects is an EMF_CLASS instance, the builder's single
 * TacokitAttributeChangeItemProvider is added as an adapter. That provider is created lazily, once
 * per builder, and reused for every qualifying change.
 */
package org.talend.repository.gitmerge.ui.compare.emf.diff;

import org.eclipse.emf.compare.AttributeChange;
import org.eclipse.emf.compare.CompareFactory;
import org.eclipse.emf.compare.DifferenceKind;
import org.eclipse.emf.compare.DifferenceSource;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.compare.diff.DiffBuilder;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.talend.repository.gitmerge.ui.compare.emf.TacokitEmfConsts;
import org.talend.repository.gitmerge.ui.compare.emf.TacokitEmfHelper;
import org.talend.repository.gitmerge.ui.compare.emf.adapter.TacokitContextAdapter;
import org.talend.repository.gitmerge.ui.compare.emf.edit.TacokitAttributeChangeItemProvider;

public class TacokitDiffBuilder extends DiffBuilder implements ITalendEmfDiffBuilder {

	/**
	 * Volatile so a provider set inside the lock is seen fully built by threads that read it
	 * outside the lock.
	 */
	private volatile TacokitAttributeChangeItemProvider itemProvider;
	
	private Object itemProviderLock = new Object();

	@Override
	public void attributeChange(Match match, EAttribute attribute, Object value, DifferenceKind kind,
			DifferenceSource source) {
		AttributeChange attributeChange = CompareFactory.eINSTANCE.createAttributeChange();
		attributeChange.setMatch(match);
		attributeChange.setAttribute(attribute);
		attributeChange.setValue(value);
		attributeChange.setKind(kind);
		attributeChange.setSource(source);
		// A null match skips the adapter step, but the change still gets its fields set.
		if (match != null) {
			TacokitContextAdapter ctxAdapter = TacokitEmfHelper.getCtxAdapter(match);
			if (ctxAdapter != null) {
				EObject leftObj = match.getLeft();
				EObject rightObj = match.getRight();
				EObject originObj = match.getOrigin();
				// isInstance on a null side is false, so one present side is enough: for example a
				// Context on the left with null right and origin still attaches the provider.
				if (TacokitEmfConsts.EMF_CLASS.isInstance(leftObj) || TacokitEmfConsts.EMF_CLASS.isInstance(rightObj)
						|| TacokitEmfConsts.EMF_CLASS.isInstance(originObj)) {
					TacokitAttributeChangeItemProvider adapter = getItemProvider();
					attributeChange.eAdapters().add(adapter);
				}
			}
		}
	}

	/**
	 * Double-checked locking: the first null check avoids the lock once the provider exists, and
	 * the second stops two threads that both saw null from creating two providers.
	 */
	private TacokitAttributeChangeItemProvider getItemProvider() {
		if (itemProvider == null) {
			synchronized (itemProviderLock) {
				if (itemProvider == null) {
					itemProvider = new TacokitAttributeChangeItemProvider(
							new ComposedAdapterFactory(ComposedAdapterFactory.Descriptor.Registry.INSTANCE));
				}
			}
		}
		return itemProvider;
	}

}
