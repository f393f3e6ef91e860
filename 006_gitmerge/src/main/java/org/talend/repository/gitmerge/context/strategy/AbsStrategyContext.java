/*
 * Abstract base for strategy contexts; it adds nothing to IStrategyContext.
 */
package org.talend.repository.gitmerge.context.strategy;

public abstract class AbsStrategyContext implements IStrategyContext {

}
