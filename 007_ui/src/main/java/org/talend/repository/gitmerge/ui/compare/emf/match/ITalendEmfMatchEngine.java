package org.talend.repository.gitmerge.ui.compare.emf.match;

/**
 * Marks the match engines of this part.
 */
public interface ITalendEmfMatchEngine {
}
