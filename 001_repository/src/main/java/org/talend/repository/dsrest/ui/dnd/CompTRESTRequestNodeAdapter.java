/*
 * Rewrites a REST request component node from a decoded OpenAPI description. updateNodeSettings
 * sets the endpoint and rebuilds the SCHEMAS rows, one per API mapping holding the verb, quoted
 * URI pattern, consumes, produces and schema name. It also rebuilds the node's metadata tables,
 * whose columns come from each mapping's parameters, and finally writes the documentation comment.
 * Tables of operations that still exist are carried over by matching a lowercase "verb|path" id,
 * and a table named WRONG_CALLS always survives. Parameter access goes through
 * getElementParameter, which also resolves "parent:child" names and child parameters.
 */
package org.talend.repository.dsrest.ui.dnd;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.talend.core.model.metadata.IMetadataColumn;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.metadata.MetadataColumn;
import org.talend.core.model.metadata.MetadataTable;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.IElementParameterDefaultValue;
import org.talend.core.model.process.INode;
import org.talend.core.model.utils.TalendTextUtils;
import org.talend.designer.oas.external.APIParam;
import org.talend.designer.oas.external.EParamKind;
import org.talend.designer.oas.external.IOASDecoder;
import org.talend.designer.oas.external.RestAPIMapping;
import org.talend.repository.dsrest.Activator;

public class CompTRESTRequestNodeAdapter implements IRESTNodeAdapter {

    private static final String REST_ENDPOINT = "REST_ENDPOINT";
    private static final String COMMENT = "COMMENT";
    /**
     * Key of the schema (metadata table) name inside each SCHEMAS row, not a top-level parameter.
     */
    private static final String SCHEMA = "SCHEMA";

    // Param
    private static final String SCHEMAS = "SCHEMAS";
    /**
     * Keys of each SCHEMAS row map; URI_PATTERN values are stored with quotes around them.
     */
    private static final String HTTP_VERB = "HTTP_VERB";
    private static final String URI_PATTERN = "URI_PATTERN";
    private static final String CONSUMES = "CONSUMES";
    private static final String PRODUCES = "PRODUCES";

    private INode node;
    private IPreferenceStore prefs;
    /**
     * When false, no existing metadata table is ever reused, so every mapping gets a new empty
     * table.
     */
    private boolean manageMetadataTable = true;

    /**
     * Stores the {@link INode} to modify.
     * 
     * @param node an {@link INode} to modify
     */
    public CompTRESTRequestNodeAdapter(INode node) {
        this.node = node;
        this.prefs = Activator.getDefault().getPreferenceStore();
        this.manageMetadataTable = isNodeWithMetadataTable(node);
    }

    /**
     * True only for a node whose component is present and named tRESTRequest.
     */
    private boolean isNodeWithMetadataTable(INode node) {
        /*
         * Only a tRESTRequest component manages metadata tables.
         */
        if (!(node.getComponent() != null && "tRESTRequest".equals(node.getComponent().getName()))) { //$NON-NLS-1$
            return false;
        }
        return true;
    }

