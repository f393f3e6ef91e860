/*
 * Lists the two authentication key formats, each with an internal name and a display value, and
 * maps strings from either side back to a constant. The lookups return null on a null or unknown
 * input, and the OrDefault variants swap that null for a caller-supplied fallback.
 */
package org.talend.repository.bigdataconfigurations.ui;

public enum AuthenticationTypeEnum {

    SERVICE_ACCOUNT_JSON("SERVICE_ACCOUNT_JSON","JSON format"),
    SERVICE_ACCOUNT_P12("SERVICE_ACCOUNT_P12","P12 format");

    private final String name;
    private final String value;

    private AuthenticationTypeEnum(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Names are compared case-insensitively, so "service_account_p12" returns SERVICE_ACCOUNT_P12.
     */
    public static AuthenticationTypeEnum getByName(String name) {
        if (name == null) {
            return null;
        }
        for (AuthenticationTypeEnum mode : AuthenticationTypeEnum.values()) {
            if (mode.name.equalsIgnoreCase(name)) {
                return mode;
            }
        }
        return null;
    }

    /**
     * Unlike getByName, display values must match exactly, so "json format" returns null.
     */
    public static AuthenticationTypeEnum getByValue(String value) {
        if (value == null) {
            return null;
        }
        for (AuthenticationTypeEnum mode : AuthenticationTypeEnum.values()) {
            if (mode.value.equals(value)) {
                return mode;
            }
        }
        return null;
    }

    public static AuthenticationTypeEnum getByNameOrDefault(String name, AuthenticationTypeEnum defaultMode) {
        AuthenticationTypeEnum mode = getByName(name);
        // The default is used only when no constant matched, including when name is null.
        return mode != null ? mode : defaultMode;
    }

    public static AuthenticationTypeEnum getByValueOrDefault(String value, AuthenticationTypeEnum defaultMode) {
        AuthenticationTypeEnum mode = getByValue(value);
        return mode != null ? mode : defaultMode;
    }

    /**
     * The array follows declaration order, {"JSON format", "P12 format"}, so index i matches
     * values()[i].
     */
    public static String[] getDisplayValues() {
        AuthenticationTypeEnum[] modes = AuthenticationTypeEnum.values();
        final String[] displayValues = new String[modes.length];
        for (int i = 0; i < modes.length; i++) {
            displayValues[i] = modes[i].getValue();
        }
        return displayValues;
    }

    public static AuthenticationTypeEnum getDefault() {
        return AuthenticationTypeEnum.SERVICE_ACCOUNT_JSON;
    }
}
