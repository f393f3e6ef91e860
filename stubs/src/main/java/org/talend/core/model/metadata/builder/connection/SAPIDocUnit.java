// Stand-in for the host's metadata connection model (EMF): the connection an item holds.
package org.talend.core.model.metadata.builder.connection;

/** An IDoc the connection receives: the gateway and program that send it, and the files it is written to. */
public interface SAPIDocUnit extends AbstractMetadataObject {

    String getProgramId();

    void setProgramId(String value);

    String getGatewayService();

    void setGatewayService(String value);

    boolean isUseXmlOutput();

    void setUseXmlOutput(boolean value);

    String getXmlFile();

    void setXmlFile(String value);

    boolean isUseHtmlOutput();

    void setUseHtmlOutput(boolean value);

    String getHtmlFile();

    void setHtmlFile(String value);

    SAPConnection getConnection();
}
