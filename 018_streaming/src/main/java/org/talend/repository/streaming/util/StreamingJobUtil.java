/*
 * Groups static helpers for streaming jobs. One set checks whether a project contains any
 * streaming process items, also searching its referenced projects when projects are merged.
 * Another lists the connection types offered by the tStormConfiguration component. A third reads
 * an item's FRAMEWORK property to build the matching Spark process. The FRAMEWORK key and the two
 * framework values are also used by the streaming import handler's validation.
 */
package org.talend.repository.streaming.util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.talend.commons.exception.CommonExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.components.ComponentCategory;
import org.talend.core.model.components.IComponent;
import org.talend.core.model.general.Project;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.IProcess2;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.model.repository.RepositoryManager;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.core.ui.component.ComponentsFactoryProvider;
import org.talend.designer.core.model.process.DataNode;
import org.talend.repository.ProjectManager;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.repository.spark.editor.SparkStreamingProcess;
import org.talend.repository.spark.editor.StructuredStreamProcess;
import org.talend.repository.streaming.model.StreamingProcessRepositoryObjectType;
import org.talend.repository.streaming.stormProperties.StormProcessItem;
import org.talend.repository.streaming.stormProperties.impl.StormProcessItemImpl;

public final class StreamingJobUtil {

    /**
     * Key in an item property's additional properties whose value names the job's framework.
     */
    public static final String FRAMEWORK = "FRAMEWORK";

    public static final String STRUCTURED_STREAM_FRAMEWORK = "Spark Structured Streaming";

    public static final String SPARKSTREAMING_FRAMEWORK = "Spark Streaming";

    public static boolean hasStormJobsInCurrentProject() {
        return hasStormJobs(null);
    }

    /**
     * A null project falls back to the current project. With the merge preference on, referenced
     * projects are searched only when the main project has no streaming items, stopping at the
     * first one that does; otherwise only the project itself is checked.
     */
    public static boolean hasStormJobs(Project project) {
        Project proj = project;
        boolean hasStormJobs = false;
        if (proj == null) {
            proj = ProjectManager.getInstance().getCurrentProject();
        }
        if (isHasMergedProject()) {
            if (hasStormJobsInProject(proj)) {
                hasStormJobs = true;
            } else {
                List<Project> refProjects = ProjectManager.getInstance().getReferencedProjects(proj);
                if (refProjects != null && !refProjects.isEmpty()) {
                    for (Project refProject : refProjects) {
                        if (hasStormJobsInProject(refProject)) {
                            hasStormJobs = true;
                            break;
                        }
                    }
                }
            }

        } else {
            if (hasStormJobsInProject(proj)) {
                hasStormJobs = true;
            }
        }
        return hasStormJobs;
    }

    /**
     * True when getAll returns a non-empty list for the streaming process type. A null project or
     * factory gives false, and a persistence error is passed to the common handler while the
     * result stays false.
     */
    protected static boolean hasStormJobsInProject(Project project) {
        boolean has = false;
        if (project != null) {
            IProxyRepositoryFactory factory = CoreRuntimePlugin.getInstance().getProxyRepositoryFactory();
            if (factory != null) {
                try {
                    List<IRepositoryViewObject> stormProcesses = factory.getAll(project,
                            StreamingProcessRepositoryObjectType.streamingProcessType, false, false);
                    if (stormProcesses != null && !stormProcesses.isEmpty()) {
                        has = true;
                    }
                } catch (PersistenceException e) {
                    CommonExceptionHandler.process(e);
                }
            }
        }
        return has;
    }

    /**
     * Reads the Merge_Reference_Project flag from the repository preference store; a JFace store
     * returns false when neither a value nor a default is set.
     */
    public static boolean isHasMergedProject() {
        IPreferenceStore preferenceStore = RepositoryManager.getRepositoryPreferenceStore();
        return preferenceStore.getBoolean("Merge_Reference_Project");
    }

    /**
     * Builds a temporary DataNode so the component can create its parameters, then splits the
     * MR_PROPERTY parameter's repository value. HBASE and HIVE get a DATABASE: prefix, so
     * "HDFS|HBASE" gives [HDFS, DATABASE:HBASE]; other entries are kept as they are, in order.
     */
    public static List<String> supportConnections() {
        List<String> types = new ArrayList<String>();

        IComponent mrCfgComp = ComponentsFactoryProvider.getInstance().get("tStormConfiguration",
                ComponentCategory.CATEGORY_4_STORM.getName());

        DataNode tmpNode = new DataNode();
        List<? extends IElementParameter> mrParams = mrCfgComp.createElementParameters(tmpNode);
        for (IElementParameter param : mrParams) {
            if ("MR_PROPERTY".equals(param.getName())) { // $NON-NLS-1$
                String repositoryValue = param.calcRepositoryValue();
                // The bar is escaped because split takes a regular expression, where a bare |
                // matches the empty string and would split between every character.
                String[] typeArray = repositoryValue.split("\\|"); // $NON-NLS-1$
                for (String type : typeArray) {
                    if ("HBASE".equals(type) || "HIVE".equals(type)) { // $NON-NLS-1$ //$NON-NLS-2$
                        type = "DATABASE:" + type; // $NON-NLS-1$
                    }
                    types.add(type);
                }

            }
        }

        return types;
    }

    /**
     * Returns null unless the item is a StormProcessItem whose property has a FRAMEWORK additional
     * property. The value comes back exactly as stored, as an Object that is not converted to a
     * string.
     */
    public static Object getFramework(Item item) {
        if (item != null) {
            if (item instanceof StormProcessItem) {
                StormProcessItem stormItem = (StormProcessItem) item;
                Property property = stormItem.getProperty();
                if (property != null && property.getAdditionalProperties() != null) {
                    if (property.getAdditionalProperties().containsKey(FRAMEWORK)) {
                        return property.getAdditionalProperties().get(FRAMEWORK);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Only an item whose class is exactly StormProcessItemImpl is handled; subclasses and all
     * other items return null.
     */
    public static IProcess2 getProcessFromItem(Item item, boolean loadScreenshots) {
        if (StormProcessItemImpl.class == item.getClass()) {
            IProcess2 process = null;
            final Object obj = getFramework(item);
            // Spark Streaming gives a SparkStreamingProcess, while any other framework value,
            // including none, gives a StructuredStreamProcess.
            if (SPARKSTREAMING_FRAMEWORK.equals(obj)) {
                process = new SparkStreamingProcess(item.getProperty());
            } else {
                process = new StructuredStreamProcess(item.getProperty());
            }
            // The new process is loaded from its XML before being returned, with or without
            // screenshots as requested.
            process.loadXmlFile(loadScreenshots);
            return process;
        }
        return null;
    }

}
