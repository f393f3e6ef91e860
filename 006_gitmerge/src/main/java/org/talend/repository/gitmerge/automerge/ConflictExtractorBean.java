package org.talend.repository.gitmerge.automerge;

import java.util.List;

import org.talend.repository.gitmerge.automerge.extractor.IConflictExtractor;

/**
 * Holds one extractor with its id, its filter type ("path" or "repoType"), its filters and a description, as
 * contributed to the extension point.
 */
public class ConflictExtractorBean {

    private String id;

    private String type;

    private List<String> filters;

    private IConflictExtractor extractor;

    private String description;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<String> getFilters() {
        return filters;
    }

    public void setFilters(List<String> filters) {
        this.filters = filters;
    }

    public IConflictExtractor getExtractor() {
        return extractor;
    }

    public void setExtractor(IConflictExtractor extractor) {
        this.extractor = extractor;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
