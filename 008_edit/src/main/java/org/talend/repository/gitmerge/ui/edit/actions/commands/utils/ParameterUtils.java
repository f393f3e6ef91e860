package org.talend.repository.gitmerge.ui.edit.actions.commands.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.talend.core.model.process.EComponentCategory;
import org.talend.core.model.process.EParameterFieldType;
import org.talend.core.model.process.IElement;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.IProcess;
import org.talend.core.model.process.IProcess2;
import org.talend.designer.core.model.components.ElementParameter;

/**
 * Copies parameter values between elements, and makes the deployment settings of a job editable as parameters.
 */
public final class ParameterUtils {

    private ParameterUtils() {
    }

    /**
     * Gives each parameter of "to" the value of the parameter of the same name in "from" (child parameters too; a
     * table value is copied row by row). The values replaced are kept in originals, by name ("PARENT:CHILD" for a
     * child).
     */
    public static void copyParameters(List<? extends IElementParameter> from, List<? extends IElementParameter> to,
            IElement target, Map<String, Object> originals) {
        for (IElementParameter source : from) {
            IElementParameter destination = find(to, source.getName());
            if (destination == null && target != null) {
                destination = target.getElementParameter(source.getName());
                if (destination == null) {
                    destination = newParameter(source, target);
                }
            }
            if (destination == null) {
                continue;
            }
            copyValue(source, destination, destination.getName(), originals);
            for (IElementParameter sourceChild : source.getChildParameters().values()) {
                IElementParameter destinationChild = destination.getChildParameters().get(sourceChild.getName());
                if (destinationChild != null) {
                    copyValue(sourceChild, destinationChild, destination.getName() + ":" + sourceChild.getName(), originals); //$NON-NLS-1$
                }
            }
        }
    }

    /** A parameter of the target like the source one (name, label, field, category), added to the target. */
    private static IElementParameter newParameter(IElementParameter source, IElement target) {
        ElementParameter param = new ElementParameter(target);
        param.setName(source.getName());
        param.setDisplayName(source.getDisplayName());
        param.setFieldType(source.getFieldType());
        param.setCategory(source.getCategory());
        param.setContext(source.getContext());
        for (IElementParameter child : source.getChildParameters().values()) {
            param.getChildParameters().put(child.getName(), newParameter(child, null));
        }
        if (target != null) {
            target.getElementParameters().add(param);
        }
        return param;
    }

    private static IElementParameter find(List<? extends IElementParameter> params, String name) {
        for (IElementParameter param : params) {
            if (param.getName().equals(name)) {
                return param;
            }
        }
        return null;
    }

    private static void copyValue(IElementParameter source, IElementParameter destination, String key,
            Map<String, Object> originals) {
        if (originals != null) {
            originals.put(key, destination.getValue());
        }
        destination.setValue(copyOf(source.getValue()));
    }

    @SuppressWarnings("unchecked")
    private static Object copyOf(Object value) {
        if (value instanceof List) {
            List<Object> copy = new ArrayList<Object>();
            for (Object row : (List<Object>) value) {
                copy.add(row instanceof Map ? new LinkedHashMap<Object, Object>((Map<Object, Object>) row) : row);
            }
            return copy;
        }
        return value;
    }

    /**
     * A parameter for one deployment setting of the job (e.g. GROUP_ID), which the job keeps among its additional
     * properties: the parameter reads and writes that property.
     */
    public static ElementParameter createDeploymentParamter(IProcess process, final String key, EParameterFieldType fieldType) {
        final Map<Object, Object> properties = ((IProcess2) process).getAdditionalProperties();
        final boolean check = fieldType == EParameterFieldType.CHECK;
        ElementParameter param = new DeploymentParameter(process) {

            @Override
            public Object getValue() {
                Object value = properties.get(key);
                return check && value != null ? Boolean.valueOf(String.valueOf(value)) : value;
            }

            @Override
            public void setValue(Object value) {
                if (value == null) {
                    properties.remove(key);
                } else {
                    properties.put(key, check ? String.valueOf(value) : value);
                }
            }
        };
        param.setName(key);
        param.setDisplayName(key);
        param.setFieldType(fieldType);
        param.setCategory(EComponentCategory.TECHNICAL);
        return param;
    }

    /** Whether the parameter is one that createDeploymentParamter made. */
    public static boolean isDeploymentParameter(IElementParameter param) {
        return param instanceof DeploymentParameter;
    }

    private abstract static class DeploymentParameter extends ElementParameter {

        DeploymentParameter(IElement element) {
            super(element);
        }
    }
}