    @Override
    public IStatus updateNodeSettings(IOASDecoder oasManager) {
        // Without a preference store the endpoint is never kept, so it is always overwritten from
        // the description.
        boolean keepEndpointValue;
        if (this.prefs != null) {
            keepEndpointValue = this.prefs.getBoolean("PREF_KEEP_ENDPOINT"); //$NON-NLS-1$
        } else {
            keepEndpointValue = false;
        }

        // REST_ENDPOINT
        if (isNodeToDefaultValues() || StringUtils.isBlank(TalendTextUtils.removeQuotes(getParamStringValue(REST_ENDPOINT)))
                || !keepEndpointValue) {
            String initialEndpoint = oasManager.getEndpoint();
            setParamValue(REST_ENDPOINT, TalendTextUtils.addQuotes(getBasePath(initialEndpoint)));
        }

        // SCHEMAS

        /*
         * 1st step, clear existing configurations.
         */
        IElementParameter schemasParameter = this.node.getElementParameter(SCHEMAS);
        // The list is cleared and refilled directly; no new value is set on the parameter
        // afterwards.
        List<Map<?, ?>> schemasChildren = (List) schemasParameter.getValue();

        // save the metadata tables for keep them
        Map<String, RestAPIMapping> apiDesignerMappings = oasManager.getMappings();
        Map<String, IMetadataTable> savedMetadataTables;
        // Must run before the rows are cleared below, because it reads the old SCHEMAS rows to
        // find which tables belong to surviving operations.
        if (this.manageMetadataTable) {
            savedMetadataTables = getMetadataTablesToKeep(apiDesignerMappings);
        } else {
            savedMetadataTables = new HashMap<String, IMetadataTable>();
        }

        // clear all
        schemasChildren.clear();

        // clear the metadatas
        IMetadataTable wrongCallTable = null;
        // If several tables are named WRONG_CALLS, the last one found is the one kept; it is
        // re-added first, ahead of every mapping's table.
        for (IMetadataTable t : this.node.getMetadataList()) {
            if ("WRONG_CALLS".equals(t.getTableName())) {
                wrongCallTable = t;
            }
        }
        this.node.getMetadataList().clear();
        if (wrongCallTable != null) {
            this.node.getMetadataList().add(wrongCallTable);
        }

        // add the new config
        for (String key : apiDesignerMappings.keySet()) {
            // Rows and tables are added in the key iteration order of the decoder's map; a missing
            // consumes or produces type is written as an empty string.
            RestAPIMapping apiDesignerMapping = apiDesignerMappings.get(key);
            Map<String, String> newMapping = new LinkedHashMap<>();
            newMapping.put(HTTP_VERB, apiDesignerMapping.getHttpVerb());
            newMapping.put(URI_PATTERN, TalendTextUtils.addQuotes(apiDesignerMapping.getUriPattern()));
            newMapping.put(CONSUMES, apiDesignerMapping.getConsumes() != null ? apiDesignerMapping.getConsumes().getLabel()
                    : "");
            newMapping.put(PRODUCES, apiDesignerMapping.getProduces() != null ? apiDesignerMapping.getProduces().getLabel() : "");

            schemasChildren.add(newMapping);

            // fill the metadatas
            IMetadataTable metadataTable;
            // A kept table is renamed to the mapping's output flow when that is non-blank;
            // otherwise the row reuses the table's old name.
            if (savedMetadataTables.containsKey(apiDesignerMapping.getId())) { // existing metadata table
                metadataTable = savedMetadataTables.get(apiDesignerMapping.getId());
                if (StringUtils.isNotBlank(apiDesignerMapping.getOutputFlow())) { // name of the flow is set as name of the
                    // table
                    newMapping.put(SCHEMA, apiDesignerMapping.getOutputFlow());
                    metadataTable.setTableName(apiDesignerMapping.getOutputFlow());
                } else {
                    newMapping.put(SCHEMA, metadataTable.getTableName()); // same schema as before
                }
            } else { // new metadata table
                // A null output flow becomes an empty schema and table name.
                String outputFlow = apiDesignerMapping.getOutputFlow() != null ? apiDesignerMapping.getOutputFlow() : "";
                newMapping.put(SCHEMA, outputFlow);
                metadataTable = new MetadataTable();
                metadataTable.setTableName(outputFlow);
            }

            // Reset all the columns before updating
            metadataTable.getListColumns().clear();

            // Columns were just emptied, so the table ends up with exactly one column per
            // parameter name taken from the description, and no earlier column settings survive.
            for (APIParam param : apiDesignerMapping.getParams()) {
                IMetadataColumn existingParam = getExistingParam(metadataTable, param);
                // Creating the parameter if not existing yet
                if (existingParam == null) {
                    existingParam = new MetadataColumn();
                    metadataTable.getListColumns().add(existingParam);
                }
                existingParam.setId(param.getName());
                // The id keeps the raw parameter name, while the label is made a valid Java
                // identifier, e.g. "page-size" becomes "page_size".
                existingParam.setLabel(convertToJavaIdentifierString(param.getName()));
                // Optional parameters become nullable columns; a parameter without a default
                // clears any default the column carried.
                existingParam.setNullable(!param.isRequired());
                existingParam.setLength(param.getLength());
                existingParam.setTalendType(param.getType().getTalendTypeId());
                if (param.getDefaultValue() != null) {
                    existingParam.setDefault(param.getDefaultValue());
                } else if (existingParam.getDefault() != null) {
                    existingParam.setDefault(null);
                }
                existingParam.setPattern(param.getPattern());

                // Non-EMPTY kinds are recorded in the comment as the kind label followed by the
                // name in parentheses; EMPTY kinds leave the comment untouched.
                if (!EParamKind.EMPTY.equals(param.getParamKind())) {
                    existingParam.setComment(param.getParamKind().getLabel() + "(" + param.getName() + ")");
                }
            }
            this.node.getMetadataList().add(metadataTable);

        }

        // COMMENT
        setParamValue(COMMENT, oasManager.getDocumentationComment());

        // Every path that returns ends with an OK status.
        return Status.OK_STATUS;
    }

