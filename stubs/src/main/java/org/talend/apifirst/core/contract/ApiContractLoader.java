// Stand-in for the host's API contract loader: parses an OpenAPI 3 contract (or a Swagger 2 one, converted) from text or
// from a file with the swagger parser.
package org.talend.apifirst.core.contract;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import io.swagger.v3.parser.OpenAPIV3Parser;
import io.swagger.v3.parser.converter.SwaggerConverter;
import io.swagger.v3.parser.core.models.ParseOptions;
import io.swagger.v3.parser.core.models.SwaggerParseResult;

public class ApiContractLoader {

    /** Parses the contract text; null options resolve the references. */
    public ContractSnapshot loadFromString(String content, ParseOptions options) {
        if (content == null || content.isBlank()) {
            return new ContractSnapshot(null, List.of("The API contract is empty")); //$NON-NLS-1$
        }
        ParseOptions parseOptions = options != null ? options : new ParseOptions();
        if (options == null) {
            parseOptions.setResolve(true);
        }
        SwaggerParseResult result = content.matches("(?s).*[\"']?swagger[\"']?\\s*:\\s*[\"']?2.*") //$NON-NLS-1$
                ? new SwaggerConverter().readContents(content, null, parseOptions)
                : new OpenAPIV3Parser().readContents(content, null, parseOptions);
        List<String> messages = result.getMessages() == null ? new ArrayList<>() : result.getMessages();
        return new ContractSnapshot(result.getOpenAPI(), messages);
    }

    /** Parses the contract file at that location (a file path). */
    public ContractSnapshot loadFromLocation(String location, ParseOptions options) {
        try {
            return loadFromString(new String(Files.readAllBytes(Paths.get(location)), StandardCharsets.UTF_8), options);
        } catch (IOException | RuntimeException e) {
            return new ContractSnapshot(null, List.of("Unable to read the API contract " + location + ": " + e.getMessage())); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
}
