// Stand-in for the host AI assistant's supervisor agent whose rules are a file of a part.
package org.talend.studio.ai.assistant.extension.agent.supervisor;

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

    public static class Builder extends AbstractAgentDefinition.Builder<FileSupervisorAgentDefinition, Builder> {

        public Builder() {
            super(new FileSupervisorAgentDefinition());
        }

        public Builder setRuleBundleId(String bundleId) {
            definition.ruleBundleId = bundleId;
            return this;
        }

        public Builder setRuleContentPath(String path) {
            definition.ruleContentPath = path;
            return this;
        }
    }
}
