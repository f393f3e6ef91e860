// Stand-in for the host's node of the XML tree a file connection form shows (element, attribute or name space of
// the file's schema). The parts only name the type.
package org.talend.metadata.managment.ui.wizard.metadata.xml.node;

public class FOXTreeNode {
}
