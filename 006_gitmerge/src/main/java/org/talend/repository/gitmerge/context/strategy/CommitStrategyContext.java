/*
 * Concrete strategy context for commits, with no state of its own.
 */
package org.talend.repository.gitmerge.context.strategy;

public class CommitStrategyContext extends AbsStrategyContext {

}
