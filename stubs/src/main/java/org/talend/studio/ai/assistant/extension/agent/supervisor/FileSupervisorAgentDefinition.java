// Stand-in for the host AI assistant's supervisor agent whose rules are a file of a part.
package org.talend.studio.ai.assistant.extension.agent.supervisor;

import java.util.List;

import org.talend.studio.ai.assistant.extension.agent.AbstractAgentDefinition;

public class FileSupervisorAgentDefinition extends AbstractAgentDefinition {

    private String ruleBundleId;

    private String ruleContentPath;

    public static Builder builder() {
        return new Builder();
    }

    public String getRuleBundleId() {
        return ruleBundleId;
    }

    public String getRuleContentPath() {
        return ruleContentPath;
    }

    @Override
    public String getInstructions() {
        return read(ruleBundleId, ruleContentPath);
    }

    public static class Builder {

        private final FileSupervisorAgentDefinition definition = new FileSupervisorAgentDefinition();

        public Builder setId(String id) {
            definition.id = id;
            return this;
        }

        public Builder setName(String name) {
            definition.name = name;
            return this;
        }

        public Builder setDescription(String description) {
            definition.description = description;
            return this;
        }

        public Builder setRuleBundleId(String bundleId) {
            definition.ruleBundleId = bundleId;
            return this;
        }

        public Builder setRuleContentPath(String path) {
            definition.ruleContentPath = path;
            return this;
        }

        public Builder setParentSupervisorIds(List<String> ids) {
            definition.parentSupervisorIds = ids;
            return this;
        }

        public Builder setKnowledgeIds(List<String> ids) {
            definition.knowledgeIds = ids;
            return this;
        }

        public FileSupervisorAgentDefinition build() {
            return definition;
        }
    }
}
