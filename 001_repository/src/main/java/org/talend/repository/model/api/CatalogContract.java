/*
 * Immutable value holding a contract's project id, API id, name, published flag and content; each
 * field is set once in the constructor and only read through getters.
 */
package org.talend.repository.model.api;

@SuppressWarnings("squid:S1213")
public class CatalogContract {
    private final String projectId;

    private final String apiId;

    private final String name;

    private final boolean published;

    private final String content;

    /**
     * No argument is checked, so any may be null; CatalogProperties.store reads the API id only as
     * a fallback and the project id directly.
     */
    public CatalogContract(String projectId, String apiId, String name, boolean published, String content) {
        this.projectId = projectId;
        this.apiId = apiId;
        this.name = name;
        this.published = published;
        this.content = content;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getApiId() {
        return apiId;
    }

    public String getName() {
        return name;
    }

    public boolean isPublished() {
        return published;
    }

    public String getContent() {
        return content;
    }
}
