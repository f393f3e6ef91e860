/*
 * Loads every contribution to the assistant extension point from the host registry, instantiating
 * each one's class attribute as a BDJobDesignerAssistantExtension. The test expects exactly two,
 * in a fixed order: index 0 serves Spark Streaming jobs and index 1 the other framework. For each
 * it checks the four agents, their order and supervisor links, and that the activation detectors
 * pick the supervisor only for a path of that framework. activated wraps any input in a one-method
 * IFocusedItems and gathers what every detector returns.
 */
package org.talend.repository.streaming.assist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.junit.jupiter.api.Test;
import org.talend.designer.bigdata.assist.extension.job.BDJobDesignerAssistantExtension;
import org.talend.studio.ai.assistant.extension.activation.IActivationDetectorDefinition;
import org.talend.studio.ai.assistant.extension.agent.IAgentDefinition;
import org.talend.studio.ai.assistant.extension.model.IFocusedItems;

/** The assistant extensions as the host reads them from the registry: their agents, prompts and activation. */
class StreamingAssistantExtensionsTest {

    private static List<BDJobDesignerAssistantExtension> extensions() throws Exception {
        List<BDJobDesignerAssistantExtension> found = new ArrayList<BDJobDesignerAssistantExtension>();
        for (IConfigurationElement e : host.Registry.get().getConfigurationElementsFor("org.talend.studio.ai.assistant.extension")) { //$NON-NLS-1$
            // A contribution of another class fails the cast with ClassCastException.
            found.add((BDJobDesignerAssistantExtension) e.createExecutableExtension("class")); //$NON-NLS-1$
        }
        return found;
    }

    private static List<String> activated(BDJobDesignerAssistantExtension extension, Object input) {
        // IFocusedItems is implemented by a lambda that returns the input, which may be any
        // object, not only a path.
        IFocusedItems focused = () -> input;
        List<String> agents = new ArrayList<String>();
        for (IActivationDetectorDefinition definition : extension.getActivationDetectorDefinitions()) {
            // Results are appended in detector order, duplicates kept.
            agents.addAll(definition.activate(focused));
        }
        return agents;
    }

    @Test
    void eachFrameworkHasItsSupervisorDesignerAndBuilderWithTheirPrompts() throws Exception {
        List<BDJobDesignerAssistantExtension> extensions = extensions();
        assertEquals(2, extensions.size());
        for (BDJobDesignerAssistantExtension extension : extensions) {
            List<IAgentDefinition> agents = extension.getAgentDefinitions();
            assertEquals(4, agents.size());
            // Derives the framework kind from the supervisor id: "supervisor_sparkstreaming_job"
            // gives "sparkstreaming".
            String kind = agents.get(0).getId().replace("supervisor_", "").replace("_job", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            assertEquals(List.of("supervisor_" + kind + "_job", "agent_" + kind + "_job_designer", "agent_" + kind + "_job_builder", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                    BDJobDesignerAssistantExtension.SPARK_JAVA_KNOWLEDGE_AGENT_ID),
                    agents.stream().map(IAgentDefinition::getId).toList());
            // The first three agents need non-blank instructions and a name not starting with "!";
            // the shared knowledge agent is left out of this check.
            for (IAgentDefinition agent : agents.subList(0, 3)) {
                assertTrue(agent.getInstructions() != null && !agent.getInstructions().isBlank(), agent.getId());
                assertFalse(agent.getName().startsWith("!"), agent.getName()); //$NON-NLS-1$
            }
            assertEquals(List.of(agents.get(0).getId()), agents.get(1).getParentSupervisorIds());
            // The knowledge agent is shared by the designer and the builder as its parents.
            assertEquals(List.of(agents.get(1).getId(), agents.get(2).getId()), agents.get(3).getParentSupervisorIds());
            // A lowercase path such as "/Project/sparkstreamingjob/orders" must activate only the
            // supervisor.
            assertEquals(List.of(agents.get(0).getId()), activated(extension, "/Project/" + kind + "job/orders")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // Mixed case still activates extension 0, so its match ignores case.
        assertEquals(List.of("supervisor_sparkstreaming_job"), activated(extensions.get(0), "/SparkStreamingJob/x")); //$NON-NLS-1$ //$NON-NLS-2$
        // "structuredstreamingjob" holds "streamingjob" but not "sparkstreamingjob", so extension
        // 0 gives nothing.
        assertEquals(List.of(), activated(extensions.get(0), "/structuredstreamingjob/x")); //$NON-NLS-1$
        assertEquals(List.of(), activated(extensions.get(1), "/sparkstreamingjob/x")); //$NON-NLS-1$
        // A non-string input activates no agent.
        assertEquals(List.of(), activated(extensions.get(0), Integer.valueOf(1)));
    }
}
