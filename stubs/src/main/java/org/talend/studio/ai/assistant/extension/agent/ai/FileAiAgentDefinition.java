// Stand-in for the host AI assistant's agent whose prompt is a file of a part.
package org.talend.studio.ai.assistant.extension.agent.ai;

import java.util.Collections;
import java.util.List;

import org.talend.studio.ai.assistant.extension.agent.AbstractAgentDefinition;

public class FileAiAgentDefinition extends AbstractAgentDefinition {

    private String bundleId;

    private String promptPath;

    private List<String> childSkillIds = Collections.emptyList();

    private List<String> toolIds = Collections.emptyList();

    public static Builder builder() {
        return new Builder();
    }

    public String getBundleId() {
        return bundleId;
    }

    public String getPromptPath() {
        return promptPath;
    }

    public List<String> getChildSkillIds() {
        return childSkillIds;
    }

    public List<String> getToolIds() {
        return toolIds;
    }

    @Override
    public String getInstructions() {
        return read(bundleId, promptPath);
    }

    public static class Builder extends AbstractAgentDefinition.Builder<FileAiAgentDefinition, Builder> {

        public Builder() {
            super(new FileAiAgentDefinition());
        }

        public Builder setBundleId(String bundleId) {
            definition.bundleId = bundleId;
            return this;
        }

        public Builder setPromptPath(String promptPath) {
            definition.promptPath = promptPath;
            return this;
        }

        public Builder setChildSkillIds(List<String> ids) {
            definition.childSkillIds = ids;
            return this;
        }

        public Builder setToolIds(List<String> ids) {
            definition.toolIds = ids;
            return this;
        }
    }
}
