/*
 * Matches nodes of a Talend project document. After the XmlNodeMatcher checks, including equal
 * node names, the left node's path picks a rule. Project migration tasks are paired by id and User
 * entries by login, and all other paths pass.
 */
package org.talend.repository.gitmerge.automerge.extractor;

import org.apache.commons.lang3.StringUtils;
import org.talend.repository.gitmerge.automerge.context.IAutoMergeContext;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.talend.repository.gitmerge.utils.MergeUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TalendProjectNodeMatcher extends XmlNodeMatcher {

    @Override
    public boolean match(IAutoMergeContext context, AbstractConflictItem item, ConflictFile file, Node left, Node right) {
        if (!super.match(context, item, file, left, right)) {
            return false;
        }
        return doMatch(context, item, file, left, right);
    }

    private boolean doMatch(IAutoMergeContext context, AbstractConflictItem item, ConflictFile file, Node left,
            Node right) {
        String path = MergeUtils.generatePath(left, null);
        // last pass
        if (StringUtils.equals("#document.xmi:XMI.TalendProperties:Project.migrationTask", path)) {//$NON-NLS-1$
            return doMatchMigrationTask(left, right);
        } else if (StringUtils.equals("#document.xmi:XMI.TalendProperties:User", path)) { //$NON-NLS-1$
            return doMatchProjectUser(left, right);
        } else {
            return true;
        }
    }

    /**
     * Both nodes must be Elements. For example, two migrationTask entries with the same id match
     * even when their other attributes differ.
     */
    private boolean doMatchMigrationTask(Node left, Node right) {
        String leftId = ((Element) left).getAttribute("id"); //$NON-NLS-1$
        String rightId = ((Element) right).getAttribute("id"); //$NON-NLS-1$
        return StringUtils.equals(leftId, rightId);
    }

    /**
     * Users are keyed by login. A missing attribute reads as an empty string, so two users without
     * a login match each other.
     */
    private boolean doMatchProjectUser(Node left, Node right) {
        String leftLogin = ((Element) left).getAttribute("login"); //$NON-NLS-1$
        String rigthLogin = ((Element) right).getAttribute("login"); //$NON-NLS-1$
        return StringUtils.equals(leftLogin, rigthLogin);
    }

}
