package org.talend.repository.sap.ui.wizards.function;

/**
 * The date patterns of the SAP types that hold dates or times.
 */
public final class SAPDatePattern {

    private SAPDatePattern() {
    }

    /**
     * The pattern of a column of that SAP type ("DATE" or "TIME"), without quotes; null for any other type.
     */
    public static String getDataPattern(String sapType) {
        if ("DATE".equals(sapType)) { //$NON-NLS-1$
            return "yyyy-MM-dd"; //$NON-NLS-1$
        }
        if ("TIME".equals(sapType)) { //$NON-NLS-1$
            return "HH:mm:ss"; //$NON-NLS-1$
        }
        return null;
    }
}
