// Stand-in for the host's metadata connection model (EMF): the connection an item holds.
package org.talend.core.model.metadata.builder.connection.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.metadata.builder.connection.Connection;
import org.talend.core.model.metadata.builder.connection.ConnectionPackage;
import org.talend.core.model.metadata.builder.connection.MetadataTable;
import org.talend.core.model.metadata.builder.connection.QueriesConnection;

public class ConnectionImpl extends AbstractMetadataObjectImpl implements Connection {

    protected ConnectionImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ConnectionPackage.Literals.CONNECTION;
    }

    @Override
    public String getVersion() {
        return (String) eGet(8, true, true);
    }

    @Override
    public void setVersion(String value) {
        eSet(8, value);
    }

    @Override
    public QueriesConnection getQueries() {
        return (QueriesConnection) eGet(9, true, true);
    }

    @Override
    public void setQueries(QueriesConnection value) {
        eSet(9, value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<MetadataTable> getTables() {
        return (EList<MetadataTable>) eGet(10, true, true);
    }

    @Override
    public boolean isContextMode() {
        Object value = eGet(11, true, true);
        return value == null ? false : (Boolean) value;
    }

    @Override
    public void setContextMode(boolean value) {
        eSet(11, value);
    }

    @Override
    public String getContextId() {
        return (String) eGet(12, true, true);
    }

    @Override
    public void setContextId(String value) {
        eSet(12, value);
    }

    @Override
    public String getContextName() {
        return (String) eGet(13, true, true);
    }

    @Override
    public void setContextName(String value) {
        eSet(13, value);
    }

    @Override
    public boolean isSupportNLS() {
        Object value = eGet(14, true, true);
        return value == null ? false : (Boolean) value;
    }

    @Override
    public void setSupportNLS(boolean value) {
        eSet(14, value);
    }

    @Override
    public String getCompProperties() {
        return (String) eGet(15, true, true);
    }

    @Override
    public void setCompProperties(String value) {
        eSet(15, value);
    }

    @Override
    public String getDescription() {
        return (String) eGet(16, true, true);
    }

    @Override
    public void setDescription(String value) {
        eSet(16, value);
    }

    @Override
    public String getUrl() {
        return (String) eGet(17, true, true);
    }

    @Override
    public void setUrl(String value) {
        eSet(17, value);
    }

    @Override
    public String getServer() {
        return (String) eGet(18, true, true);
    }

    @Override
    public void setServer(String value) {
        eSet(18, value);
    }

    @Override
    public String getPort() {
        return (String) eGet(19, true, true);
    }

    @Override
    public void setPort(String value) {
        eSet(19, value);
    }

    @Override
    public String getUsername() {
        return (String) eGet(20, true, true);
    }

    @Override
    public void setUsername(String value) {
        eSet(20, value);
    }

    @Override
    public String getPassword() {
        return (String) eGet(21, true, true);
    }

    @Override
    public void setPassword(String value) {
        eSet(21, value);
    }

    @Override
    public String getDatabaseType() {
        return (String) eGet(22, true, true);
    }

    @Override
    public void setDatabaseType(String value) {
        eSet(22, value);
    }

    @Override
    public String getProductId() {
        return (String) eGet(23, true, true);
    }

    @Override
    public void setProductId(String value) {
        eSet(23, value);
    }

    @Override
    public String getDriverClass() {
        return (String) eGet(24, true, true);
    }

    @Override
    public void setDriverClass(String value) {
        eSet(24, value);
    }

    @Override
    public String getDriverJarPath() {
        return (String) eGet(25, true, true);
    }

    @Override
    public void setDriverJarPath(String value) {
        eSet(25, value);
    }

    @Override
    public String getUiSchema() {
        return (String) eGet(26, true, true);
    }

    @Override
    public void setUiSchema(String value) {
        eSet(26, value);
    }

    @Override
    public String getSid() {
        return (String) eGet(27, true, true);
    }

    @Override
    public void setSid(String value) {
        eSet(27, value);
    }

    @Override
    public String getFileFieldName() {
        return (String) eGet(28, true, true);
    }

    @Override
    public void setFileFieldName(String value) {
        eSet(28, value);
    }

    @Override
    public String getFieldSeparatorValue() {
        return (String) eGet(29, true, true);
    }

    @Override
    public void setFieldSeparatorValue(String value) {
        eSet(29, value);
    }

    @Override
    public String getRowSeparatorValue() {
        return (String) eGet(30, true, true);
    }

    @Override
    public void setRowSeparatorValue(String value) {
        eSet(30, value);
    }

    @Override
    public String getEncoding() {
        return (String) eGet(31, true, true);
    }

    @Override
    public void setEncoding(String value) {
        eSet(31, value);
    }

    @Override
    public String getEscapeChar() {
        return (String) eGet(32, true, true);
    }

    @Override
    public void setEscapeChar(String value) {
        eSet(32, value);
    }

    @Override
    public String getTextEnclosure() {
        return (String) eGet(33, true, true);
    }

    @Override
    public void setTextEnclosure(String value) {
        eSet(33, value);
    }

    @Override
    public String getHeaderValue() {
        return (String) eGet(34, true, true);
    }

    @Override
    public void setHeaderValue(String value) {
        eSet(34, value);
    }

    @Override
    public String getFooterValue() {
        return (String) eGet(35, true, true);
    }

    @Override
    public void setFooterValue(String value) {
        eSet(35, value);
    }

    @Override
    public String getLimitValue() {
        return (String) eGet(36, true, true);
    }

    @Override
    public void setLimitValue(String value) {
        eSet(36, value);
    }

    @Override
    public boolean isCsvOption() {
        Object value = eGet(37, true, true);
        return value == null ? false : (Boolean) value;
    }

    @Override
    public void setCsvOption(boolean value) {
        eSet(37, value);
    }

    @Override
    public boolean isFirstLineCaption() {
        Object value = eGet(38, true, true);
        return value == null ? false : (Boolean) value;
    }

    @Override
    public void setFirstLineCaption(boolean value) {
        eSet(38, value);
    }

    @Override
    public boolean isRemoveEmptyRow() {
        Object value = eGet(39, true, true);
        return value == null ? false : (Boolean) value;
    }

    @Override
    public void setRemoveEmptyRow(boolean value) {
        eSet(39, value);
    }

    @Override
    public String getAdditionalParams() {
        return (String) eGet(40, true, true);
    }

    @Override
    public void setAdditionalParams(String value) {
        eSet(40, value);
    }

    @Override
    public String getDbVersionString() {
        return (String) eGet(41, true, true);
    }

    @Override
    public void setDbVersionString(String value) {
        eSet(41, value);
    }

    @Override
    public String getCdcConnection() {
        return (String) eGet(42, true, true);
    }

    @Override
    public void setCdcConnection(String value) {
        eSet(42, value);
    }

    /**
     * Returns value exactly as given and ignores encrypt, whereas the host's connection uses the
     * flag to choose between encrypting and decrypting the value.
     */
    @Override
    public String getValue(String value, boolean encrypt) {
        return value;
    }
}
