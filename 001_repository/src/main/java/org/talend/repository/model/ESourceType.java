package org.talend.repository.model;

public enum ESourceType {
   LOCAL_FILE("LOCAL_FILE"), //local file //$NON-NLS-1$
   API_DESIGNER("API_DESIGNER"), //api designer //$NON-NLS-1$
   REMOTE_URL("REMOTE_URL"), //remote url //$NON-NLS-1$
   QLIK_CATALOG("QLIK_CATALOG"); //catalog publication //$NON-NLS-1$
    
   /**
    * Each value's text matches its constant name, and getSourceType() returns that string.
    */
   private String sourceType;
    
   ESourceType(String sourceType) {
        this.sourceType=sourceType;
    }
   
    public String getSourceType() {
        return this.sourceType;
    }
}
