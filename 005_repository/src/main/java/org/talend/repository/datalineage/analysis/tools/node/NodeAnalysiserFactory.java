/*
 * Chooses which lineage analyser class to build for a process node by testing its component name
 * against the nested enum. Column analysers are picked in a fixed order: tMap, then the ELT map
 * pattern, then tAggregateRow, otherwise the generic base class. Schema analysers are only
 * specialised for tMap. Both factory methods return null when the node or its component is null,
 * and pass the reversible flag on unchanged.
 */
package org.talend.repository.datalineage.analysis.tools.node;

import java.util.regex.Pattern;

import org.talend.core.model.components.IComponent;
import org.talend.core.model.process.INode;
import org.talend.repository.datalineage.analysis.tools.node.column.NodeColumnAnalysiser;
import org.talend.repository.datalineage.analysis.tools.node.column.TAggregateRowNodeColumnAnalysiser;
import org.talend.repository.datalineage.analysis.tools.node.column.TELTMapNodeColumnAnalysiser;
import org.talend.repository.datalineage.analysis.tools.node.column.TMapNodeColumnAnalysiser;
import org.talend.repository.datalineage.analysis.tools.node.schema.NodeSchemaAnalysiser;
import org.talend.repository.datalineage.analysis.tools.node.schema.TMapNodeSchemaAnalysiser;

public final class NodeAnalysiserFactory {

    /**
     * Component names that need their own analyser; each constant holds either an exact name or a
     * regular expression, flagged by isRegex.
     */
    enum SpeicalComponents {
        TMAP("tMap", false), //$NON-NLS-1$
        TAGGREGATEROW("tAggregateRow", false), //$NON-NLS-1$
        /**
         * Matches "tELTMap" (the optional group may be empty) and any name that starts with "tELT"
         * and ends with "Map", but not "tELTMapX", because of the anchors.
         */
        TELTXXXMAP("^tELT(.*)?Map$", true); //$NON-NLS-1$

        private String componentNamePattern;

        private boolean isRegex;

        private SpeicalComponents(String componentNamePattern, boolean isRegex) {
            this.componentNamePattern = componentNamePattern;
            this.isRegex = isRegex;
        }

        public String getComponentName() {
            return this.componentNamePattern;
        }

        public boolean isRegex() {
            return this.isRegex;
        }

        /**
         * A null name never matches; regex constants use Pattern.matches, which must match the
         * whole name, while other constants need exact, case-sensitive equality.
         */
        public boolean match(String componentName) {
            if (componentName == null) {
                return false;
            }
            if (isRegex()) {
                return Pattern.matches(getComponentName(), componentName);
            } else {
                return getComponentName().equals(componentName);
            }
        }
    }

    /**
     * Private so the class is only used through its static factory methods.
     */
    private NodeAnalysiserFactory() {

    }

    /**
     * The first matching branch wins, so a name equal to "tMap" gets the tMap analyser even if a
     * later rule could also match it.
     */
    public static NodeColumnAnalysiser createNodeColumnAnalysiser(INode node, boolean reversible) {
        if (node == null) {
            return null;
        }
        NodeColumnAnalysiser analysiser = null;
        IComponent component = node.getComponent();
        if (component == null) {
            return null;
        }
        String componentName = component.getName();
        if (SpeicalComponents.TMAP.match(componentName)) {
            analysiser = new TMapNodeColumnAnalysiser(node, reversible);
        } else if (SpeicalComponents.TELTXXXMAP.match(componentName)) {
            analysiser = new TELTMapNodeColumnAnalysiser(node, reversible);
        } else if (SpeicalComponents.TAGGREGATEROW.match(componentName)) {
            analysiser = new TAggregateRowNodeColumnAnalysiser(node, reversible);
        } else {
            analysiser = new NodeColumnAnalysiser(node, reversible);
        }
        return analysiser;
    }

    /**
     * Any component other than tMap, ELT and aggregate nodes included, gets the generic schema
     * analyser.
     */
    public static NodeSchemaAnalysiser createNodeSchemaAnalysiser(INode node, boolean reversible) {
        if (node == null) {
            return null;
        }
        IComponent component = node.getComponent();
        if (component == null) {
            return null;
        }
        String componentName = component.getName();
        NodeSchemaAnalysiser schemaAnalysiser = null;
        if (SpeicalComponents.TMAP.match(componentName)) {
            schemaAnalysiser = new TMapNodeSchemaAnalysiser(node, reversible);
        } else {
            schemaAnalysiser = new NodeSchemaAnalysiser(node, reversible);
        }
        return schemaAnalysiser;
    }
}
