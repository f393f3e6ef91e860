/*
 * Gives UI conflict item resolve advisers a shared abstract base that adds no members.
 */
package org.talend.repository.gitmerge.ui.advisers;

import org.talend.repository.gitmerge.advisers.AbstractConflictItemResolveAdviser;

public abstract class ConflictItemResolveAdviser extends AbstractConflictItemResolveAdviser {

}
