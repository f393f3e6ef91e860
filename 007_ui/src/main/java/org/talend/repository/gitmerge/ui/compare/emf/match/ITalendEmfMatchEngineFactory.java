package org.talend.repository.gitmerge.ui.compare.emf.match;

/**
 * Marks the match engine factories of this part.
 */
public interface ITalendEmfMatchEngineFactory {
}
