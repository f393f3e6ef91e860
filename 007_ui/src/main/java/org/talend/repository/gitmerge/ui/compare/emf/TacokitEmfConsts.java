/*
 * Holds the attribute name skipped on connections and the EMF type checked by the Tacokit diff
 * classes.
 */
package org.talend.repository.gitmerge.ui.compare.emf;

import org.talend.designer.business.model.business.Context;

public class TacokitEmfConsts {

	public static final String PROPERTIES = "properties"; //$NON-NLS-1$
	
	public static final Class EMF_CLASS = Context.class;
}
