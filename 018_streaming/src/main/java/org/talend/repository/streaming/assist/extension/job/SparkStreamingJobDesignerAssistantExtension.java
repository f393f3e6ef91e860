/*
 * Declares the Spark Streaming agents for the Studio AI assistant and the detector that activates
 * them. getAgentDefinitions wires a supervisor under the global supervisor, then a designer and a
 * builder whose parent is that supervisor, and then adds the internal agents supplied by the base
 * class. getActivationDetectorDefinitions ties an activator id to the same supervisor id.
 * getSparkJavaKnowledgeParentIds names the designer and builder for the base class. The nested id
 * classes hold the strings these links share, so the ids stay consistent across methods as long as
 * they are read through the constants.
 */
package org.talend.repository.streaming.assist.extension.job;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.talend.designer.bigdata.assist.extension.job.BDJobDesignerAssistantExtension;
import org.talend.repository.streaming.assist.extension.job.activator.SparkStreamingJobActivator;
import org.talend.repository.streaming.i18n.Messages;
import org.talend.studio.ai.assistant.extension.activation.ActivationDetectorDefinition;
import org.talend.studio.ai.assistant.extension.activation.IActivationDetectorDefinition;
import org.talend.studio.ai.assistant.extension.agent.IAgentDefinition;
import org.talend.studio.ai.assistant.extension.agent.ai.FileAiAgentDefinition;
import org.talend.studio.ai.assistant.extension.agent.supervisor.FileSupervisorAgentDefinition;

/**
 * The type Spark streaming job designer assistant extension.
 */
public class SparkStreamingJobDesignerAssistantExtension extends BDJobDesignerAssistantExtension {

    /**
     * Base folder for the job prompt resources. Here it is only used to derive AGENT_ROOT_PATH,
     * and it has the same value as the field of that name in the structured streaming extension.
     */
    public static final String ROOT_PATH = "resources/prompt/extension/streaming/job/";

    /**
     * Only the builder prompt path is built from this. The designer path is written out in full,
     * so moving ROOT_PATH relocates the builder prompt but not the designer one.
     */
    public static final String AGENT_ROOT_PATH = ROOT_PATH + "agent/";

    /**
     * Base-class hook that returns the designer id first and the builder id second, in an
     * immutable List.of; an agent left out of this list is not reported to the base class here.
     */
    @Override
    protected List<String> getSparkJavaKnowledgeParentIds() {
        return List.of(StreamingAgentIds.SparkStreamingJobDesigner, StreamingAgentIds.SparkStreamingJobBuilder);
    }

