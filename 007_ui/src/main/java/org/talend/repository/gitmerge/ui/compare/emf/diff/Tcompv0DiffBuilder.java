/*
 * Builds attribute-change diffs for Tcompv0 comparisons. It fills an AttributeChange from the
 * reported match, attribute, value, kind and source. When the match carries a
 * Tcompv0ContextAdapter and its left, right or origin object is an instance of
 * Tcompv0EmfConsts.EMF_CLASS, it adds one Tcompv0AttributeChangeItemProvider as an adapter. That
 * provider is built on first need and then shared by all such changes from this builder.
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
import org.talend.repository.gitmerge.ui.compare.emf.Tcompv0EmfConsts;
import org.talend.repository.gitmerge.ui.compare.emf.Tcompv0EmfHelper;
import org.talend.repository.gitmerge.ui.compare.emf.adapter.Tcompv0ContextAdapter;
import org.talend.repository.gitmerge.ui.compare.emf.edit.Tcompv0AttributeChangeItemProvider;

public class Tcompv0DiffBuilder extends DiffBuilder implements ITalendEmfDiffBuilder {

	/**
	 * Volatile makes the double-checked lazy setup publish a fully built provider to other
	 * threads.
	 */
	private volatile Tcompv0AttributeChangeItemProvider itemProvider;
	
	/**
	 * Private per-instance lock, so two builders never block each other.
	 */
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
		// Without a match there is nothing to look up, and the change keeps only its own fields.
		if (match != null) {
			Tcompv0ContextAdapter ctxAdapter = Tcompv0EmfHelper.getCtxAdapter(match);
			if (ctxAdapter != null) {
				EObject leftObj = match.getLeft();
				EObject rightObj = match.getRight();
				EObject originObj = match.getOrigin();
				// Null sides fail isInstance, so a match with only an origin of that type still
				// qualifies.
				if (Tcompv0EmfConsts.EMF_CLASS.isInstance(leftObj) || Tcompv0EmfConsts.EMF_CLASS.isInstance(rightObj)
						|| Tcompv0EmfConsts.EMF_CLASS.isInstance(originObj)) {
					Tcompv0AttributeChangeItemProvider adapter = getItemProvider();
					attributeChange.eAdapters().add(adapter);
				}
			}
		}
	}

	/**
	 * Re-checks inside the lock so that concurrent first calls yield exactly one provider per
	 * builder.
	 */
	private Tcompv0AttributeChangeItemProvider getItemProvider() {
		if (itemProvider == null) {
			synchronized (itemProviderLock) {
				if (itemProvider == null) {
					itemProvider = new Tcompv0AttributeChangeItemProvider(
							new ComposedAdapterFactory(ComposedAdapterFactory.Descriptor.Registry.INSTANCE));
				}
			}
		}
		return itemProvider;
	}

}
