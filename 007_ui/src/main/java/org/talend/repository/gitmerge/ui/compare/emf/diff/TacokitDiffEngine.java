/*
 * Diff engine for Tacokit comparisons that uses TacokitDiffBuilder to record changes. For matches
 * carrying a TacokitContextAdapter whose conflict is one-sided (HAS_LEFT or HAS_RIGHT), every
 * attribute goes straight to single-valued comparison. All other matches take the superclass path.
 * In single-valued comparison, the "properties" attribute of a Connection on either side is
 * skipped, so it never produces a diff.
 */
package org.talend.repository.gitmerge.ui.compare.emf.diff;

import org.eclipse.emf.compare.Match;
import org.eclipse.emf.compare.diff.DefaultDiffEngine;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.talend.core.model.metadata.builder.connection.Connection;
import org.talend.repository.gitmerge.enums.ENodeConflictType;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.ui.compare.emf.TacokitEmfConsts;
import org.talend.repository.gitmerge.ui.compare.emf.TacokitEmfHelper;
import org.talend.repository.gitmerge.ui.compare.emf.adapter.TacokitContextAdapter;

public class TacokitDiffEngine extends DefaultDiffEngine implements ITalendEmfDiffEngine {

	private AbstractConflictItem conflictItem;
	
	public TacokitDiffEngine(AbstractConflictItem conflictItem) {
		super(new TacokitDiffBuilder());
		this.conflictItem = conflictItem;
	}

	@Override
	protected void computeDifferences(Match match, EAttribute attribute, boolean checkOrdering) {
		TacokitContextAdapter ctxAdapter = TacokitEmfHelper.getCtxAdapter(match);
		if (ctxAdapter != null) {
			// Precondition: an attached adapter must return non-null conflict info, or this
			// throws.
			ENodeConflictType nodeConflictType = ctxAdapter.getConflictInfo().getNodeConflictType();
			// For a one-sided conflict the superclass handling, including checkOrdering, is
			// bypassed; a null conflict type fails both equals checks and falls through to super.
			if(ENodeConflictType.HAS_LEFT.equals(nodeConflictType) || ENodeConflictType.HAS_RIGHT.equals(nodeConflictType)) {
				computeSingleValuedAttributeDifferences(match, attribute);
				return;
			}
		}
		super.computeDifferences(match, attribute, checkOrdering);
	}
	
	@Override
	protected void computeSingleValuedAttributeDifferences(Match match, EAttribute attribute) {
		EObject left = match.getLeft();
		EObject right = match.getRight();
		// For example, comparing a Connection against null with attribute "properties" returns
		// with no diff, while any other attribute name reaches super.
		if(left instanceof Connection || right instanceof Connection) {
			String name = attribute.getName();
			// ignore properties
			if(TacokitEmfConsts.PROPERTIES.equals(name)) {
				return;
			}
		}
		super.computeSingleValuedAttributeDifferences(match, attribute);
	}
	
	
}