    /**
     * Builds a new list on every call, in the fixed order supervisor, designer, builder, then the
     * inherited internal agents. Nothing is cached.
     */
    @Override
    public List<IAgentDefinition> getAgentDefinitions() {
        // The list must be mutable because the internal agents are appended with addAll after the
        // three explicit definitions.
        List<IAgentDefinition> agents = new LinkedList<>();
        // The supervisor is wired with a rule bundle and rule content path, not the bundle and
        // prompt path the two agents use, and its rule file sits under streaming/supervisor rather
        // than under ROOT_PATH. Its only parent is the global supervisor, named by a literal id
        // that this class does not define. Only the name is localized through Messages; the
        // description is fixed English text.
        agents.add(FileSupervisorAgentDefinition.builder()
                .setId(StreamingAgentIds.SparkStreamingJobSupervisor)
                .setName(Messages.getString("SparkStreamingJobDesignerAssistantExtension.supervisor.streaming.job"))
                .setDescription("Manages the full Talend Studio Big Data **Spark Streaming** job lifecycle: design, user approval, and build.\n"
                        + "Use this agent for **Spark Streaming** Studio job requests involving stream-oriented or micro-batch processing flows.\n"
                        + "Handles Spark Streaming job creation, modification, structural topology change, or parameter update on existing nodes.\n\n"
                        + "Limitation:\n"
                        + "1. Creating new job item is not supported, my work should be only on an existing job.\n\n"
                        + "**Invocation Parameter Requirements**\n"
                        + "1. [**REQUIRED**]: The `request` parameter MUST contains the Job item ID to inspect or update (And/Or: Node ID, Connection ID). ESPECIALLY when the target ID is different with the one in the `context` parameter.\n")
                .setRuleBundleId("org.talend.repository.streaming")
                .setRuleContentPath("resources/prompt/extension/streaming/supervisor/SparkStreamingJobSupervisor.md")
                .setParentSupervisorIds(List.of("supervisor_globalSupervisor"))
                .setKnowledgeIds(List.of(
                        "k_studioUiDoc",
                        "k_jobDesignHandbook")
                )
                .build());

        // This prompt path is a literal equal to AGENT_ROOT_PATH plus
        // designer/SparkStreamingJobDesigner.md. The designer takes its tools from the designer
        // tool set while the builder below uses the builder set; both get the same three skills.
        agents.add(FileAiAgentDefinition.builder()
                .setId(StreamingAgentIds.SparkStreamingJobDesigner)
                .setName(Messages.getString("SparkStreamingJobDesignerAssistantExtension.agent.jobDesigner"))
                .setDescription("You are the first-stage Talend Studio Big Data **Spark Streaming** Job Designer. Your task is to understand the user's\n"
                        + "business need, inspect the currently opened Spark Streaming job topology, design the target node and connection\n"
                        + "structure for a stream-oriented Studio job (including canvas positions for every node), and submit a blueprint for the build stage.\n"
                        + "Use this agent for Spark Streaming job requests that require creating a new job, adding or removing nodes,\n"
                        + "changing connections, or any other structural topology change.\n"
                        + "Do NOT use this agent for Spark Batch, Structured Streaming, or parameter-only changes on existing nodes.\n\n"
                        + "**Invocation Parameter Requirements**\n"
                        + "1. [**REQUIRED**]: The `request` parameter MUST contains the Job item ID to inspect or update (And/Or: Node ID, Connection ID). ESPECIALLY when the target ID is different with the one in the `context` parameter.\n"
                        + "2. Do NOT use this agent for parameter-only changes on existing nodes.\n")
                .setBundleId("org.talend.repository.streaming")
                .setPromptPath("resources/prompt/extension/streaming/job/agent/designer/SparkStreamingJobDesigner.md")
                .setParentSupervisorIds(List.of(StreamingAgentIds.SparkStreamingJobSupervisor))
                .setKnowledgeIds(List.of(
                        "k_projectInfo",
                        "k_designer_commonRules",
                        "k_studioUiDoc",
                        "k_jobDesignHandbook")
                )
                .setChildSkillIds(List.of(
                        "skill_troubleShooting",
                        "skill_di_job_routineFilter",
                        "skill_bd_sqlAssistant")
                )
                .setToolIds(ToolIds.getJobDesignerToolSet())
                .build());

        // The builder's knowledge list extends the designer's four ids with tMap node data and
        // Spark Java entries, including separate streaming tJava and tJavaRow ids, for eight in
        // all. Arrays.asList gives a fixed-size list.
        agents.add(FileAiAgentDefinition.builder()
                .setId(StreamingAgentIds.SparkStreamingJobBuilder)
                .setName(Messages.getString("SparkStreamingJobDesignerAssistantExtension.agent.jobBuilder"))
                .setDescription("You are the second-stage Talend Studio Big Data **Spark Streaming** Job Builder. Your task is to build or update a\n"
                        + "Talend Studio Big Data Spark Streaming job from a previously approved design blueprint. You apply approved Spark Streaming\n"
                        + "topology changes and parameter updates by reading the pending blueprint from the agent context, fetching component\n"
                        + "definitions for new components, assembling the minimal parameter/metadata/context/note overlay, and applying it via a single updateJob call.\n"
                        + "Use this agent after a Spark Streaming blueprint has been approved by the user to build or apply the job changes.\n"
                        + "Also use this agent for Spark Streaming parameter-only changes on existing nodes (no topology change needed).\n"
                        + "Do NOT redesign the topology; that is handled by the Designer agent.\n"
                        + "Do NOT use this agent for Spark Batch or Structured Streaming jobs.\n\n"
                        + "**Invocation Parameter Requirements**\n"
                        + "1. [**REQUIRED**]: The `request` parameter MUST contains the Job item ID to inspect or update (And/Or: Node ID, Connection ID). ESPECIALLY when the target ID is different with the one in the `context` parameter.\n"
                        + "2. Do NOT redesign the topology; that is handled by the Designer agent.\n")
                .setBundleId("org.talend.repository.streaming")
                .setPromptPath(AGENT_ROOT_PATH + "builder/SparkStreamingJobBuilder.md")
                .setParentSupervisorIds(List.of(StreamingAgentIds.SparkStreamingJobSupervisor))
                .setKnowledgeIds(Arrays.asList(
                        "k_bd_tMapNodeData",
                        "k_projectInfo",
                        "k_designer_commonRules",
                        "k_bd_sparkJava_common",
                        "k_bd_sparkJava_streaming_tJava",
                        "k_bd_sparkJava_streaming_tJavaRow",
                        "k_studioUiDoc",
                        "k_jobDesignHandbook")
                )
                .setChildSkillIds(List.of(
                        "skill_troubleShooting",
                        "skill_di_job_routineFilter",
                        "skill_bd_sqlAssistant")
                )
                .setToolIds(ToolIds.getJobBuilderToolsSet())
                .build());

        // Added last, so the three Spark Streaming definitions always come before whatever the
        // base class contributes.
        agents.addAll(createInternalAgents());
        return agents;
    }

    /**
     * Returns a new single-element list on each call.
     */
    @Override
    public List<IActivationDetectorDefinition> getActivationDetectorDefinitions() {
        final List<IActivationDetectorDefinition> activationDetectors = new LinkedList<>();
        // Links the activator id to the supervisor id defined above and to a new
        // SparkStreamingJobActivator. Because the same constant is used here and in the supervisor
        // definition, renaming the supervisor id keeps them matched.
        activationDetectors.add(new ActivationDetectorDefinition(ActivatorIds.SparkStreamingJobDesignerSupervisor,
                List.of(StreamingAgentIds.SparkStreamingJobSupervisor),
                List.of(new SparkStreamingJobActivator())));
        return activationDetectors;
    }

    /**
     * Agent IDs
     */
    public static class StreamingAgentIds {

        /**
         * Used as the supervisor's own id, as the parent of the designer and builder, and in the
         * activation detector. These values differ from the Structured Streaming ids, which live
         * in a nested class with the same simple name.
         */
        public static final String SparkStreamingJobSupervisor = "supervisor_sparkstreaming_job";
        public static final String SparkStreamingJobBuilder = "agent_sparkstreaming_job_builder";
        public static final String SparkStreamingJobDesigner = "agent_sparkstreaming_job_designer";
    }

    /**
     * Holds the id under which this extension's activation detector is registered.
     */
    public static class ActivatorIds {
        public static final String SparkStreamingJobDesignerSupervisor = "activator.sparkstreaming.sparkstreamingJobDesignerSupervisor";
    }
}
