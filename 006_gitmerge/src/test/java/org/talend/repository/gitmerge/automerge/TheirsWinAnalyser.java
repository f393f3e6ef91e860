/*
 * Test analyser that wraps each conflict info in an anonymous solution. When resolved, that
 * solution writes theirs (right) value into the info's model. A node that exists only on our side
 * (HAS_LEFT) is left as it is, so values found only in ours survive. The model type is chosen by
 * the info type: Properties for properties infos, a JSONObject for JSON infos, and otherwise a DOM
 * Document addressed by the right node's xpath. Any failure during resolve is rethrown as a
 * MergeException.
 */
package org.talend.repository.gitmerge.automerge;

import java.util.HashMap;
import java.util.Properties;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;

import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.core.model.general.Project;
import org.talend.repository.gitmerge.automerge.analyser.AbsConflictAnalyser;
import org.talend.repository.gitmerge.automerge.context.IAutoMergeContext;
import org.talend.repository.gitmerge.automerge.info.IConflictInfo;
import org.talend.repository.gitmerge.automerge.info.IJsonConflictInfo;
import org.talend.repository.gitmerge.automerge.info.IPropertiesConflictInfo;
import org.talend.repository.gitmerge.automerge.info.IXmlConflictInfo;
import org.talend.repository.gitmerge.automerge.node.IDomConflictNode;
import org.talend.repository.gitmerge.automerge.node.IPropertiesConflictNode;
import org.talend.repository.gitmerge.automerge.node.JsonConflictNode;
import org.talend.repository.gitmerge.automerge.solution.AbsConflictResolveSolution;
import org.talend.repository.gitmerge.automerge.solution.IConflictResolveSolution;
import org.talend.repository.gitmerge.enums.ENodeConflictType;
import org.talend.repository.gitmerge.exceptions.MergeException;
import org.talend.repository.gitmerge.utils.MergeUtils;
import org.talend.repository.gitmerge.utils.UniversalNamespaceCache;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

import us.monoid.json.JSONObject;

/**
 * Test analyser: a value only ours has stays, any other difference takes their value, written into the model.
 */
public class TheirsWinAnalyser extends AbsConflictAnalyser {

    @Override
    protected IConflictResolveSolution analyse(IProgressMonitor monitor, IAutoMergeContext context, Project project,
            IConflictInfo info) throws Exception {
        return new AbsConflictResolveSolution(info) {

            @Override
            protected void doResolve(IProgressMonitor m, Project p, IAutoMergeContext c) throws MergeException {
                // Only ours has the node, so keep it. Every other conflict type takes the right
                // side.
                if (ENodeConflictType.HAS_LEFT.equals(info.getNodeConflictType())) {
                    return;
                }
                try {
                    if (info instanceof IPropertiesConflictInfo) {
                        // Setting the key both overwrites a changed value and adds a key found
                        // only in theirs.
                        IPropertiesConflictNode right = ((IPropertiesConflictInfo) info).getRightNode();
                        ((Properties) info.getModel()).setProperty(right.getKey(), right.getValue());
                    } else if (info instanceof IJsonConflictInfo) {
                        // The JSON node wraps a DOM node from the XML form of the JSON. A
                        // non-element node, such as text, is replaced by its parent element, whose
                        // name is the JSON key.
                        Node node = ((JsonConflictNode) info.getRightNode()).getDomNode();
                        Node element = node.getNodeType() == Node.ELEMENT_NODE ? node : node.getParentNode();
                        JSONObject model = (JSONObject) info.getModel();
                        // A key directly under the document root goes on the top-level JSONObject;
                        // deeper keys go on the object that getJsonNode finds for the parent
                        // element. Example: settings/timeout puts "timeout"="30" into the settings
                        // object, while theirsOnly goes on the model itself.
                        Object holder = element.getParentNode() == element.getOwnerDocument().getDocumentElement() ? model
                                : MergeUtils.getJsonNode(model, new HashMap<>(), element.getParentNode().getParentNode(),
                                        element.getParentNode(), true);
                        ((JSONObject) holder).put(element.getNodeName(), element.getTextContent());
                    } else {
                        // Finds the target node in our document through the right node's xpath and
                        // overwrites its value with theirs.
                        IDomConflictNode right = ((IXmlConflictInfo) info).getRightNode();
                        Document doc = (Document) info.getModel();
                        XPath xpath = MergeUtils.getXPathFactory().newXPath();
                        // The namespace context is built from every element (false), so prefixed
                        // steps such as talendfile resolve wherever they are declared.
                        xpath.setNamespaceContext(new UniversalNamespaceCache(doc, false));
                        Node target = (Node) xpath.evaluate(right.getXpath(), doc, XPathConstants.NODE);
                        // If the xpath matches nothing, target is null, and the resulting
                        // exception ends in the catch below.
                        target.setNodeValue((String) right.getValue());
                    }
                } catch (Exception e) {
                    // Any failure, including a ClassCastException from an unexpected model type,
                    // surfaces as a MergeException.
                    throw new MergeException(e);
                }
            }
        };
    }
}
