/*
 * Lists the BigQuery authentication modes, each pairing an upper-case key with a display label.
 * Static lookups map either form back to a mode, and getDisplayValues exposes the labels in
 * declaration order.
 */
package org.talend.repository.bigquery;

import java.util.Optional;

public enum BigqueryAuthModeEnum {

    SERVICEACCOUNT("SERVICEACCOUNT", "Service account"),

    WORKLOAD_IDENTITY_FEDERATION("WORKLOAD_IDENTITY_FEDERATION", "Workload Identity Federation"),
    
    APPLICATION_DEFAULT_CREDENTIALS("APPLICATION_DEFAULT_CREDENTIALS", "Application Default Credentials"),
    
    OAUTH("OAUTH", "OAuth2 - Authorization Code grant"),
    
    TOKEN("TOKEN", "OAuth Access Token");

    /**
     * Key matched by getByName; for every constant it equals the constant's own Java name.
     */
    private final String name;

    /**
     * Human-readable label, matched exactly by getByValue and returned by getDisplayValues.
     */
    private final String value;

    private BigqueryAuthModeEnum(final String name, final String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Compares keys ignoring case, so "oauth" returns OAUTH; a null or unknown key returns null
     * rather than throwing.
     */
    public static BigqueryAuthModeEnum getByName(String name) {
        if (name == null) {
            return null;
        }
        for (BigqueryAuthModeEnum mode : values()) {
            if (mode.name.equalsIgnoreCase(name)) {
                return mode;
            }
        }
        return null;
    }

    /**
     * Unlike getByName, this comparison is case-sensitive, so "service account" does not match
     * SERVICEACCOUNT and returns null.
     */
    public static BigqueryAuthModeEnum getByValue(String value) {
        if (value == null) {
            return null;
        }
        for (BigqueryAuthModeEnum mode : values()) {
            if (mode.value.equals(value)) {
                return mode;
            }
        }
        return null;
    }

    /**
     * Falls back only when the lookup yields null, so getByNameOrDefault(null, TOKEN) returns
     * TOKEN while getByNameOrDefault("oauth", TOKEN) returns OAUTH.
     */
    public static BigqueryAuthModeEnum getByNameOrDefault(String name, BigqueryAuthModeEnum defaultMode) {
        return Optional.ofNullable(getByName(name)).orElse(defaultMode);
    }

    public static BigqueryAuthModeEnum getByValueOrDefault(String value, BigqueryAuthModeEnum defaultMode) {
        return Optional.ofNullable(getByValue(value)).orElse(defaultMode);
    }

    /**
     * Index i of the result holds the label of values()[i], so a chosen label maps back through
     * getByValue to the same mode.
     */
    public static String[] getDisplayValues() {
        BigqueryAuthModeEnum[] values = values();
        String[] displayValues = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            displayValues[i] = values[i].getValue();
        }
        return displayValues;
    }

    public static BigqueryAuthModeEnum getDefault() {
        return SERVICEACCOUNT;
    }

}
