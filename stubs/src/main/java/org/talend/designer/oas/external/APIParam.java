// Stand-in for the host's parameter of an API operation, as a schema column of the component that serves it.
package org.talend.designer.oas.external;

public class APIParam {

    /** The type of a parameter with the id of the matching column type. */
    public enum EType {
        STRING("id_String"), //$NON-NLS-1$
        INTEGER("id_Integer"), //$NON-NLS-1$
        LONG("id_Long"), //$NON-NLS-1$
        FLOAT("id_Float"), //$NON-NLS-1$
        DOUBLE("id_Double"), //$NON-NLS-1$
        BOOLEAN("id_Boolean"), //$NON-NLS-1$
        DATE("id_Date"), //$NON-NLS-1$
        BYTES("id_byte[]"), //$NON-NLS-1$
        OBJECT("id_Object"); //$NON-NLS-1$

        private final String talendTypeId;

        EType(String talendTypeId) {
            this.talendTypeId = talendTypeId;
        }

        public String getTalendTypeId() {
            return talendTypeId;
        }

        /** The type of an OpenAPI schema type and format. */
        public static EType of(String type, String format) {
            if ("integer".equals(type)) { //$NON-NLS-1$
                return "int64".equals(format) ? LONG : INTEGER; //$NON-NLS-1$
            }
            if ("number".equals(type)) { //$NON-NLS-1$
                return "float".equals(format) ? FLOAT : DOUBLE; //$NON-NLS-1$
            }
            if ("boolean".equals(type)) { //$NON-NLS-1$
                return BOOLEAN;
            }
            if ("string".equals(type)) { //$NON-NLS-1$
                if ("date".equals(format) || "date-time".equals(format)) { //$NON-NLS-1$ //$NON-NLS-2$
                    return DATE;
                }
                return "binary".equals(format) || "byte".equals(format) ? BYTES : STRING; //$NON-NLS-1$ //$NON-NLS-2$
            }
            return type == null ? STRING : OBJECT;
        }
    }

    private final String name;

    private final EParamKind paramKind;

    private final EType type;

    private final boolean required;

    private final Integer length;

    private final String defaultValue;

    private final String pattern;

    public APIParam(String name, EParamKind paramKind, EType type, boolean required, Integer length, String defaultValue,
            String pattern) {
        this.name = name;
        this.paramKind = paramKind;
        this.type = type;
        this.required = required;
        this.length = length;
        this.defaultValue = defaultValue;
        this.pattern = pattern;
    }

    public String getName() {
        return name;
    }

    public EParamKind getParamKind() {
        return paramKind;
    }

    public EType getType() {
        return type;
    }

    public boolean isRequired() {
        return required;
    }

    public Integer getLength() {
        return length;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getPattern() {
        return pattern;
    }
}
