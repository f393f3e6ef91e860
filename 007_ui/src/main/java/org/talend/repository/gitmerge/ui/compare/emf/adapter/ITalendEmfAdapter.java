/*
 * Marker interface with no members, implemented by the Talend compare adapters.
 */
package org.talend.repository.gitmerge.ui.compare.emf.adapter;

public interface ITalendEmfAdapter {

}
