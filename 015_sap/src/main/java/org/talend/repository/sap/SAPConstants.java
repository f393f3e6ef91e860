/*
 * Holds string keys naming how a column may take part in a selection: as mandatory, by interval,
 * by pattern, or as a single value.
 */
package org.talend.repository.sap;

public final class SAPConstants {
	
	public static final String ID_COLUMN_IS_MANDATORY_FOR_SELECTION = "ID_COLUMN_IS_MANDATORY_FOR_SELECTION"; //$NON-NLS-1$

	public static final String ID_COLUMN_CAN_BE_USED_FOR_INTERVAL_SELECTION = "ID_COLUMN_CAN_BE_USED_FOR_INTERVAL_SELECTION"; //$NON-NLS-1$

	public static final String ID_COLUMN_CAN_BE_USED_FOR_PATTERN_SELECTION = "ID_COLUMN_CAN_BE_USED_FOR_PATTERN_SELECTION"; //$NON-NLS-1$

	public static final String ID_COLUMN_CAN_BE_USED_FOR_SINGLE_SELECTION = "ID_COLUMN_CAN_BE_USED_FOR_SINGLEL_SELECTION"; //$NON-NLS-1$
}
