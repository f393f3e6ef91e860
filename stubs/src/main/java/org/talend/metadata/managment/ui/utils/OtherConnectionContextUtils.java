// Stand-in for the host's context helper of file and SAP connections: the names of the parameters a connection form
// can export to a context, and the values a context-mode SAP connection stands for.
package org.talend.metadata.managment.ui.utils;

import java.util.Map;

import org.eclipse.emf.ecore.util.EcoreUtil;
import org.talend.core.model.metadata.builder.connection.AdditionalConnectionProperty;
import org.talend.core.model.metadata.builder.connection.SAPConnection;
import org.talend.core.utils.TalendQuoteUtils;
import org.talend.designer.core.model.utils.emf.talendfile.ContextType;
import org.talend.metadata.managment.ui.wizard.metadata.MetadataContextModeManager;

public final class OtherConnectionContextUtils {

    private OtherConnectionContextUtils() {
    }

    public enum EParamName {
        FilePath,
        Encoding,
        FieldSeparator,
        RowSeparator,
        Header,
        Footer,
        Limit,
        Client,
        Host,
        UserName,
        Password,
        SystemNumber,
        Language,
        DbHost,
        DbPort,
        DbSchema,
        DbUsername,
        DbPassword,
        DbParameters,
        GoogleProjectId,
        GcpAuthenticationPath,
        GcpServiceAccountId,
        AccessKeyId,
        SecretAccessKey,
        EndpointUrl,
        UNIVERSE,
        DATACLUSTER,
        DATAMODEL,
        MDMURL
    }

    /**
     * The SAP connection with its context references replaced by their values: a copy out of context mode when the
     * connection is in context mode (values of the given group, else of the group the connection names, or of its
     * context item's default group when defaultContext), the connection itself otherwise.
     */
    public static SAPConnection getOriginalValueConnection(SAPConnection connection, ContextType contextType,
            boolean defaultContext) {
        if (connection == null || !connection.isContextMode()) {
            return connection;
        }
        ContextType context = contextType;
        if (context == null) {
            SAPConnection named = connection;
            if (defaultContext) {
                named = EcoreUtil.copy(connection);
                named.setContextName(null);
            }
            context = ConnectionContextHelper.getContextTypeForContextMode(named);
        }
        MetadataContextModeManager values = new MetadataContextModeManager();
        values.setSelectedContextType(context);
        SAPConnection copy = EcoreUtil.copy(connection);
        copy.setContextMode(false);
        copy.setHost(values.getOriginalValue(connection.getHost()));
        copy.setClient(values.getOriginalValue(connection.getClient()));
        copy.setSystemNumber(values.getOriginalValue(connection.getSystemNumber()));
        copy.setLanguage(values.getOriginalValue(connection.getLanguage()));
        copy.setUsername(values.getOriginalValue(connection.getUsername()));
        copy.setPassword(values.getOriginalValue(connection.getPassword()));
        for (Map.Entry<String, String> tag : copy.getTaggedValue()) {
            tag.setValue(values.getOriginalValue(tag.getValue()));
        }
        for (AdditionalConnectionProperty property : copy.getAdditionalProperties()) {
            property.setValue(TalendQuoteUtils.removeQuotes(values.getOriginalValue(property.getValue())));
        }
        return copy;
    }
}
