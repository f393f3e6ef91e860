/*
 * Refreshes a node's API contract and its operations table from a new OpenAPI definition, taken
 * from a repository connection or from a file location. updateNodeSettings reads and fingerprints
 * the contract bytes, parses them, and diffs the result against the contract the node points to
 * now. It then passes the table's current bindings and every tAPIOperation component to a mapping
 * dialog. Only after the dialog is confirmed does it write the contract snapshot under the job
 * root, rewrite the contract and endpoint properties, apply the binding plan to components and
 * rebuild the table. The catalogResources field carries verified catalog data from loading to
 * writing within one call.
 */
package org.talend.repository.dsrest.ui.dnd;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.Operation;
import io.swagger.v3.oas.models.media.ArraySchema;
import io.swagger.v3.oas.models.media.Content;
import io.swagger.v3.oas.models.media.MediaType;
import io.swagger.v3.oas.models.media.Schema;
import io.swagger.v3.oas.models.parameters.RequestBody;
import io.swagger.v3.oas.models.responses.ApiResponse;
import io.swagger.v3.oas.models.responses.ApiResponses;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.talend.apifirst.core.contract.ApiContractLoader;
import org.talend.apifirst.core.contract.ApiServerEndpointDefaults;
import org.talend.apifirst.core.contract.ContractFingerprint;
import org.talend.apifirst.core.contract.ContractSnapshot;
import org.talend.apifirst.core.diff.ApiDiffEntry;
import org.talend.apifirst.core.diff.OpenApiDiffService;
import org.talend.apifirst.core.model.OperationKey;
import org.talend.apifirst.core.utils.OpenApiUtils;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.IProcess;
import org.talend.core.model.utils.JobUtil;
import org.talend.core.model.utils.TalendTextUtils;
import org.talend.designer.core.apifirst.ApiContractNodeResolver;
import org.talend.designer.core.apifirst.ApiContractPathUtils;
import org.talend.designer.core.apifirst.ApiContractRepositoryContent;
import org.talend.designer.core.apifirst.ApiContractRepositoryResolverRegistry;
import org.talend.designer.core.apifirst.security.ApiSecurityConfigurationService;
import org.talend.designer.core.apifirst.security.RuntimeSecurityProfile;
import org.talend.designer.core.apifirst.security.SecurityProfilesMappingDialog;
import org.talend.designer.oas.external.IOASDecoder;
import org.talend.repository.dsrest.Activator;
import org.talend.repository.dsrest.apifirst.model.ApiOperationUpdatePlan;
import org.talend.repository.dsrest.apifirst.model.OperationToComponentBind;
import org.talend.repository.dsrest.apifirst.utils.ApiOperationUpdatePlanner;
import org.talend.repository.dsrest.catalog.CatalogContractIntegritySupport;
import org.talend.repository.dsrest.ui.dialog.APIOperationsMappingDialog;
import org.talend.repository.dsrest.ui.dialog.SecurityProfileBindingProvider;
import org.talend.repository.dsrest.ui.manager.ApiOperationComponentsManager;
import org.talend.repository.model.ESourceType;
import org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnection;

/**
 * Each instance is bound to one node; catalogResources is reset and possibly refilled by every
 * updateNodeSettings call, so its value only holds for the call in progress.
 */
public class CompAPIOperationsTableAdapter implements IRESTNodeAdapter {

    /**
     * Used as the port when the contract declares none, and as the value that marks a port the
     * user never changed.
     */
    private static final String PRODUCT_DEFAULT_SERVER_PORT = "8065";

    /**
     * Each row of this table parameter is a map keyed by the COL_ constants below.
     */
    private static final String TABLE_PARAM = "API_OPERATIONS_TABLE";

    private static final String COL_OPERATION_ID =
    "OPERATION_ID";

    private static final String COL_PATH =
    "PATH";

    private static final String COL_METHOD =
    "METHOD";

    private static final String COL_SCHEMA_REQUEST =
    "SCHEMA_REQUEST";

    private static final String COL_SCHEMA_RESPONSE =
    "SCHEMA_RESPONSE";

    private static final String COL_COMPONENT =
    "COMPONENT";

    private final INode node;

    private final ApiContractLoader apiContractLoader;

