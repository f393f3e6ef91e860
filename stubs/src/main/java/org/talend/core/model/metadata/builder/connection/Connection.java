// Stand-in for the host's metadata connection model (EMF): the connection an item holds.
package org.talend.core.model.metadata.builder.connection;

import org.eclipse.emf.common.util.EList;

public interface Connection extends AbstractMetadataObject {

    String getVersion();

    void setVersion(String value);

    QueriesConnection getQueries();

    void setQueries(QueriesConnection value);

    EList<MetadataTable> getTables();

    boolean isContextMode();

    void setContextMode(boolean value);

    String getContextId();

    void setContextId(String value);

    String getContextName();

    void setContextName(String value);

    boolean isSupportNLS();

    void setSupportNLS(boolean value);

    String getCompProperties();

    void setCompProperties(String value);

    String getDescription();

    void setDescription(String value);

    String getUrl();

    void setUrl(String value);

    String getServer();

    void setServer(String value);

    String getPort();

    void setPort(String value);

    String getUsername();

    void setUsername(String value);

    String getPassword();

    void setPassword(String value);

    String getDatabaseType();

    void setDatabaseType(String value);

    String getProductId();

    void setProductId(String value);

    String getDriverClass();

    void setDriverClass(String value);

    String getDriverJarPath();

    void setDriverJarPath(String value);

    String getUiSchema();

    void setUiSchema(String value);

    String getSid();

    void setSid(String value);

    String getFileFieldName();

    void setFileFieldName(String value);

    String getFieldSeparatorValue();

    void setFieldSeparatorValue(String value);

    String getRowSeparatorValue();

    void setRowSeparatorValue(String value);

    String getEncoding();

    void setEncoding(String value);

    String getEscapeChar();

    void setEscapeChar(String value);

    String getTextEnclosure();

    void setTextEnclosure(String value);

    String getHeaderValue();

    void setHeaderValue(String value);

    String getFooterValue();

    void setFooterValue(String value);

    String getLimitValue();

    void setLimitValue(String value);

    boolean isCsvOption();

    void setCsvOption(boolean value);

    boolean isFirstLineCaption();

    void setFirstLineCaption(boolean value);

    boolean isRemoveEmptyRow();

    void setRemoveEmptyRow(boolean value);

    String getAdditionalParams();

    void setAdditionalParams(String value);

    String getDbVersionString();

    void setDbVersionString(String value);

    String getCdcConnection();

    void setCdcConnection(String value);

    /** A value as stored (encrypt) or as used (not encrypt); the stand-in keeps passwords as they are given. */
    String getValue(String value, boolean encrypt);
}
