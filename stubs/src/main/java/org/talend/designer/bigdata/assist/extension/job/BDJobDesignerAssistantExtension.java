// Stand-in for the host AI assistant's extension of a big-data job type: its agents, its activation rules, and
// the internal agent every big-data job designer shares (the Spark Java knowledge, under the designer agents the
// job type names).
package org.talend.designer.bigdata.assist.extension.job;

import java.util.ArrayList;
import java.util.List;

import org.talend.studio.ai.assistant.extension.activation.IActivationDetectorDefinition;
import org.talend.studio.ai.assistant.extension.agent.IAgentDefinition;
import org.talend.studio.ai.assistant.extension.agent.ai.FileAiAgentDefinition;

public abstract class BDJobDesignerAssistantExtension {

    public static final String SPARK_JAVA_KNOWLEDGE_AGENT_ID = "agent_bd_sparkJavaKnowledge"; //$NON-NLS-1$

    public abstract List<IAgentDefinition> getAgentDefinitions();

    public abstract List<IActivationDetectorDefinition> getActivationDetectorDefinitions();

    /** The agents of the job type that may consult the Spark Java knowledge. */
    protected abstract List<String> getSparkJavaKnowledgeParentIds();

    protected List<IAgentDefinition> createInternalAgents() {
        List<IAgentDefinition> agents = new ArrayList<IAgentDefinition>();
        agents.add(FileAiAgentDefinition.builder().setId(SPARK_JAVA_KNOWLEDGE_AGENT_ID)
                .setName("Spark Java knowledge") //$NON-NLS-1$
                .setDescription("Answers questions on the Java code of Spark components.") //$NON-NLS-1$
                .setParentSupervisorIds(getSparkJavaKnowledgeParentIds()).build());
        return agents;
    }

    /** The tools of the job designer agents: inspect the job and hand on a blueprint. */
    public static class ToolIds {

        public static List<String> getJobDesignerToolSet() {
            return List.of("getJob", "listComponents", "submitBlueprint"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }

        public static List<String> getJobBuilderToolsSet() {
            return List.of("getJob", "getBlueprint", "getComponentDefinition", "updateJob"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }
    }
}