    /**
     * Read as a file when there is no repository content; its extension also names the written
     * snapshot, even for repository sources.
     */
    private final String apiDefinitionLocation;
    /**
     * Null for the two-argument constructor; when non-null it switches parsing to the in-memory
     * bytes and fills the repository-related properties.
     */
    private final DataServiceRESTMetadataFileConnection repositoryConnection;
    private final OpenApiDiffService openApiDiffService;
    /**
     * Set only for the catalog source type; a non-null value makes updateNodeSettings also write
     * the catalog metadata file.
     */
    private CatalogContractIntegritySupport.Resources catalogResources;

    /**
     * With no repository connection, the contract is always read from apiDefinitionLocation.
     */
    public CompAPIOperationsTableAdapter(INode node, String apiDefinitionLocation) {
        this(node, null, apiDefinitionLocation);
    }

    public CompAPIOperationsTableAdapter(INode node, DataServiceRESTMetadataFileConnection repositoryConnection,
            String apiDefinitionLocation) {
        this.node = node;
        this.repositoryConnection = repositoryConnection;
        this.apiDefinitionLocation = apiDefinitionLocation;
        this.apiContractLoader = new ApiContractLoader();
        this.openApiDiffService = new OpenApiDiffService();
    }

    /**
     * Returns an ERROR status if reading, parsing or writing fails, and OK both when the dialog is
     * applied and when it is cancelled; on cancel, nothing on the node or on disk is changed.
     */
    @Override
    public IStatus updateNodeSettings(IOASDecoder oasManager) {
        Display display = Display.getDefault();
        IProcess iProcess = node.getProcess();
        String apiContractComponentName = node.getUniqueName();

        // Cleared first so that catalog data from an earlier call cannot trigger a metadata write
        // for a contract that is not from the catalog.
        catalogResources = null;
        byte[] newContractContent;
        try {
            newContractContent = loadNewContractContent();
        } catch (RuntimeException e) {
            return new Status(IStatus.ERROR, "org.talend.repository.dsrest", e.getMessage(), e);
        }
        // The digest is taken over the exact bytes later written to the snapshot, so the stored
        // digest and size describe that file.
        ContractFingerprint fingerprint = ContractFingerprint.sha256(newContractContent);
        ContractSnapshot newContract = loadNewContract(newContractContent);
        if (newContract == null || !newContract.isSuccess()) {
            // All parser messages are joined one per line; a generic text is used when the loader
            // returned nothing or gave no messages.
            String message = newContract != null && !newContract.getParseMessages().isEmpty()
                    ? String.join(System.lineSeparator(), newContract.getParseMessages())
                    : "Unable to parse API contract";
            return new Status(IStatus.ERROR, "org.talend.repository.dsrest", message);
        }

        // load current binding information from current UI
        OpenAPI currentApi = loadCurrentOpenApiForDiff();
        // Rows with a blank method or path are skipped, since an OperationKey needs both; the
        // other cells may be null.
        List<OperationToComponentBind> currentBindings = new ArrayList<>();
        IElementParameter tableParam = node.getElementParameter(TABLE_PARAM);
        Object rawRows = tableParam != null ? tableParam.getValue() : null;
        if (rawRows instanceof List<?>) {
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> tableRows = (List<Map<String, Object>>) rawRows;
            for (Map<String, Object> row : tableRows) {
                String method = stringValue(row.get(COL_METHOD));
                String path = stringValue(row.get(COL_PATH));
                String operationId = stringValue(row.get(COL_OPERATION_ID));
                String component = stringValue(row.get(COL_COMPONENT));
                if (!StringUtils.isBlank(method) && !StringUtils.isBlank(path)) {
                    OperationToComponentBind operationToComponentBind = new OperationToComponentBind(
                            new OperationKey(path, method), operationId, component);
                    currentBindings.add(operationToComponentBind);
                }
            }
        }

        // gather current tAPIOperation components
        List<String> existingComponents = new ArrayList<>();
        // Every tAPIOperation in the process is offered to the dialog as a binding target, not
        // only those already in the table.
        for (INode n : iProcess.getGraphicalNodes()) {
            if ("tAPIOperation".equals(n.getComponent().getName())) {
                existingComponents.add(n.getUniqueName());
            }
        }

        // calculate the diff and launching the dialog to let users apply modifications
        List<ApiDiffEntry> apiDiffEntries = openApiDiffService.diff(currentApi, newContract.getOpenApi());
        // currentApi is null when the node has no readable current contract, so the diff compares
        // against nothing.
        APIOperationsMappingDialog dialog = new APIOperationsMappingDialog(display, apiDiffEntries, currentBindings,
                existingComponents, currentApi, newContract.getOpenApi(), securityProfileBindingProvider(newContract.getOpenApi()));
        dialog.open();

        // The writes run in a fixed order: the definition first, because the metadata path is
        // derived from the definition's job path.
        if (dialog.isConfirmed()) {
            List<OperationToComponentBind> newBindings = dialog.getNewBindings();
            String catalogMetadataJobPath = null;
            String apiDefinitionJobPath;
            try {
                apiDefinitionJobPath = writeApiDefinitionFile(iProcess, newContractContent, apiContractComponentName);
                if (catalogResources != null) {
                    catalogMetadataJobPath = writeCatalogMetadataFile(iProcess, apiDefinitionJobPath,
                            catalogResources.getMetadataBytes());
                }
            } catch (RuntimeException e) {
                return new Status(IStatus.ERROR, "org.talend.repository.dsrest", e.getMessage(), e);
            }
            // The node's cached contract resolution is invalidated before its properties change;
            // the freshly parsed snapshot is stored only after the mapping is applied.
            ApiContractNodeResolver.invalidate(node);
            updateContractMetadata(apiDefinitionJobPath, catalogMetadataJobPath, fingerprint, newContract.getOpenApi());
            updateEndpointDefaults(newContract.getOpenApi());

            handleOperationMapping(currentBindings, newBindings, newContract.getOpenApi(), iProcess);
            ApiContractNodeResolver.putSnapshot(node, newContract);
        }
        return Status.OK_STATUS;
    }

