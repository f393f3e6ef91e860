// Stand-in for the host's OpenAPI decoder: reads the definition with the swagger parser (Swagger 2 is converted to
// OpenAPI 3) and translates each operation into a REST component mapping.
package org.talend.designer.components.oasprovider.internal;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.talend.designer.oas.external.APIParam;
import org.talend.designer.oas.external.EParamKind;
import org.talend.designer.oas.external.IOASDecoder;
import org.talend.designer.oas.external.RestAPIMapping;
import org.talend.designer.oas.external.TranslationException;

import io.swagger.v3.core.util.Json;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.Operation;
import io.swagger.v3.oas.models.PathItem;
import io.swagger.v3.oas.models.media.Content;
import io.swagger.v3.oas.models.media.Schema;
import io.swagger.v3.oas.models.parameters.Parameter;
import io.swagger.v3.oas.models.responses.ApiResponse;
import io.swagger.v3.parser.OpenAPIV3Parser;
import io.swagger.v3.parser.converter.SwaggerConverter;
import io.swagger.v3.parser.core.models.ParseOptions;
import io.swagger.v3.parser.core.models.SwaggerParseResult;

public class RWADefDecoder implements IOASDecoder {

    private static final String PLUGIN_ID = "org.talend.designer.oas.external"; //$NON-NLS-1$

    private byte[] source;

    private boolean oas3;

    private OpenAPI openApi;

    private ETranslationStatus status;

    private MultiStatus problems;

    @Override
    public void setOASSourceFile(Path path, boolean isOas3) throws TranslationException {
        openApi = null;
        problems = null;
        status = null;
        oas3 = isOas3;
        try {
            source = Files.readAllBytes(path);
        } catch (IOException e) {
            throw new TranslationException("Unable to read " + path, e); //$NON-NLS-1$
        }
        String content = new String(source, StandardCharsets.UTF_8);
        ParseOptions options = new ParseOptions();
        options.setResolve(true);
        SwaggerParseResult result = isOas3 ? new OpenAPIV3Parser().readContents(content, null, options)
                : new SwaggerConverter().readContents(content, null, options);
        List<String> messages = result == null || result.getMessages() == null ? new ArrayList<>() : result.getMessages();
        openApi = result == null ? null : result.getOpenAPI();
        if (openApi != null && isOas3 != isOpenApi3(content)) {
            messages.add(0, isOas3 ? "The file is not an OpenAPI 3 definition" : "The file is not a Swagger 2 definition"); //$NON-NLS-1$ //$NON-NLS-2$
            openApi = null;
        }
        if (!messages.isEmpty()) {
            problems = new MultiStatus(PLUGIN_ID, 0, "Definition problems", null); //$NON-NLS-1$
            int severity = openApi == null ? IStatus.ERROR : IStatus.WARNING;
            for (String message : messages) {
                problems.add(new Status(severity, PLUGIN_ID, message));
            }
        }
        status = openApi == null ? ETranslationStatus.ERROR
                : messages.isEmpty() ? ETranslationStatus.SUCCESS : ETranslationStatus.SUCCESS_WITH_WARNINGS;
    }

    private static boolean isOpenApi3(String content) {
        return content.matches("(?s).*[\"']?openapi[\"']?\\s*:.*"); //$NON-NLS-1$
    }

    @Override
    public ETranslationStatus getTranslationStatus() {
        return status;
    }

    @Override
    public MultiStatus getProblems() {
        return problems;
    }

    @Override
    public String getName() {
        return openApi == null || openApi.getInfo() == null ? null : openApi.getInfo().getTitle();
    }

    @Override
    public String getDocumentationComment() {
        return openApi == null || openApi.getInfo() == null ? null : openApi.getInfo().getDescription();
    }

    @Override
    public String getEndpoint() {
        if (openApi == null || openApi.getServers() == null || openApi.getServers().isEmpty()) {
            return "/"; //$NON-NLS-1$
        }
        return openApi.getServers().get(0).getUrl();
    }

    @Override
    public Map<String, RestAPIMapping> getMappings() {
        Map<String, RestAPIMapping> mappings = new LinkedHashMap<>();
        if (openApi == null || openApi.getPaths() == null) {
            return mappings;
        }
        for (Map.Entry<String, PathItem> path : openApi.getPaths().entrySet()) {
            for (Map.Entry<PathItem.HttpMethod, Operation> entry : path.getValue().readOperationsMap().entrySet()) {
                Operation operation = entry.getValue();
                String verb = entry.getKey().name();
                String id = mappingId(verb, path.getKey());
                RestAPIMapping mapping = new RestAPIMapping(id, verb, path.getKey(),
                        RestAPIMapping.EMediaType.of(operation.getRequestBody() == null ? null
                                : mimeTypes(operation.getRequestBody().getContent())),
                        RestAPIMapping.EMediaType.of(responseMimeTypes(operation)), operation.getOperationId());
                List<Parameter> parameters = new ArrayList<>();
                if (path.getValue().getParameters() != null) {
                    parameters.addAll(path.getValue().getParameters());
                }
                if (operation.getParameters() != null) {
                    parameters.addAll(operation.getParameters());
                }
                for (Parameter parameter : parameters) {
                    Schema<?> schema = parameter.getSchema();
                    mapping.getParams().add(new APIParam(parameter.getName(), EParamKind.fromIn(parameter.getIn()),
                            schema == null ? APIParam.EType.STRING : APIParam.EType.of(schema.getType(), schema.getFormat()),
                            Boolean.TRUE.equals(parameter.getRequired()), schema == null ? null : schema.getMaxLength(),
                            schema == null || schema.getDefault() == null ? null : String.valueOf(schema.getDefault()),
                            schema == null ? null : schema.getPattern()));
                }
                mappings.put(id, mapping);
            }
        }
        return mappings;
    }

    private static String mappingId(String verb, String path) {
        String p = path.startsWith("/") ? path.substring(1) : path; //$NON-NLS-1$
        p = p.endsWith("/") ? p.substring(0, p.length() - 1) : p; //$NON-NLS-1$
        return (verb + "|" + p).toLowerCase(Locale.ROOT); //$NON-NLS-1$
    }

    private static Collection<String> mimeTypes(Content content) {
        return content == null ? null : content.keySet();
    }

    private static Collection<String> responseMimeTypes(Operation operation) {
        List<String> types = new ArrayList<>();
        if (operation.getResponses() != null) {
            for (ApiResponse response : operation.getResponses().values()) {
                if (response.getContent() != null) {
                    types.addAll(response.getContent().keySet());
                }
            }
        }
        return types;
    }

    @Override
    public byte[] getAsOAS3() {
        if (openApi == null) {
            return null;
        }
        return oas3 ? source : Json.pretty(openApi).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public byte[] getAsOASSwagger20() {
        return openApi == null || oas3 ? null : source;
    }
}
