/*
 * String keys and one EMF type used when comparing Tcompv0 models. Tcompv0DiffEngine skips
 * connection attributes whose names appear among the PROP_ constants, matches the id attribute on
 * metadata tables and a tagged-value tag. Tcompv0DiffBuilder tests match sides against EMF_CLASS.
 * The KEY_ strings are dotted paths read as plain text.
 */
package org.talend.repository.gitmerge.ui.compare.emf;

import org.talend.designer.business.model.business.Context;

public class Tcompv0EmfConsts {

	/**
	 * Attribute names on a connection; Tcompv0DiffEngine ignores differences in any attribute
	 * named by this and the next five constants.
	 */
	public static final String PROP_COMPPROPERTIES = "compProperties"; //$NON-NLS-1$
	
	public static final String PROP_DRIVERCLASS = "DriverClass"; //$NON-NLS-1$
	public static final String PROP_URL = "URL"; //$NON-NLS-1$
	public static final String PROP_USERNAME = "Username"; //$NON-NLS-1$
	public static final String PROP_PASSWORD = "Password"; //$NON-NLS-1$
	public static final String PROP_DBMSID = "DbmsId"; //$NON-NLS-1$
	
	/**
	 * Tagged-value tag names; a tagged value with the JSON tag on either side is left out of
	 * single-valued diffs.
	 */
	public static final String PROP_TAG_JSON_SERIALIZED = "component.json.serialized"; //$NON-NLS-1$
	public static final String PROP_TAG_SCHEMA = "main.schema.storedValue"; //$NON-NLS-1$
	
	
	/**
	 * Property and attribute names; PROP_ID is the metadata-table attribute whose differences are
	 * skipped.
	 */
	public static final String PROP_CONNECTION = "connection"; //$NON-NLS-1$
	public static final String PROP_MAIN = "main"; //$NON-NLS-1$
	public static final String PROP_SCHEMA = "schema"; //$NON-NLS-1$
	public static final String PROP_STORED_VALUE = "storedValue"; //$NON-NLS-1$
	public static final String PROP_FIELDS = "fields"; //$NON-NLS-1$
	public static final String PROP_NAME = "name"; //$NON-NLS-1$
	public static final String PROP_VALUE = "value"; //$NON-NLS-1$
	public static final String PROP_ID = "id"; //$NON-NLS-1$
	public static final String PROP_XMI_ID = "xmi:id"; //$NON-NLS-1$
	
	
	/**
	 * Dotted paths that each start at "#document.root" and end at a "#text" segment; matching is
	 * exact, so case and dots must stay as written.
	 */
	public static final String KEY_JDBC_URL = "#document.root.connection.jdbcUrl.storedValue.#text"; //$NON-NLS-1$
	public static final String KEY_JDBC_USER_ID = "#document.root.connection.userPassword.userId.storedValue.#text"; //$NON-NLS-1$
	public static final String KEY_JDBC_USER_PASSWORD = "#document.root.connection.userPassword.password.storedValue.#text"; //$NON-NLS-1$
	public static final String KEY_JDBC_DRIVERCLASS = "#document.root.connection.driverClass.storedValue.#text"; //$NON-NLS-1$
	public static final String KEY_JDBC_DBMSID = "#document.root.mappingFile.storedValue.#text"; //$NON-NLS-1$
	

	/**
	 * Raw Class; isInstance is called on match sides, and a null side never matches.
	 */
	public static final Class EMF_CLASS = Context.class;
}