    /**
     * Bindings and profiles are read from the node on each call rather than captured, so edits
     * made through configureProfiles are seen on the next read.
     */
    private SecurityProfileBindingProvider securityProfileBindingProvider(OpenAPI loadedApi) {
        return new SecurityProfileBindingProvider() {

            @Override
            public Map<String, String> getProfileBindings() {
                return ApiSecurityConfigurationService.loadBindings(node);
            }

            @Override
            public List<RuntimeSecurityProfile> getRuntimeSecurityProfiles() {
                return ApiSecurityConfigurationService.loadProfiles(node);
            }

            @Override
            public boolean canConfigureProfiles() {
                return true;
            }

            @Override
            public void configureProfiles(Shell parentShell, String initialSchemeName) {
                new SecurityProfilesMappingDialog(parentShell, node, loadedApi, initialSchemeName).open();
            }
        };
    }

    /**
     * Repository content takes precedence over the file location; for the catalog source type, the
     * bytes come from the verified resources rather than straight from the connection. Any
     * RuntimeException raised here becomes an ERROR status in updateNodeSettings.
     */
    private byte[] loadNewContractContent() {
        if (repositoryConnection != null && repositoryConnection.getFileContent() != null) {
            if (ESourceType.QLIK_CATALOG.getSourceType().equals(repositoryConnection.getSourceType())) {
                catalogResources = CatalogContractIntegritySupport
                        .verify(ApiContractNodeResolver.getRepositoryId(node), repositoryConnection);
                return catalogResources.getContractBytes();
            }
            return repositoryConnection.getFileContent();
        }
        try {
            return Files.readAllBytes(Paths.get(apiDefinitionLocation));
        } catch (IOException e) {
            // The IOException is wrapped so that the caller's single RuntimeException handler
            // reports it.
            throw new RuntimeException("Unable to read API definition: " + apiDefinitionLocation, e);
        }
    }

    /**
     * For a repository source the same bytes that were fingerprinted are parsed as UTF-8; for a
     * file source the loader is given the location instead.
     */
    private ContractSnapshot loadNewContract(byte[] newContractContent) {
        if (repositoryConnection != null) {
            return apiContractLoader.loadFromString(new String(newContractContent, StandardCharsets.UTF_8), null);
        }
        return apiContractLoader.loadFromLocation(apiDefinitionLocation, null);
    }

