/*
 * Common base for these EMF adapters, adding the Talend marker interface.
 */
package org.talend.repository.gitmerge.ui.compare.emf.adapter;

import org.eclipse.emf.common.notify.impl.AdapterImpl;

public abstract class AbsEmfCompareContextAdapter extends AdapterImpl implements ITalendEmfAdapter {

}
