/*
 * Empty marker interface shared by every strategy context type.
 */
package org.talend.repository.gitmerge.context.strategy;

public interface IStrategyContext {

}