    /**
     * Returns null when the node has no definition file, or when that file cannot be loaded or
     * parsed; failures are swallowed, so the diff then treats the contract as new.
     */
    private OpenAPI loadCurrentOpenApiForDiff() {
        String currentDefinitionFile = ApiContractNodeResolver.getStringParameter(node, "API_DEFINITION_FILE");
        if (StringUtils.isBlank(currentDefinitionFile)) {
            return null;
        }
        String currentDefinitionLocation = currentDefinitionFile;
        if (node.getProcess() != null) {
            try {
                // The stored value is resolved against the job root; if that throws, the raw
                // stored value is tried as the location.
                currentDefinitionLocation = JobUtil.getJobRootBased(node.getProcess(), currentDefinitionFile);
            } catch (RuntimeException e) {
                currentDefinitionLocation = currentDefinitionFile;
            }
        }
        try {
            ContractSnapshot currentContract = apiContractLoader.loadFromLocation(currentDefinitionLocation, null);
            return currentContract != null && currentContract.isSuccess() ? currentContract.getOpenApi() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Writes the snapshot as <component unique name><extension> in the job root's .openapi folder,
     * replacing any earlier file. For example, node tAPIContract_1 with location api.json gives
     * .openapi/tAPIContract_1.json. It returns the job-relative path built by
     * ApiContractPathUtils, not the absolute file.
     */
    private String writeApiDefinitionFile(IProcess process, byte[] content, String apiContractName) {
        File openapiFolder = JobUtil.getJobRootIPath(process).append(".openapi").toFile(); //$NON-NLS-1$
        if (!openapiFolder.exists()) {
            openapiFolder.mkdirs();
        }
        String extension = resolveExtension(apiDefinitionLocation);
        File targetFile = new File(openapiFolder, apiContractName + extension);
        try {
            Files.write(targetFile.toPath(), content);
            return ApiContractPathUtils.buildDefinitionPath(apiContractName, extension);
        } catch (IOException e) {
            throw new RuntimeException("Unable to write API definition snapshot: " + targetFile, e);
        }
    }

    /**
     * The metadata path is derived from the definition's job path, and its parent folders are
     * created before the bytes are written.
     */
    private String writeCatalogMetadataFile(IProcess process, String apiDefinitionJobPath, byte[] content) {
        String metadataJobPath = ApiContractNodeResolver.buildCatalogMetadataPath(apiDefinitionJobPath);
        File targetFile = JobUtil.getJobRootIPath(process).append(metadataJobPath).toFile();
        try {
            Files.createDirectories(targetFile.toPath().getParent());
            Files.write(targetFile.toPath(), content);
            return metadataJobPath;
        } catch (IOException e) {
            throw new RuntimeException("Unable to write Catalog contract metadata: " + targetFile, e);
        }
    }

    /**
     * Keeps the last dot and what follows it in the file name, else falls back to .yaml. For
     * example, /x/api.json gives .json, while "api." and "api" both give .yaml.
     */
    private String resolveExtension(String location) {
        if (StringUtils.isBlank(location)) {
            return ".yaml";
        }
        String fileName = new File(location).getName();
        int dotIndex = fileName.lastIndexOf('.');
        if (dotIndex >= 0 && dotIndex != fileName.length() - 1) {
            return fileName.substring(dotIndex);
        }
        return ".yaml";
    }

    /**
     * Every property is rewritten on each refresh, with nulls stored as empty strings, so values
     * left from a previous contract are cleared. The version and the version label both receive
     * info.version.
     */
    private void updateContractMetadata(String apiDefinitionJobPath, String catalogMetadataJobPath,
            ContractFingerprint fingerprint, OpenAPI openApi) {
        node.setPropertyValue("API_DEFINITION_FILE", apiDefinitionJobPath);
        node.setPropertyValue("API_CONTRACT_METADATA_FILE", defaultString(catalogMetadataJobPath));
        node.setPropertyValue("API_CONTRACT_DIGEST", fingerprint.getDigest());
        node.setPropertyValue("API_CONTRACT_SIZE", String.valueOf(fingerprint.getSize()));
        String contractVersion = openApi != null && openApi.getInfo() != null
                ? defaultString(openApi.getInfo().getVersion())
                : "";
        node.setPropertyValue("API_CONTRACT_VERSION", contractVersion);
        node.setPropertyValue("API_CONTRACT_VERSION_LABEL", contractVersion);
        if (repositoryConnection != null) {
            ApiContractRepositoryContent repositoryContent = ApiContractRepositoryResolverRegistry.resolve(node);
            String repositoryVersion = repositoryContent != null
                    ? defaultString(repositoryContent.getRepositoryVersion())
                    : "";
            node.setPropertyValue("API_CONTRACT_SOURCE_TYPE", defaultString(repositoryConnection.getSourceType()));
            node.setPropertyValue("API_CONTRACT_REPOSITORY_VERSION", repositoryVersion);
            node.setPropertyValue("API_ID", defaultString(repositoryConnection.getIdentifier()));
        } else {
            node.setPropertyValue("API_CONTRACT_SOURCE_TYPE", "");
            node.setPropertyValue("API_CONTRACT_REPOSITORY_VERSION", "");
            node.setPropertyValue("API_ID", "");
        }
    }

    /**
     * Warnings from reading the contract's servers are logged, not returned. Blank values fall
     * back to 8065, /services and /. REST_ENDPOINT is always overwritten with the quoted base
     * path, whatever the user had set.
     */
    private void updateEndpointDefaults(OpenAPI openApi) {
        ApiServerEndpointDefaults endpointDefaults = ApiServerEndpointDefaults.fromOpenApi(openApi);
        for (String warning : endpointDefaults.getWarnings()) {
            Activator.getDefault().getLog().log(new Status(IStatus.WARNING, "org.talend.repository.dsrest", warning));
        }
        String targetServerPort = defaultString(endpointDefaults.getServerPort(), PRODUCT_DEFAULT_SERVER_PORT);
        String targetServletContextPath = defaultString(endpointDefaults.getServletContextPath(), "/services");
        String targetApiBasePath = defaultString(endpointDefaults.getApiBasePath(), "/");

        applyEndpointDefault("SERVER_PORT", "API_CONTRACT_SERVER_PORT", targetServerPort,
                PRODUCT_DEFAULT_SERVER_PORT);
        applyEndpointDefault("SERVER_SERVLET_CONTEXT_PATH", "API_CONTRACT_SERVLET_CONTEXT_PATH",
                targetServletContextPath, "/services");
        applyEndpointDefault("API_BASE_PATH", "API_CONTRACT_API_BASE_PATH", targetApiBasePath, "/");
        node.setPropertyValue("REST_ENDPOINT", TalendTextUtils.addQuotes(targetApiBasePath));
    }

    /**
     * Replaces a parameter only if the user left it untouched, then always records targetValue as
     * the new previous default. Example: SERVER_PORT "9000" with previous default "9000" and a new
     * port 8080 becomes "8080". If the user had set "9100", it stays "9100", but
     * API_CONTRACT_SERVER_PORT still becomes "8080".
     */
    private void applyEndpointDefault(String parameterName, String previousDefaultParameterName, String targetValue,
            String productDefaultValue) {
        String currentValue = unquote(getParamStringValue(parameterName));
        String previousDefaultValue = unquote(getParamStringValue(previousDefaultParameterName));
        // A value also counts as untouched when it is blank, or when no previous default was ever
        // recorded and it equals the product default, as with 8065 on a first import.
        boolean untouched = StringUtils.isBlank(currentValue)
                || equalsParameterValue(currentValue, previousDefaultValue)
                || (StringUtils.isBlank(previousDefaultValue) && equalsParameterValue(currentValue, productDefaultValue));
        if (untouched) {
            node.setPropertyValue(parameterName, TalendTextUtils.addQuotes(targetValue));
        }
        node.setPropertyValue(previousDefaultParameterName, TalendTextUtils.addQuotes(targetValue));
    }

// update table content & component nodes
    private void handleOperationMapping(List<OperationToComponentBind> currentBindings,
            List<OperationToComponentBind> newBindings, OpenAPI newApi, IProcess iProcess) {

        // The plan is computed from old against new bindings; the manager applies it to the
        // process components and returns the component name per operation key.
        ApiOperationUpdatePlan updatePlan = ApiOperationUpdatePlanner.buildUpdatePlan(currentBindings, newBindings);
        ApiOperationComponentsManager apiOperationComponentsManager = new ApiOperationComponentsManager(iProcess);
        Map<OperationKey, String> updatedComponentsMap = apiOperationComponentsManager.applyPlan(updatePlan, node, newApi);

        // update table content
        IElementParameter tableParam = node.getElementParameter(TABLE_PARAM);
        // Without a table parameter, the components have already been updated but no rows are
        // written.
        if (tableParam == null) {
            return;
        }
        Object rawValue = tableParam.getValue();
        // A non-list value is replaced by an empty list so the rows can be rebuilt in place.
        if (!(rawValue instanceof List<?>)) {
            tableParam.setValue(new ArrayList<Map<String, Object>>());
            rawValue = tableParam.getValue();
        }
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> tableRows = (List<Map<String, Object>>) rawValue;
        // The existing list is emptied and refilled in the order of newBindings, so rows left from
        // the previous contract do not survive.
        tableRows.clear();
        for (OperationToComponentBind newBind : newBindings) {
            Map<String, Object> row = new LinkedHashMap<>();
            Operation operation = OpenApiUtils.getApiOperation(newApi, newBind.getOperationKey());
            // A binding whose operation is absent from the new contract gets no row.
            if (operation == null) {
                continue;
            }
            row.put(COL_OPERATION_ID, operation.getOperationId());
            row.put(COL_METHOD, newBind.getOperationKey().getMethod());
            row.put(COL_PATH, newBind.getOperationKey().getPath());
            row.put(COL_SCHEMA_REQUEST, getRequestInfo(operation));
            row.put(COL_SCHEMA_RESPONSE, getResponseInfo(operation));
            String updatedComponentName = updatedComponentsMap.get(newBind.getOperationKey());
            if (updatedComponentName == null) {
                // Operations with no bound component show this marker in the component column.
                updatedComponentName = "<NONE>";
            }
            row.put(COL_COMPONENT, updatedComponentName);
            tableRows.add(row);
        }
        tableParam.setValue(tableRows);

    }

    /**
     * Returns null when the operation has no request body or no content. Otherwise it returns the
     * media type, plus the schema name when a schema is present. For example, a JSON body
     * referencing #/components/schemas/Pet gives "application/json Pet".
     */
    public static String getRequestInfo(Operation operation) {
        RequestBody requestBody = operation.getRequestBody();
        if (requestBody == null) {
            return null;
        }
        Content content = requestBody.getContent();
        if (content == null || content.isEmpty()) {
            return null;
        }
        Map.Entry<String, MediaType> selected = null;
        for (Map.Entry<String, MediaType> entry : content.entrySet()) {
            // Only the exact key matches, so "application/json; charset=utf-8" falls through to
            // the first entry in the content map's iteration order.
            if ("application/json".equals(entry.getKey())) {
                selected = entry;
                break;
            }
        }
        if (selected == null) {
            selected = content.entrySet().iterator().next();
        }
        String mediaTypeName = selected.getKey();
        Schema<?> schema = selected.getValue().getSchema();
        if (schema == null) {
            return mediaTypeName;
        }
        String schemaName = resolveSchemaName(schema);
        return mediaTypeName + " " + schemaName;
    }

    /**
     * Picks the first response, in map iteration order, whose code starts with "2"; "default" and
     * 4xx entries are ignored, and null is returned if there is no 2xx. Media type and schema are
     * then chosen as in getRequestInfo.
     */
    public static String getResponseInfo(Operation operation) {
        ApiResponses responses = operation.getResponses();
        if (responses == null || responses.isEmpty()) {
            return null;
        }
        ApiResponse selectedResponse = null;
        for (Map.Entry<String, ApiResponse> entry : responses.entrySet()) {
            String code = entry.getKey();
            if (code != null && code.startsWith("2")) {
                selectedResponse = entry.getValue();
                break;
            }
        }
        if (selectedResponse == null) {
            return null;
        }
        Content content = selectedResponse.getContent();
        if (content == null || content.isEmpty()) {
            return null;
        }
        Map.Entry<String, MediaType> selected = null;
        for (Map.Entry<String, MediaType> entry : content.entrySet()) {
            if ("application/json".equals(entry.getKey())) {
                selected = entry;
                break;
            }
        }
        if (selected == null) {
            selected = content.entrySet().iterator().next();
        }
        String mediaTypeName = selected.getKey();
        Schema<?> schema = selected.getValue().getSchema();
        if (schema == null) {
            return mediaTypeName;
        }
        String schemaName = resolveSchemaName(schema);
        return mediaTypeName + " " + schemaName;
    }

    /**
     * Rules are checked in order: a $ref wins, an array recurses on its items and appends "[]",
     * then the first member of allOf, oneOf or anyOf is used, then the schema name, else
     * "InlineObject". For example, an array of #/components/schemas/Pet gives "Pet[]".
     */
    private static String resolveSchemaName(Schema<?> schema) {
        if (schema.get$ref() != null) {
            return extractRefName(schema.get$ref());
        }
        if (schema instanceof ArraySchema) {
            ArraySchema arraySchema = (ArraySchema) schema;
            return resolveSchemaName(arraySchema.getItems()) + "[]";
        }
        if (schema.getAllOf() != null && !schema.getAllOf().isEmpty()) {
            return resolveSchemaName(schema.getAllOf().get(0));
        }
        if (schema.getOneOf() != null && !schema.getOneOf().isEmpty()) {
            return resolveSchemaName(schema.getOneOf().get(0));
        }
        if (schema.getAnyOf() != null && !schema.getAnyOf().isEmpty()) {
            return resolveSchemaName(schema.getAnyOf().get(0));
        }
        if (schema.getName() != null) {
            return schema.getName();
        }
        return "InlineObject";
    }

    /**
     * Keeps the text after the last slash; a ref with no slash is returned whole, because
     * lastIndexOf gives -1.
     */
    private static String extractRefName(String ref) {
        return ref.substring(ref.lastIndexOf("/") + 1);
    }

    /**
     * Non-string values and blank strings both give null; other strings are trimmed.
     */
    private String getParamStringValue(String key) {
        Object v = getParamValue(key);
        if (v instanceof String) {
            return StringUtils.trimToNull((String) v);
        }
        return null;
    }

    private Object getParamValue(String key) {
        IElementParameter p = getElementParameter(key);
        if (p == null) {
            return null;
        }
        return p.getValue();
    }

    /**
     * Keeps null as null instead of turning it into the text "null".
     */
    private static String stringValue(Object value) {
        return value != null ? String.valueOf(value) : null;
    }

    /**
     * Only null becomes empty; blank strings are kept as they are.
     */
    private static String defaultString(String value) {
        return value != null ? value : "";
    }

    /**
     * Unlike the one-argument form, this also replaces blank and whitespace-only values.
     */
    private static String defaultString(String value, String defaultValue) {
        return StringUtils.isBlank(value) ? defaultValue : value;
    }

    private static String unquote(String value) {
        return value == null ? null : TalendTextUtils.removeQuotes(value);
    }

    /**
     * Two blank values are equal; otherwise both sides are trimmed first, so " 8065 " equals
     * "8065".
     */
    private static boolean equalsParameterValue(String left, String right) {
        if (StringUtils.isBlank(left) && StringUtils.isBlank(right)) {
            return true;
        }
        return StringUtils.equals(StringUtils.trimToEmpty(left), StringUtils.trimToEmpty(right));
    }

    /**
     * Looks up an exact parameter name first. A "parent:child" name then falls back to the named
     * child of the parent; only the first two tokens are used, so "a:b:c" looks up child b of a.
     */
    private IElementParameter getElementParameter(String name) {
    for (IElementParameter p : node.getElementParameters()) {
        if (name.equals(p.getName())) {
            return p;
        }
    }
    if (name.contains(":")) {
        StringTokenizer tok = new StringTokenizer(name, ":");
        String parent = tok.nextToken();
        String child = tok.nextToken();
        for (IElementParameter p : node.getElementParameters()) {
        if (parent.equals(p.getName())) {
                return (IElementParameter) p.getChildParameters().get(child);
            }
        }
    }
    return null;
    }


    /**
     * Reports default values when the table parameter is missing, holds a non-list value, or has
     * no rows.
     */
    @Override
    public boolean isNodeToDefaultValues() {
        IElementParameter tableParam = getElementParameter(TABLE_PARAM);
        if (tableParam == null) {
            return true;   
        }
        Object rawValue = tableParam.getValue();
        if (!(rawValue instanceof List)) {
            return true;   
        }

        @SuppressWarnings("unchecked")
        List<Map<String, Object>> tableRows = (List<Map<String, Object>>) rawValue;
        return tableRows.isEmpty();
    }

    /**
     * True only when API_BASE_PATH, once trimmed and stripped of quotes, still has non-blank text.
     */
    @Override
    public boolean isEndpointNotNull() {
        return StringUtils.isNotBlank(TalendTextUtils.removeQuotes(getParamStringValue("API_BASE_PATH")));
    }
}
