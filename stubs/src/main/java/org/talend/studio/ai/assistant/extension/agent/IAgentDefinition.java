// Stand-in for the host AI assistant's agent definition.
package org.talend.studio.ai.assistant.extension.agent;

import java.util.List;

public interface IAgentDefinition {

    String getId();

    String getName();

    String getDescription();

    List<String> getParentSupervisorIds();

    List<String> getKnowledgeIds();

    /** The agent's instructions (its prompt or rules), read from the bundle that ships them. */
    String getInstructions();
}
