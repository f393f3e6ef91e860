/*
 * Diff engine for Tcompv0 comparisons, wired to Tcompv0DiffBuilder. When a match carries a
 * Tcompv0ContextAdapter with a HAS_LEFT or HAS_RIGHT conflict, each attribute is routed straight
 * to single-valued comparison. Single-valued comparison filters out known noise before delegating.
 * On Connection matches it skips six attribute names: compProperties, DbmsId, DriverClass,
 * Password, URL and Username. On other matches it skips a MetadataTable's id attribute and any
 * TaggedValue tagged component.json.serialized. Everything else reaches the superclass.
 */
package org.talend.repository.gitmerge.ui.compare.emf.diff;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.compare.diff.DefaultDiffEngine;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.talend.core.model.metadata.builder.connection.Connection;
import org.talend.core.model.metadata.builder.connection.MetadataTable;
import org.talend.repository.gitmerge.enums.ENodeConflictType;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.ui.compare.emf.Tcompv0EmfConsts;
import org.talend.repository.gitmerge.ui.compare.emf.Tcompv0EmfHelper;
import org.talend.repository.gitmerge.ui.compare.emf.adapter.Tcompv0ContextAdapter;

import orgomg.cwm.objectmodel.core.TaggedValue;

public class Tcompv0DiffEngine extends DefaultDiffEngine implements ITalendEmfDiffEngine {

	private AbstractConflictItem conflictItem;
	
	public Tcompv0DiffEngine(AbstractConflictItem conflictItem) {
		super(new Tcompv0DiffBuilder());
		this.conflictItem = conflictItem;
	}

	@Override
	protected void computeDifferences(Match match, EAttribute attribute, boolean checkOrdering) {
		Tcompv0ContextAdapter ctxAdapter = Tcompv0EmfHelper.getCtxAdapter(match);
		if (ctxAdapter != null) {
			// getConflictInfo must not return null here, since its result is dereferenced
			// directly.
			ENodeConflictType nodeConflictType = ctxAdapter.getConflictInfo().getNodeConflictType();
			// One-sided conflicts skip the superclass dispatch and checkOrdering; any other type,
			// or null, uses super.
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
		// If either side is a Connection, only the name filter applies; the MetadataTable and
		// TaggedValue checks in the else branch are not reached.
		if(left instanceof Connection || right instanceof Connection) {
			String name = attribute.getName();
			// ignore compProperties
			// ignore Password
			List<String> kvIgnoreList = Arrays.asList(Tcompv0EmfConsts.PROP_COMPPROPERTIES, Tcompv0EmfConsts.PROP_DBMSID, 
					Tcompv0EmfConsts.PROP_DRIVERCLASS, Tcompv0EmfConsts.PROP_PASSWORD,
					Tcompv0EmfConsts.PROP_URL, Tcompv0EmfConsts.PROP_USERNAME);
			// Matching is exact and case-sensitive, so "password" would still be diffed while
			// "Password" is skipped; a blank name is never skipped.
			if(StringUtils.isNotBlank(name) && kvIgnoreList.contains(name)) {
				return;
			}
		}
		else {
			// A table's id attribute is ignored, so tables whose ids differ but whose other
			// attributes match report no diff.
			if (left instanceof MetadataTable || right instanceof MetadataTable) {
				String name = attribute.getName();
				if(Tcompv0EmfConsts.PROP_ID.equals(name)) {
					return;
				}
			}
			if (left instanceof TaggedValue || right instanceof TaggedValue )	{
				// The casts assume each non-null side is a TaggedValue once either side is one; a
				// null side casts to null.
				TaggedValue leftTaggedValue = (TaggedValue) left;
				TaggedValue rightTaggedValue = (TaggedValue) right;
				// A missing side maps to an empty tag, so the check depends on the present side: a
				// left tag of component.json.serialized with a null right still returns early.
				String leftTag = Optional.ofNullable(leftTaggedValue).map(t -> t.getTag()).orElse(StringUtils.EMPTY);
				String rightTag = Optional.ofNullable(rightTaggedValue).map(t -> t.getTag()).orElse(StringUtils.EMPTY);
				if(Tcompv0EmfConsts.PROP_TAG_JSON_SERIALIZED.equals(leftTag) || Tcompv0EmfConsts.PROP_TAG_JSON_SERIALIZED.equals(rightTag)) {
					return;
				}
			}
		}
		super.computeSingleValuedAttributeDifferences(match, attribute);
	}
	
	
}
