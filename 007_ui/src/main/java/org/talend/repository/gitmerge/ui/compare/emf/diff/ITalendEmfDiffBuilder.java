/*
 * Marker interface with no members for the Talend diff builders.
 */
package org.talend.repository.gitmerge.ui.compare.emf.diff;

public interface ITalendEmfDiffBuilder {

}
