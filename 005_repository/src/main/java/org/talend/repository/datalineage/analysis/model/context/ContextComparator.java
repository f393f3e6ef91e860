/*
 * Orders mixed lineage nodes by kind: contexts first, then context groups, then context
 * parameters, then everything else. Within a kind, nodes are ordered by title using case-sensitive
 * String.compareTo, so titles must not be null. Among groups, the default group is placed first.
 */
package org.talend.repository.datalineage.analysis.model.context;

import java.util.Comparator;

import org.talend.repository.model.datalineage.ContextDataElement;
import org.talend.repository.model.datalineage.ContextGroupDataElement;
import org.talend.repository.model.datalineage.ContextParameterDataElement;

public class ContextComparator<T> implements Comparator<T> {

    @Override
    public int compare(T o1, T o2) {
        if (o1 == o2) {
            return 0;
        }
        if (o1 instanceof ContextDataElement && o2 instanceof ContextDataElement) {
            return ((ContextDataElement) o1).getTitle().compareTo(((ContextDataElement) o2).getTitle());
        }
        if (o1 instanceof ContextDataElement) {
            return -1;
        }
        if (o2 instanceof ContextDataElement) {
            return 1;
        }
        if (o1 instanceof ContextGroupDataElement && o2 instanceof ContextGroupDataElement) {
            if (((ContextGroupDataElement) o1).isDefaultContext() || ((ContextGroupDataElement) o2).isDefaultContext()) {
                // the default context group comes first
                return Boolean.compare(((ContextGroupDataElement) o2).isDefaultContext(),
                        ((ContextGroupDataElement) o1).isDefaultContext());
            }
            return ((ContextGroupDataElement) o1).getTitle().compareTo(((ContextGroupDataElement) o2).getTitle());
        }
        if (o1 instanceof ContextGroupDataElement) {
            return -1;
        }
        if (o2 instanceof ContextGroupDataElement) {
            return 1;
        }
        if (o1 instanceof ContextParameterDataElement && o2 instanceof ContextParameterDataElement) {
            return ((ContextParameterDataElement) o1).getTitle().compareTo(((ContextParameterDataElement) o2).getTitle());
        }
        if (o1 instanceof ContextParameterDataElement) {
            return -1;
        }
        if (o2 instanceof ContextParameterDataElement) {
            return 1;
        }
        // Nodes of other kinds all compare as equal, so a stable sort keeps their existing order
        // after the three known kinds.
        return 0;
    }
}
