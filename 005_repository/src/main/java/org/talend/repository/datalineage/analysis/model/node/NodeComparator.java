/*
 * Sorts lineage elements by type rank, then by title within the same type: node, property, schema,
 * query, column and parameter elements in that order, with any other object last.
 */
package org.talend.repository.datalineage.analysis.model.node;

import java.util.Comparator;

import org.talend.repository.model.datalineage.ColumnDataElement;
import org.talend.repository.model.datalineage.NodeDataElement;
import org.talend.repository.model.datalineage.ParameterDataElement;
import org.talend.repository.model.datalineage.PropertyDataElement;
import org.talend.repository.model.datalineage.QueryDataElement;
import org.talend.repository.model.datalineage.SchemaDataElement;

public class NodeComparator<T> implements Comparator<T> {

    @Override
    public int compare(T o1, T o2) {
        if (o1 == o2) {
            return 0;
        }
        // Each block ranks one type: if both are that type their titles decide, if only one is it
        // comes first, and if neither is the check moves on. An object of several of these types
        // is ranked by the first block it matches. For example, a schema titled "b" against a
        // column titled "a" passes the node and property blocks, then returns -1 at the schema
        // block, so the schema comes first.
        if ((o1 instanceof NodeDataElement) && (o2 instanceof NodeDataElement)) {
            // Titles use String.compareTo, so the order is case-sensitive: "Zeta" sorts before
            // "alpha".
            return ((NodeDataElement) o1).getTitle().compareTo(((NodeDataElement) o2).getTitle());
        } else if (o1 instanceof NodeDataElement) {
            return -1;
        } else if (o2 instanceof NodeDataElement) {
            return 1;
        }

        if ((o1 instanceof PropertyDataElement) && (o2 instanceof PropertyDataElement)) {
            return ((PropertyDataElement) o1).getTitle().compareTo(((PropertyDataElement) o2).getTitle());
        } else if (o1 instanceof PropertyDataElement) {
            return -1;
        } else if (o2 instanceof PropertyDataElement) {
            return 1;
        }

        if ((o1 instanceof SchemaDataElement) && (o2 instanceof SchemaDataElement)) {
            return ((SchemaDataElement) o1).getTitle().compareTo(((SchemaDataElement) o2).getTitle());
        } else if (o1 instanceof SchemaDataElement) {
            return -1;
        } else if (o2 instanceof SchemaDataElement) {
            return 1;
        }

        if ((o1 instanceof QueryDataElement) && (o2 instanceof QueryDataElement)) {
            return ((QueryDataElement) o1).getTitle().compareTo(((QueryDataElement) o2).getTitle());
        } else if (o1 instanceof QueryDataElement) {
            return -1;
        } else if (o2 instanceof QueryDataElement) {
            return 1;
        }

        if ((o1 instanceof ColumnDataElement) && (o2 instanceof ColumnDataElement)) {
            return ((ColumnDataElement) o1).getTitle().compareTo(((ColumnDataElement) o2).getTitle());
        } else if (o1 instanceof ColumnDataElement) {
            return -1;
        } else if (o2 instanceof ColumnDataElement) {
            return 1;
        }

        if ((o1 instanceof ParameterDataElement) && (o2 instanceof ParameterDataElement)) {
            return ((ParameterDataElement) o1).getTitle().compareTo(((ParameterDataElement) o2).getTitle());
        } else if (o1 instanceof ParameterDataElement) {
            return -1;
        } else if (o2 instanceof ParameterDataElement) {
            return 1;
        }

        // Two objects of none of the six types compare equal.
        return 0;
    }

}
