// Stand-in for the host's parameter reader used by code generation.
package org.talend.core.model.process;

public final class ElementParameterParser {

    private ElementParameterParser() {
    }

    /** The value of a parameter named "__NAME__" (or "NAME") of the element, or null. */
    public static Object getObjectValue(IElement element, String text) {
        String name = text.startsWith("__") && text.endsWith("__") && text.length() > 4 //$NON-NLS-1$ //$NON-NLS-2$
                ? text.substring(2, text.length() - 2) : text;
        IElementParameter param = element.getElementParameter(name);
        return param == null ? null : param.getValue();
    }

    public static boolean getBooleanValue(IElement element, String text) {
        Object value = getObjectValue(element, text);
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
    }
}
