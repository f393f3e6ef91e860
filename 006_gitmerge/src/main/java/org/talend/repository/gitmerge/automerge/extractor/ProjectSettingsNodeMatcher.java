/*
 * Matches nodes of the project settings document. After the XmlNodeMatcher checks, including equal
 * node names, the left node's path picks a rule. Element parameters of the implicit context and
 * stats-and-logs settings match on the text of their name child. Documentation and technical
 * statuses match on the text of their code child, and other paths pass. Keys sit in child elements
 * here, not in attributes.
 */
package org.talend.repository.gitmerge.automerge.extractor;

import org.apache.commons.lang3.StringUtils;
import org.talend.repository.gitmerge.automerge.context.IAutoMergeContext;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.talend.repository.gitmerge.utils.MergeUtils;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProjectSettingsNodeMatcher extends XmlNodeMatcher {

    @Override
    public boolean match(IAutoMergeContext context, AbstractConflictItem item, ConflictFile file, Node left, Node right) {
        if (!super.match(context, item, file, left, right)) {
            return false;
        }
        return doMatch(context, item, file, left, right);
    }

    private boolean doMatch(IAutoMergeContext context, AbstractConflictItem item, ConflictFile file, Node left,
            Node right) {
        // The path is built from the left node only, so right is taken to sit at the same place.
        String path = MergeUtils.generatePath(left, null);
        // last pass
        if (StringUtils.equals("#document.root.implicitContextSettings.parameters.elementParameter", path)) { //$NON-NLS-1$
            return doMatchElementParameter(left, right);
        } else if (StringUtils.equals("#document.root.documentationStatus", path)) { //$NON-NLS-1$
            return doMatchDocStatus(left, right);
        } else if (StringUtils.equals("#document.root.statAndLogsSettings.parameters.elementParameter", path)) { //$NON-NLS-1$
            return doMatchElementParameter(left, right);
        } else if (StringUtils.equals("#document.root.technicalStatus", path)) { //$NON-NLS-1$
            return doMatchTechStatus(left, right);
        } else {
            return true;
        }
    }

    /**
     * Both nodes are expected to contain a name child. For example, parameters whose name children
     * both read "FILE_PATH" match.
     */
    private boolean doMatchElementParameter(Node left, Node right) {
        String leftName = getChildNodeNamed(left, "name").getTextContent(); //$NON-NLS-1$
        String rightName = getChildNodeNamed(right, "name").getTextContent(); //$NON-NLS-1$
        return StringUtils.equals(leftName, rightName);
    }

    /**
     * Documentation statuses are paired by the text of their code child.
     */
    private boolean doMatchDocStatus(Node left, Node right) {
        String leftCode = getChildNodeNamed(left, "code").getTextContent(); //$NON-NLS-1$
        String rightCode = getChildNodeNamed(right, "code").getTextContent(); //$NON-NLS-1$
        return StringUtils.equals(leftCode, rightCode);
    }

    /**
     * Technical statuses follow the same rule: their code children must hold equal text.
     */
    private boolean doMatchTechStatus(Node left, Node right) {
        String leftCode = getChildNodeNamed(left, "code").getTextContent(); //$NON-NLS-1$
        String rightCode = getChildNodeNamed(right, "code").getTextContent(); //$NON-NLS-1$
        return StringUtils.equals(leftCode, rightCode);
    }

    /**
     * Returns the first direct child whose node name equals name, skipping null entries, or null
     * when none exists. Only one level is searched, so a grandchild with that name is not found.
     */
    private Node getChildNodeNamed(Node node, String name) {
        NodeList nodeList = node.getChildNodes();
        if (nodeList == null) {
            return null;
        }
        int count = nodeList.getLength();
        for (int i = 0; i < count; i++) {
            Node n = nodeList.item(i);
            if (n == null) {
                continue;
            }
            if (StringUtils.equals(n.getNodeName(), name)) {
                return n;
            }
        }
        return null;
    }

}
