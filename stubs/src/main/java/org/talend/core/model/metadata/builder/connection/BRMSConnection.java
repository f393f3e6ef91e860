// Stand-in for the host's metadata connection model (EMF): the connection an item holds.
package org.talend.core.model.metadata.builder.connection;

/** A connection to a business rules repository: its workbench and administration URLs, the rules' class, module and package. */
public interface BRMSConnection extends Connection {

    String getUrlName();

    void setUrlName(String value);

    String getTacWebappName();

    void setTacWebappName(String value);

    String getClassName();

    void setClassName(String value);

    String getModuleUsed();

    void setModuleUsed(String value);

    String getPackage();

    void setPackage(String value);
}
