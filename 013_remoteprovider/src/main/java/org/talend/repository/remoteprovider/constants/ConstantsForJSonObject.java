package org.talend.repository.remoteprovider.constants;

/**
 * Keys and integer codes for JSON objects. Two error values share 42, so comparing a code with
 * either constant matches both cases.
 */
public class ConstantsForJSonObject {

    /**
     * Key whose entry holds the error value.
     */
    public static final String JSONOBJ_KEY_ERROR = "error"; //$NON-NLS-1$

    public static final String JSONOBJ_KEY_RETURNCODE = "returnCode"; //$NON-NLS-1$

    /*
     * an int used as the error value: 40.
     * it means the TAC repository configuration is correct but the connection to Archiva has failed.
     */
    public static final int JSONOBJ_KEY_ERROR_VALUE_ARCHICA_UNREACHABLE = 40;

    /*
     * an int used as the error value: 42.
     * it means the artifacts repository settings are not done on the TAC side (apiserver).
     */
    public static final int JSONOBJ_KEY_ERROR_VALUE_ARCHICA_NOT_SETUP = 42;

    /*
     * an int used as the error value: 42.
     * it means the TAC connection is correct but the TAC is not at latest version
     */
    public static final int JSONOBJ_KEY_ERROR_VALUE_TAC_NOT_UPTODATE = 42;
	
	/*
	 * To get archiva server configuration from TAC
	 */
	public static final String ARCHIVA_SERVICES_URL_KEY = "archivaUrl"; //$NON-NLS-1$


}
