// Stand-in for the host's parsed API contract: the model, or the parser's messages when it could not be read.
package org.talend.apifirst.core.contract;

import java.util.List;

import io.swagger.v3.oas.models.OpenAPI;

public class ContractSnapshot {

    private final OpenAPI openApi;

    private final List<String> parseMessages;

    public ContractSnapshot(OpenAPI openApi, List<String> parseMessages) {
        this.openApi = openApi;
        this.parseMessages = parseMessages == null ? List.of() : List.copyOf(parseMessages);
    }

    public boolean isSuccess() {
        return openApi != null;
    }

    public OpenAPI getOpenApi() {
        return openApi;
    }

    public List<String> getParseMessages() {
        return parseMessages;
    }
}
