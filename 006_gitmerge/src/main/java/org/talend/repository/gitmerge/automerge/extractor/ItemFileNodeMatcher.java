/*
 * Decides whether two nodes of a Talend item file stand for the same entry. Once the parent
 * matcher accepts a pair, the dotted path of the left node picks a rule. Fixed paths in process,
 * test container and generic metadata documents compare identifying attributes, and every other
 * path matches. Each helper casts both nodes to Element and compares with the null-safe
 * StringUtils.equals.
 */
package org.talend.repository.gitmerge.automerge.extractor;

import org.apache.commons.lang.StringUtils;
import org.talend.repository.gitmerge.automerge.context.IAutoMergeContext;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.talend.repository.gitmerge.utils.MergeUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A node matcher for file of talend item.
 * 
 */
public class ItemFileNodeMatcher extends AbsTalendItemNodeMatcher {

    @Override
    protected boolean isMatch(IAutoMergeContext context, AbstractConflictItem item, ConflictFile file, Node left,
            Node right) {
        // The parent matcher's verdict comes first; only pairs it accepts reach the path-based
        // attribute tests.
        if (!super.isMatch(context, item, file, left, right)) {
            return false;
        }
        // Only the left node's path selects the rule, so right is taken to be a node at the same
        // location.
        String path = MergeUtils.generatePath(left, null);
        if (StringUtils.equals("#document.talendfile:ProcessType.parameters.routinesParameter", path)) { //$NON-NLS-1$
            return matchRoutineParameter(left, right);
        } else if (StringUtils.equals("#document.talendfile:ProcessType.parameters.elementParameter", path)) { //$NON-NLS-1$
            return matchElementParameter(left, right);
        } else if (StringUtils.equals("#document.testcontainer:TestContainer.context.contextParameter", path)) { //$NON-NLS-1$
            return matchContextParameter(left, right);
        } else if (StringUtils.equals("#document.testcontainer:TestContainer.parameters.elementParameter", path)) { //$NON-NLS-1$
            return matchElementParameter(left, right);
        } else if (StringUtils.equals("#document.testcontainer:TestContainer.parameters.routinesParameter", path)) { //$NON-NLS-1$
            return matchRoutineParameter(left, right);
        } else if (StringUtils.equals("#document.testcontainer:TestContainer.testInstanceList.testDatas", path)) { //$NON-NLS-1$
            return matchTestDatas(left, right);
        } else if (StringUtils.equals("#document.TalendGenericMetadata:GenericConnection.ownedElement", path)) { //$NON-NLS-1$
            // Generic metadata owned elements and their features need two attributes equal, unlike
            // the single-key rules above.
            return matchTcompv0_ownedElement(left, right);
        } else if (StringUtils.equals("#document.TalendGenericMetadata:GenericConnection.ownedElement.taggedValue", path)) { //$NON-NLS-1$
            return matchTcompv0_ownedElement_taggedValue(left, right);
        } else if (StringUtils.equals("#document.TalendGenericMetadata:GenericConnection.ownedElement.feature", path)) { //$NON-NLS-1$
            return matchTcompv0_ownedElement_feature(left, right);
        } else if (StringUtils.equals(
                "#document.TalendGenericMetadata:GenericConnection.ownedElement.feature.taggedValue", path)) { //$NON-NLS-1$
            return matchTcompv0_ownedElement_feature_taggedValue(left, right);
        }
        // A node at an unlisted path gets no extra test here, so it matches once the parent
        // matcher agrees.
        return true;
    }

    /**
     * Test data entries are keyed by their paramemterName attribute. DOM getAttribute returns an
     * empty string for a missing attribute, so two entries that both lack it match.
     */
    private boolean matchTestDatas(Node left, Node right) {
        return StringUtils.equals(((Element) left).getAttribute("paramemterName"), ((Element) right).getAttribute("paramemterName")); //$NON-NLS-1$//$NON-NLS-2$
    }

    /**
     * Context parameters are paired by their name attribute.
     */
    private boolean matchContextParameter(Node left, Node right) {
        return StringUtils.equals(((Element) left).getAttribute("name"), ((Element) right).getAttribute("name")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Routine parameters are paired by their name attribute.
     */
    private boolean matchRoutineParameter(Node left, Node right) {
        return StringUtils.equals(((Element) left).getAttribute("name"), ((Element) right).getAttribute("name")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Element parameters match on name alone. For example, name="LABEL" on both sides matches
     * whatever their other attributes hold.
     */
    private boolean matchElementParameter(Node left, Node right) {
        return StringUtils.equals(((Element) left).getAttribute("name"), ((Element) right).getAttribute("name")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Both name and label must be equal. The same name with label "a" versus "b" is no match.
     */
    private boolean matchTcompv0_ownedElement(Node left, Node right) {
        if (StringUtils.equals(((Element) left).getAttribute("name"), ((Element) right).getAttribute("name")) //$NON-NLS-1$ //$NON-NLS-2$
                && StringUtils.equals(((Element) left).getAttribute("label"), ((Element) right).getAttribute("label"))) { //$NON-NLS-1$ //$NON-NLS-2$
            return true;
        }
        return false;
    }

    /**
     * Tagged values of an owned element are paired by their tag attribute.
     */
    private boolean matchTcompv0_ownedElement_taggedValue(Node left, Node right) {
        return StringUtils.equals(((Element) left).getAttribute("tag"), ((Element) right).getAttribute("tag")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Features follow the owned element rule: name and label must both be equal.
     */
    private boolean matchTcompv0_ownedElement_feature(Node left, Node right) {
        if (StringUtils.equals(((Element) left).getAttribute("name"), ((Element) right).getAttribute("name")) //$NON-NLS-1$ //$NON-NLS-2$
                && StringUtils.equals(((Element) left).getAttribute("label"), ((Element) right).getAttribute("label"))) { //$NON-NLS-1$ //$NON-NLS-2$
            return true;
        }
        return false;
    }

    /**
     * Tagged values nested in a feature are paired by their tag attribute.
     */
    private boolean matchTcompv0_ownedElement_feature_taggedValue(Node left, Node right) {
        return StringUtils.equals(((Element) left).getAttribute("tag"), ((Element) right).getAttribute("tag")); //$NON-NLS-1$ //$NON-NLS-2$
    }

}