    /**
     * Prefixes "_" when the first character cannot start an identifier and replaces each illegal
     * character, e.g. "1st-name" gives "_1st_name". The input must be non-empty, since charAt(0)
     * throws on "".
     */
    private String convertToJavaIdentifierString(String s) {
        StringBuilder sb = new StringBuilder();
        if (!Character.isJavaIdentifierStart(s.charAt(0))) {
            // If first character is off limit of allowed characters
            sb.append("_"); //$NON-NLS-1$
        }
        for (char c : s.toCharArray()) {
            if (!Character.isJavaIdentifierPart(c)) {
                sb.append("_"); //$NON-NLS-1$
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private IMetadataColumn getExistingParam(IMetadataTable metadataTable, APIParam param) {
        return metadataTable.getColumn(param.getName());
    }

    private String getBasePath(String initialEndpoint) {
        try {
            URI uri = new URI(initialEndpoint);
            return uri.getPath();
        } catch (URISyntaxException e) {
            return initialEndpoint; // maybe not a valid api endpoint
        }
    }

    /**
     * Maps operation id to table for each old SCHEMAS row whose schema name is non-empty and whose
     * id is still a key of the new mappings. Later lookups use each mapping's getId(), so they hit
     * only when that id equals its map key. When two rows or tables share a name, the last one
     * wins.
     */
    private Map<String, IMetadataTable> getMetadataTablesToKeep(Map<String, RestAPIMapping> apiDesignerMappings) {
        Map<String, IMetadataTable> existingMappings = new HashMap<>();
        IElementParameter schemasParameter = this.node.getElementParameter(SCHEMAS);
        List<Map<?, ?>> schemasChildren = (List) schemasParameter.getValue();

        Map<String, String> tableNamesToKeep = new HashMap<>();

        for (Map<?, ?> mapping : schemasChildren) {
            // Rows whose verb is not a String are skipped; the URI pattern is unquoted before the
            // id is built.
            if (mapping.get(HTTP_VERB) instanceof String) {
                String mappingId = getUniqueOperationId((String) mapping.get(HTTP_VERB),
                        TalendTextUtils.removeQuotes((String) mapping.get(URI_PATTERN)));
                String tableName = (String) mapping.get(SCHEMA);
                if (!"".equals(tableName) && apiDesignerMappings.containsKey(mappingId)) {
                    tableNamesToKeep.put(tableName, mappingId);
                }
            }
        }

        for (IMetadataTable table : this.node.getMetadataList()) {
            if (tableNamesToKeep.keySet().contains(table.getTableName())) {
                existingMappings.put(tableNamesToKeep.get(table.getTableName()), table);
            }
        }

        return existingMappings;
    }

    /**
     * Strips one leading and one trailing slash and lowercases, e.g. "GET" and "/Users/{id}/" give
     * "get|users/{id}". Only one slash is removed at each end.
     */
    private String getUniqueOperationId(String method, String path) {
        if (path.startsWith("/")) { //$NON-NLS-1$
            path = path.substring(1);
        }
        if (path.endsWith("/")) { //$NON-NLS-1$
            path = path.substring(0, path.length() - 1);
        }
        String id = method + "|" + path; //$NON-NLS-1$
        return id.toLowerCase();
    }

    @Override
    public boolean isEndpointNotNull() {
        // True when the endpoint, once trimmed and unquoted, is not blank.
        return StringUtils.isNotBlank(TalendTextUtils.removeQuotes(getParamStringValue(REST_ENDPOINT)));
    }

    /**
     * Returns only whether the stored comment equals the decoder's documentation comment. It still
     * rebuilds the SCHEMAS rows and metadata list like updateNodeSettings, but leaves kept tables'
     * columns as they were and gives new tables no columns. A blank stored comment reads as null,
     * so it matches only a null documentation comment.
     */
    public boolean isNodeUpToDate(IOASDecoder oasManager) {
        boolean documentationOk = StringUtils.equals(getParamStringValue(COMMENT), oasManager.getDocumentationComment());

        // 1st step, clear existing configurations.
        IElementParameter schemasParameter = this.node.getElementParameter(SCHEMAS);
        List<Map<?, ?>> schemasChildren = (List) schemasParameter.getValue();

        // save the metadata tables for keep them
        Map<String, RestAPIMapping> apiDesignerMappings = oasManager.getMappings();
        Map<String, IMetadataTable> savedMetadataTables;
        if (this.manageMetadataTable) {
            savedMetadataTables = getMetadataTablesToKeep(apiDesignerMappings);
        } else {
            savedMetadataTables = new HashMap<String, IMetadataTable>();
        }

        // clear all
        schemasChildren.clear();

        // clear the metadatas
        IMetadataTable wrongCallTable = null;
        for (IMetadataTable t : this.node.getMetadataList()) {
            if ("WRONG_CALLS".equals(t.getTableName())) {
                wrongCallTable = t;
            }
        }
        this.node.getMetadataList().clear();
        if (wrongCallTable != null) {
            this.node.getMetadataList().add(wrongCallTable);
        }

        // add the new config
        for (String key : apiDesignerMappings.keySet()) {
            RestAPIMapping apiDesignerMapping = apiDesignerMappings.get(key);
            Map<String, String> newMapping = new LinkedHashMap<>();
            newMapping.put(HTTP_VERB, apiDesignerMapping.getHttpVerb());
            newMapping.put(URI_PATTERN, TalendTextUtils.addQuotes(apiDesignerMapping.getUriPattern()));
            newMapping.put(CONSUMES, apiDesignerMapping.getConsumes() != null ? apiDesignerMapping.getConsumes().getLabel()
                    : "");
            newMapping.put(PRODUCES, apiDesignerMapping.getProduces() != null ? apiDesignerMapping.getProduces().getLabel() : "");

            schemasChildren.add(newMapping);

            // fill the metadatas
            if (savedMetadataTables.containsKey(apiDesignerMapping.getId())) { // existing metadata table
                IMetadataTable table = savedMetadataTables.get(apiDesignerMapping.getId());
                if (StringUtils.isNotBlank(apiDesignerMapping.getOutputFlow())) { // name of the flow is set as name of the
                    // table
                    newMapping.put(SCHEMA, apiDesignerMapping.getOutputFlow());
                    table.setTableName(apiDesignerMapping.getOutputFlow());
                } else {
                    newMapping.put(SCHEMA, table.getTableName()); // same schema as before
                }
                this.node.getMetadataList().add(table);
            } else { // new metadata table
                String outputFlow = apiDesignerMapping.getOutputFlow() != null ? apiDesignerMapping.getOutputFlow() : "";
                newMapping.put(SCHEMA, outputFlow);
                MetadataTable metadataTable = new MetadataTable();
                metadataTable.setTableName(outputFlow);
                this.node.getMetadataList().add(metadataTable);
            }
        }

        return documentationOk;
    }

    @Override
    public boolean isNodeToDefaultValues() {
        // The default endpoint is the first entry of the parameter's default values, or an empty
        // string if the parameter is missing.
        String endpointDefaultValue = "";
        if (this.node.getElementParameter(REST_ENDPOINT) != null
                && this.node.getElementParameter(REST_ENDPOINT).getDefaultValues().get(0) != null) {
            endpointDefaultValue = String.valueOf(((IElementParameterDefaultValue) this.node.getElementParameter(REST_ENDPOINT)
                    .getDefaultValues().get(0)).getDefaultValue());
        }

        IElementParameter schemasParameter = getElementParameter(SCHEMAS);
        List<Map<?, ?>> schemasChildren = (List) schemasParameter.getValue();

        // The node counts as untouched only if its endpoint equals the default or is blank after
        // unquoting, its comment is blank, and it has no SCHEMAS rows.
        if ((!endpointDefaultValue.equals(getParamStringValue(REST_ENDPOINT)) && !StringUtils
                .isBlank(TalendTextUtils.removeQuotes(getParamStringValue(REST_ENDPOINT)))) || //
                !StringUtils.isBlank(getParamStringValue(COMMENT)) || //
                !schemasChildren.isEmpty()) {
            return false;
        }

        return true;
    }

    /**
     * Non-String values give null; strings are trimmed, and blank ones also give null.
     */
    public String getParamStringValue(String key) {

        Object parameterValue = getParamValue(key);
        if (parameterValue instanceof String) {
            return StringUtils.trimToNull((String) parameterValue);
        }
        return null;
    }

    private Object getParamValue(String key) {
        IElementParameter parameter = getElementParameter(key);
        return parameter == null ? null : parameter.getValue();
    }

    public void setParamValue(final String key, final Object newValue) {
        IElementParameter parameter = getElementParameter(key);
        if (parameter != null) {
            parameter.setValue(newValue);
        }
    }

    /**
     * A missing value is false; otherwise a Boolean is used as is, and any other value is
     * converted from its string form by commons-lang, so "true", "yes" and "on" count as true.
     */
    public boolean getBooleanValue(String key) {
        final Object value = getParamValue(key);
        if (value == null) {
            return false;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        return BooleanUtils.toBoolean(value.toString());
    }

    /**
     * Returns null when nothing matches; setParamValue relies on that to skip unknown names
     * silently.
     */
    public IElementParameter getElementParameter(String name) {
        List<? extends IElementParameter> elementParameters = this.node.getElementParameters();

        // For "A:B" the first parameter named A decides the result, even when it has no child B.
        // Tokens after the second are ignored, and a name with only one non-empty token throws
        // when the second is read.
        if (name.contains(":")) { //$NON-NLS-1$
            StringTokenizer token = new StringTokenizer(name, ":"); //$NON-NLS-1$
            String parentId = token.nextToken();
            String childId = token.nextToken();
            for (int i = 0; i < elementParameters.size(); i++) {
                if (elementParameters.get(i).getName().equals(parentId)) {
                    IElementParameter parent = elementParameters.get(i);
                    return parent.getChildParameters().get(childId);
                }
            }
        } else {
            for (IElementParameter elementParam : elementParameters) {
                if (elementParam.getName().equals(name)) {
                    return elementParam;
                }
            }
        }

        // not found at top level: search the child parameters
        for (IElementParameter elementParam : elementParameters) {
            // Fallback: the first child parameter with this exact name, in top-level order, is
            // returned; parents without children are skipped.
            Map<String, IElementParameter> childParameters = elementParam.getChildParameters();
            if (childParameters == null) {
                continue;
            }
            for (String key : childParameters.keySet()) {
                IElementParameter param = childParameters.get(key);
                if (param.getName().equals(name)) {
                    return param;
                }
            }
        }

        return null;
    }

}
