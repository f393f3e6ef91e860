// Stand-in for the host's route migration helper of the cFile component: each row of the node's advanced
// arguments table (ADVANCED_ARGUMENTS, cells ARGUMENT and VALUE) becomes the basic setting of that name, added or
// overridden, and leaves the table; needSave tells whether the node changed.
package org.talend.camel.designer.migration;

import java.util.ArrayList;
import java.util.List;

import org.talend.core.model.properties.ProcessItem;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.ElementValueType;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFileFactory;

public final class MoveCFileAdvArgsUtil {

    public static final String ADVANCED_ARGUMENTS = "ADVANCED_ARGUMENTS"; //$NON-NLS-1$

    public static final String ARGUMENT = "ARGUMENT"; //$NON-NLS-1$

    public static final String VALUE = "VALUE"; //$NON-NLS-1$

    private MoveCFileAdvArgsUtil() {
    }

    public static class Result {

        public boolean needSave;
    }

    public static Result migrate(NodeType node, ProcessItem processItem) {
        Result result = new Result();
        ElementParameterType table = find(node, ADVANCED_ARGUMENTS);
        if (table == null) {
            return result;
        }
        List<ElementValueType> moved = new ArrayList<>();
        ElementValueType argument = null;
        for (ElementValueType cell : table.getElementValue()) {
            if (ARGUMENT.equals(cell.getElementRef())) {
                argument = cell;
            } else if (VALUE.equals(cell.getElementRef()) && argument != null) {
                String name = argument.getValue();
                if (name != null && !name.trim().isEmpty()) {
                    ElementParameterType basic = find(node, name.trim());
                    if (basic == null) {
                        basic = TalendFileFactory.eINSTANCE.createElementParameterType();
                        basic.setName(name.trim());
                        basic.setField("TEXT"); //$NON-NLS-1$
                        node.getElementParameter().add(basic);
                    }
                    basic.setValue(cell.getValue());
                    moved.add(argument);
                    moved.add(cell);
                }
                argument = null;
            }
        }
        table.getElementValue().removeAll(moved);
        result.needSave = !moved.isEmpty();
        return result;
    }

    private static ElementParameterType find(NodeType node, String name) {
        for (ElementParameterType param : node.getElementParameter()) {
            if (name.equals(param.getName())) {
                return param;
            }
        }
        return null;
    }
}
