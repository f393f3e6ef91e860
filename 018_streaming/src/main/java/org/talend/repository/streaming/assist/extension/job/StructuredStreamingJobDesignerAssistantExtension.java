/*
 * Declares the Structured Streaming counterpart of the Spark Streaming assistant extension: one
 * supervisor, a designer and a builder, plus the base class's internal agents and one activation
 * detector. getAgentDefinitions places the supervisor under the global supervisor and makes it the
 * parent of the designer and builder. getActivationDetectorDefinitions binds an activator id to
 * that supervisor. getSparkJavaKnowledgeParentIds hands the designer and builder ids to the base
 * class. The nested id classes share simple names with those in the Spark Streaming extension,
 * which is why several references here are spelled with the outer class name.
 */
package org.talend.repository.streaming.assist.extension.job;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.talend.designer.bigdata.assist.extension.job.BDJobDesignerAssistantExtension;
import org.talend.repository.streaming.assist.extension.job.activator.StructuredStreamingJobActivator;
import org.talend.repository.streaming.i18n.Messages;
import org.talend.studio.ai.assistant.extension.activation.ActivationDetectorDefinition;
import org.talend.studio.ai.assistant.extension.activation.IActivationDetectorDefinition;
import org.talend.studio.ai.assistant.extension.agent.IAgentDefinition;
import org.talend.studio.ai.assistant.extension.agent.ai.FileAiAgentDefinition;
import org.talend.studio.ai.assistant.extension.agent.supervisor.FileSupervisorAgentDefinition;

/**
 * The type Structured streaming job designer assistant extension.
 */
public class StructuredStreamingJobDesignerAssistantExtension extends BDJobDesignerAssistantExtension {

    /**
     * Same value as ROOT_PATH in the Spark Streaming extension, so the prompt files of both
     * extensions share one folder and are told apart only by file name.
     */
    public static final String ROOT_PATH = "resources/prompt/extension/streaming/job/";

    /**
     * Used for the builder prompt only; the designer prompt path below is a literal, so changing
     * ROOT_PATH moves the builder prompt but leaves the designer prompt where it is.
     */
    public static final String AGENT_ROOT_PATH = ROOT_PATH + "agent/";

    /**
     * The ids are qualified with the outer class name. Inside this class the short form
     * StreamingAgentIds resolves to the same nested class, so either spelling yields designer then
     * builder in an immutable list.
     */
    @Override
    protected List<String> getSparkJavaKnowledgeParentIds() {
        return List.of(StructuredStreamingJobDesignerAssistantExtension.StreamingAgentIds.StructuredStreamingJobDesigner, StructuredStreamingJobDesignerAssistantExtension.StreamingAgentIds.StructuredStreamingJobBuilder);
    }

