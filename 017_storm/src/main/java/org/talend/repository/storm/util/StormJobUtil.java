/*
 * Static helpers for Storm jobs. One group checks whether a project contains Storm process items,
 * and also its referenced projects when reference-project merging is enabled. Another lists the
 * connection types the tStormConfiguration component accepts. A third reads an item's FRAMEWORK
 * property and builds the matching process model from the item. getProcessFromItem relies on
 * getFramework to choose between a Spark Streaming process and a Storm process.
 */
package org.talend.repository.storm.util;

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
import org.talend.repository.storm.editor.StormProcess;
import org.talend.repository.storm.model.StormProcessRepositoryObjectType;
import org.talend.repository.storm.stormProperties.StormProcessItem;
import org.talend.repository.storm.stormProperties.impl.StormProcessItemImpl;

public final class StormJobUtil {

    public static final String FRAMEWORK = "FRAMEWORK"; //$NON-NLS-1$

    public static final String SPARKSTREAMING_FRAMEWORK = "Spark Streaming";

    /**
     * Passing null makes hasStormJobs fall back to the current project.
     */
    public static boolean hasStormJobsInCurrentProject() {
        return hasStormJobs(null);
    }

    public static boolean hasStormJobs(Project project) {
        boolean hasStormJobs = false;

        Project proj = project;
        if (proj == null) {
            proj = ProjectManager.getInstance().getCurrentProject();
        }

        // With merging on, the given project is checked first and its referenced projects only if
        // it has none, and the loop stops at the first hit. With merging off, referenced projects
        // are never consulted.
        if (isHasMergedProject()) {

            if (hasStormJobsInProject(proj)) {
                hasStormJobs = true;
            } else { // check the referenced projects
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

        } else { // just current project
            if (hasStormJobsInProject(proj)) {
                hasStormJobs = true;
            }
        }

        return hasStormJobs;
    }

    /**
     * A null project or a null factory gives false. A PersistenceException goes to the common
     * handler and is reported as no Storm jobs instead of being rethrown.
     */
    protected static boolean hasStormJobsInProject(Project project) {
        boolean has = false;
        if (project != null) {
            IProxyRepositoryFactory factory = CoreRuntimePlugin.getInstance().getProxyRepositoryFactory();
            if (factory != null) {
                try {
                    List<IRepositoryViewObject> stormProcesses = factory.getAll(project,
                            StormProcessRepositoryObjectType.stormProcessType, false, false);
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

    public static boolean isHasMergedProject() {
        IPreferenceStore preferenceStore = RepositoryManager.getRepositoryPreferenceStore();
        // The Merge_Reference_Project key is read as a boolean, and an unset key yields the
        // IPreferenceStore default of false.
        return preferenceStore.getBoolean("Merge_Reference_Project"); //$NON-NLS-1$
    }

    /**
     * The DataNode exists only so the component can create its parameters. Entries are collected
     * from the pipe-separated repository value of every MR_PROPERTY parameter, and HBASE and HIVE
     * get a DATABASE: prefix. For example, a value of HDFS|HBASE|HIVE yields HDFS, DATABASE:HBASE
     * and DATABASE:HIVE. With no MR_PROPERTY parameter the list comes back empty.
     */
    public static List<String> supportConnections() {
        List<String> types = new ArrayList<String>();

        IComponent stormCfgComp = ComponentsFactoryProvider.getInstance().get("tStormConfiguration", //$NON-NLS-1$
                ComponentCategory.CATEGORY_4_STORM.getName());

        DataNode tmpNode = new DataNode();
        List<? extends IElementParameter> stormParams = stormCfgComp.createElementParameters(tmpNode);

        for (IElementParameter param : stormParams) {
            if ("MR_PROPERTY".equals(param.getName())) { //$NON-NLS-1$
                String repositoryValue = param.calcRepositoryValue();
                String[] typeArray = repositoryValue.split("\\|"); //$NON-NLS-1$
                for (String type : typeArray) {
                    if ("HBASE".equals(type) || "HIVE".equals(type)) { //$NON-NLS-1$ //$NON-NLS-2$
                        type = "DATABASE:" + type; //$NON-NLS-1$
                    }

                    types.add(type);
                }
            }
        }

        return types;
    }

    /**
     * Only Storm process items are read. A non-Storm item, a null item, a missing property or an
     * absent FRAMEWORK key all yield null.
     */
    public static Object getFramework(Item item) {
        if (item != null && item instanceof StormProcessItem) {
            Property property = item.getProperty();

            if (property != null && property.getAdditionalProperties() != null
                    && property.getAdditionalProperties().containsKey(StormJobUtil.FRAMEWORK)) {
                return property.getAdditionalProperties().get(StormJobUtil.FRAMEWORK);
            }
        }
        return null;
    }

    public static IProcess2 getProcessFromItem(Item item, boolean loadScreenshots) {

        // The item must not be null. The exact-class comparison means that subclasses of the
        // implementation and all other item types return null.
        if (StormProcessItemImpl.class == item.getClass()) {
            IProcess2 process = null;
            Object obj = getFramework(item);
            // Only the exact framework value "Spark Streaming" selects the Spark Streaming
            // process, and a null or any other value falls back to a Storm process.
            if ("Spark Streaming".equals(obj)) { //$NON-NLS-1$
                process = new SparkStreamingProcess(item.getProperty());
            } else {
                process = new StormProcess(item.getProperty());
            }
            // The process XML is loaded before the process is returned, and screenshots are loaded
            // only when requested.
            process.loadXmlFile(loadScreenshots);
            return process;
        }

        return null;
    }

}
