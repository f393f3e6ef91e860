// Stand-in for the host AI assistant's agent definitions: the fields shared by agents and supervisors, and the
// reading of the instruction file a part ships.
package org.talend.studio.ai.assistant.extension.agent;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

public abstract class AbstractAgentDefinition implements IAgentDefinition {

    protected String id;

    protected String name;

    protected String description;

    protected List<String> parentSupervisorIds = Collections.emptyList();

    protected List<String> knowledgeIds = Collections.emptyList();

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public List<String> getParentSupervisorIds() {
        return parentSupervisorIds;
    }

    @Override
    public List<String> getKnowledgeIds() {
        return knowledgeIds;
    }

    /** The setters of what agents and supervisors share; B is the builder of the definition D. */
    public abstract static class Builder<D extends AbstractAgentDefinition, B extends Builder<D, B>> {

        protected final D definition;

        protected Builder(D definition) {
            this.definition = definition;
        }

        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }

        public B setId(String id) {
            definition.id = id;
            return self();
        }

        public B setName(String name) {
            definition.name = name;
            return self();
        }

        public B setDescription(String description) {
            definition.description = description;
            return self();
        }

        public B setParentSupervisorIds(List<String> ids) {
            definition.parentSupervisorIds = ids;
            return self();
        }

        public B setKnowledgeIds(List<String> ids) {
            definition.knowledgeIds = ids;
            return self();
        }

        public D build() {
            return definition;
        }
    }

    /** The text of a file of a part, or null when the part or the file is missing. */
    protected static String read(String bundleId, String path) {
        org.osgi.framework.Bundle bundle = bundleId == null || path == null ? null : host.Framework.bundle(bundleId);
        URL entry = bundle == null ? null : bundle.getEntry(path);
        if (entry == null) {
            return null;
        }
        try (InputStream in = entry.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