    /**
     * Each call creates fresh definitions in the order supervisor, designer, builder, internal
     * agents.
     */
    @Override
    public List<IAgentDefinition> getAgentDefinitions() {
        // A LinkedList is used so the internal agents can be appended after the three explicit
        // entries.
        List<IAgentDefinition> agents = new LinkedList<>();
        // Like the Spark Streaming supervisor, this one uses the rule bundle and rule content path
        // setters, and its rule file sits under streaming/supervisor, outside ROOT_PATH. Its
        // parent is the global supervisor, given as a literal id. The name is looked up through
        // Messages, while the description is fixed English text.
        agents.add(FileSupervisorAgentDefinition.builder()
                .setId(StreamingAgentIds.StructuredStreamingJobSupervisor)
                .setName(Messages.getString("StructuredStreamingJobDesignerAssistantExtension.supervisor.streaming.job"))
                .setDescription("Manages the full Talend Studio Big Data **Structured Streaming** job lifecycle: design, user approval, and build.\n"
                        + "Use this agent for **Structured Streaming** Studio job requests involving schema-aware streaming or event-time-oriented flows.\n"
                        + "Handles Structured Streaming job creation, modification, structural topology change, or parameter update on existing nodes.\n\n"
                        + "Limitation:\n"
                        + "1. Creating new job item is not supported, my work should be only on an existing job.\n\n"
                        + "**Invocation Parameter Requirements**\n"
                        + "1. [**REQUIRED**]: The `request` parameter MUST contains the Job item ID to inspect or update (And/Or: Node ID, Connection ID). ESPECIALLY when the target ID is different with the one in the `context` parameter.\n")
                .setRuleBundleId("org.talend.repository.streaming")
                .setRuleContentPath("resources/prompt/extension/streaming/supervisor/StructuredStreamingJobSupervisor.md")
                .setParentSupervisorIds(List.of("supervisor_globalSupervisor"))
                .setKnowledgeIds(List.of(
                        "k_studioUiDoc",
                        "k_jobDesignHandbook")
                )
                .build());

        // The prompt path is written in full and equals AGENT_ROOT_PATH plus
        // designer/StructuredStreamingJobDesigner.md. The designer is parented to the supervisor
        // above, gets four knowledge ids and the designer tool set, and shares its three skills
        // with the builder.
        agents.add(FileAiAgentDefinition.builder()
                .setId(StreamingAgentIds.StructuredStreamingJobDesigner)
                .setName(Messages.getString("StructuredStreamingJobDesignerAssistantExtension.agent.jobDesigner"))
                .setDescription("You are the first-stage Talend Studio Big Data **Structured Streaming** Job Designer. Your task is to understand the user's\n"
                        + "business need, inspect the currently opened Structured Streaming job topology, design the target node and connection\n"
                        + "structure for a structured streaming Studio job (including canvas positions for every node), and submit a blueprint for the build stage.\n"
                        + "Use this agent for Structured Streaming job requests that require creating a new job, adding or removing nodes,\n"
                        + "changing connections, or any other structural topology change.\n"
                        + "Do NOT use this agent for Spark Batch, Spark Streaming, or parameter-only changes on existing nodes.\n\n"
                        + "**Invocation Parameter Requirements**\n"
                        + "1. [**REQUIRED**]: The `request` parameter MUST contains the Job item ID to inspect or update (And/Or: Node ID, Connection ID). ESPECIALLY when the target ID is different with the one in the `context` parameter.\n"
                        + "2. Do NOT use this agent for parameter-only changes on existing nodes.\n")
                .setBundleId("org.talend.repository.streaming")
                .setPromptPath("resources/prompt/extension/streaming/job/agent/designer/StructuredStreamingJobDesigner.md")
                .setParentSupervisorIds(List.of(StreamingAgentIds.StructuredStreamingJobSupervisor))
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

        // Unlike the Spark Streaming builder, this knowledge list has a single structured tJava
        // entry and no tJavaRow entry, giving seven ids instead of eight. Arrays.asList returns a
        // fixed-size list, and the tool ids come from the builder tool set.
        agents.add(FileAiAgentDefinition.builder()
                .setId(StreamingAgentIds.StructuredStreamingJobBuilder)
                .setName(Messages.getString("StructuredStreamingJobDesignerAssistantExtension.agent.jobBuilder"))
                .setDescription("You are the second-stage Talend Studio Big Data **Structured Streaming** Job Builder. Your task is to build or update a\n"
                        + "Talend Studio Big Data Structured Streaming job from a previously approved design blueprint. You apply approved Structured Streaming\n"
                        + "topology changes and parameter updates by reading the pending blueprint from the agent context, fetching component\n"
                        + "definitions for new components, assembling the minimal parameter/metadata/context/note overlay, and applying it via a single updateJob call.\n"
                        + "Use this agent after a Structured Streaming blueprint has been approved by the user to build or apply the job changes.\n"
                        + "Also use this agent for Structured Streaming parameter-only changes on existing nodes (no topology change needed).\n"
                        + "Do NOT redesign the topology; that is handled by the Designer agent.\n"
                        + "Do NOT use this agent for Spark Batch or Spark Streaming jobs.\n\n"
                        + "**Invocation Parameter Requirements**\n"
                        + "1. [**REQUIRED**]: The `request` parameter MUST contains the Job item ID to inspect or update (And/Or: Node ID, Connection ID). ESPECIALLY when the target ID is different with the one in the `context` parameter.\n"
                        + "2. Do NOT redesign the topology; that is handled by the Designer agent.\n")
                .setBundleId("org.talend.repository.streaming")
                .setPromptPath(AGENT_ROOT_PATH + "builder/StructuredStreamingJobBuilder.md")
                .setParentSupervisorIds(List.of(StreamingAgentIds.StructuredStreamingJobSupervisor))
                .setKnowledgeIds(Arrays.asList(
                        "k_bd_tMapNodeData",
                        "k_projectInfo",
                        "k_designer_commonRules",
                        "k_bd_sparkJava_common",
                        "k_bd_sparkJava_structured_tJava",
                        "k_studioUiDoc",
                        "k_jobDesignHandbook"
                ))
                .setChildSkillIds(List.of(
                        "skill_troubleShooting",
                        "skill_di_job_routineFilter",
                        "skill_bd_sqlAssistant")
                )
                .setToolIds(ToolIds.getJobBuilderToolsSet())
                .build());

        // Added after the three Structured Streaming definitions, so those always lead the
        // returned list.
        agents.addAll(createInternalAgents());
        return agents;
    }

    /**
     * Produces one detector in a new list per call.
     */
    @Override
    public List<IActivationDetectorDefinition> getActivationDetectorDefinitions() {
        final List<IActivationDetectorDefinition> activationDetectors = new LinkedList<>();
        // Binds the activator id to the Structured Streaming supervisor id and a new
        // StructuredStreamingJobActivator instance. Because the supervisor id is read from the
        // same constant as in getAgentDefinitions, the detector and the supervisor stay matched if
        // that value changes.
        activationDetectors.add(new ActivationDetectorDefinition(StructuredStreamingJobDesignerAssistantExtension.ActivatorIds.StructuredStreamingJobDesignerSupervisor,
                List.of(StructuredStreamingJobDesignerAssistantExtension.StreamingAgentIds.StructuredStreamingJobSupervisor),
                List.of(new StructuredStreamingJobActivator())));
        return activationDetectors;
    }

    /**
     * Agent IDs
     */
    public static class StreamingAgentIds {
        /**
         * Each value is used both as an agent's own id and as a parent link or detector target.
         * Here the supervisor id is the parent of the designer and builder.
         */
        public static final String StructuredStreamingJobSupervisor = "supervisor_structuredstreaming_job";
        public static final String StructuredStreamingJobBuilder = "agent_structuredstreaming_job_builder";
        public static final String StructuredStreamingJobDesigner = "agent_structuredstreaming_job_designer";
    }

    /**
     * Holds the id under which the Structured Streaming activation detector is registered; it
     * differs from the Spark Streaming activator id.
     */
    public static class ActivatorIds {
        public static final String StructuredStreamingJobDesignerSupervisor = "activator.structuredstreaming.structuredstreamingJobDesignerSupervisor";
    }
}
