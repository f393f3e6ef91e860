/*
 * Maps server error codes, held as strings, to constants, and builds a localized description from
 * each.
 */
package org.talend.repository.remoteprovider.client;

import org.talend.repository.remoteprovider.i18n.Messages;

public enum EServerErrorCode {

    UNKNOWN("1", null),
    INVALID_REQUEST("2", null),
    AUTHENTICATION("3", null),
    LICENSE("4", null),
    INVALID_PARAM_ID("5", null),
    FORMATTING_RESPONSE("6", null),
    ROLE_RIGHT("7", null),
    USER_KICKED("8", null),
    USER_ALREADY_LOGGED_IN("9", null),
    GIT_NOT_CONFIGURED("11", null),
    CREATE_BRANCH_EXCEPTION("150", null),
    CREATE_TAG_EXCEPTION("151", null),
    TYPE_INCORRECT("172", null),
    NEXUS_NOT_SET("42", null),
    ;
    
    private String errorCode;
    private String description;
    
    private EServerErrorCode(String errorCode, String description){
        this.errorCode = errorCode;
        this.description = description;
    }

    public String getErrorCode() {
        return this.errorCode;
    }

    /**
     * Every constant here has a null description, so an empty string is passed with the code and
     * constant name, e.g. "", "42" and NEXUS_NOT_SET, to the EServerErrorCode.description message.
     */
    public String getDescription() {
        String desc = null;
        if(description == null ){
            desc = "";
        }else{
            desc = description;
        }
        desc = Messages.getString("EServerErrorCode.description",desc,getErrorCode(),this.toString());
        return desc;
    }
    
    
    /**
     * Linear scan over all constants, so declaration order does not matter; "42" returns
     * NEXUS_NOT_SET, while an unknown code such as "10", or null, returns null.
     */
    public static EServerErrorCode getErrorFromCode(String code){
        for(EServerErrorCode errorCode : EServerErrorCode.values()){
            if(errorCode.getErrorCode().equals(code)){
                return errorCode;
            }
        }
        return null;
    }
}
