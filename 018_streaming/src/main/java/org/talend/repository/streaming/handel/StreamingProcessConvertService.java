/*
 * Converts repository job items between a standard process form and a streaming process form by
 * creating new repository items, and on one path also rewrites cluster settings. Each conversion
 * reads every stored version of the source item and builds one copy per version. All copies share
 * a single newly generated id and the new name. The copies are created in the repository inside a
 * workspace runnable, started synchronously through the workbench progress service. The public
 * entry methods pick or validate the new name, open a rename dialog when the name is rejected, and
 * delegate to the protected helpers. convertToProcessStreaming then runs registered
 * component-migration services and, for some framework pairs, adds an HDFS configuration node.
 */
package org.talend.repository.streaming.handel;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.talend.commons.exception.CommonExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.components.IComponent;
import org.talend.core.model.process.IElement;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.IProcess2;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ItemState;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.Property;
import org.talend.core.model.relationship.RelationshipItemBuilder;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.utils.ConvertJobsUtil;
import org.talend.core.repository.utils.ProcessValidator;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.core.ui.component.ComponentsFactoryProvider;
import org.talend.designer.bigdata.conversion.ConvertProcessComponentMigration;
import org.talend.designer.core.convert.IProcessConvertService;
import org.talend.designer.core.convert.IProcessConvertToAllTypeService;
import org.talend.designer.core.convert.ProcessConverterType;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.ParametersType;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;
import org.talend.designer.core.ui.editor.cmd.CreateNodeContainerCommand;
import org.talend.designer.core.ui.editor.nodecontainer.NodeContainer;
import org.talend.designer.core.ui.editor.nodes.Node;
import org.talend.repository.documentation.ERepositoryActionName;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.spark.editor.SparkProcess;
import org.talend.repository.spark.editor.SparkStreamingProcess;
import org.talend.repository.streaming.i18n.Messages;
import org.talend.repository.streaming.model.StreamingJobFramework;
import org.talend.repository.streaming.stormProperties.StormProcessItem;
import org.talend.repository.streaming.stormProperties.StormPropertiesFactory;
import org.talend.repository.streaming.util.StreamingJobUtil;

/**
 * Implements both converter interfaces. The two boolean fields are instance state shared by every
 * conversion on the same object.
 */
public class StreamingProcessConvertService implements IProcessConvertService, IProcessConvertToAllTypeService {

    /**
     * Reset to false at the start of each conversion runnable and readable through
     * isOriginalItemDeleted(). No shown path sets it to true.
     */
    private boolean isOriginalItemDeleted = false;

    /**
     * Set to true after a runnable has created its whole list of new items. The only assignments
     * shown set it to true, so once true it stays true for later calls on this instance.
     */
    private boolean isNewItemCreated = false;

    /**
     * Used after each repository create to copy the source item's screenshot file to the new item.
     */
    private XmiResourceManager xmiResourceManager = new XmiResourceManager();

    /**
     * Appended to the source label to form the default streaming name, for example "orders"
     * becomes "orders_streaming".
     */
    private static final String SUFFIX_STREAMING = "_streaming"; //$NON-NLS-1$

    /**
     * Appended to the source label to form the default standard-job name, for example "orders"
     * becomes "orders_job".
     */
    private static final String SUFFIX_JOB = "_job"; //$NON-NLS-1$

    /**
     * Base canvas x for the added HDFS configuration node. Attempt k places it at x = 96 + k.
     */
    private static final int HDFS_CONFIGURATION_X = 96;

    /**
     * Base canvas y for the added HDFS configuration node. Attempt k places it at y = 96 + k, so
     * positions move diagonally.
     */
    private static final int HDFS_CONFIGURATION_Y = 96;

    /**
     * Bounds the placement loop to offsets 0 through 9, that is positions (96,96) through
     * (105,105).
     */
    private static final int MAX_ATTEMPT = 10;

    /**
     * Component name looked up in the components factory, using the new Spark process's component
     * type.
     */
    private static final String T_HDFS_CONFIGURATION_COMPONENT_NAME = "tHDFSConfiguration"; //$NON-NLS-1$

    /**
     * Loads the designer process model for an item. convertToProcessStreaming uses it to read
     * parameter values from the converted item.
     */
    @Override
    public IProcess2 getProcessFromItem(Item item, boolean loadScreenshots) {
        return StreamingJobUtil.getProcessFromItem(item, loadScreenshots);
    }

    /**
     * Builds in memory one ProcessItem per stored version of the given item and saves nothing.
     * Precondition: every version's item is a StormProcessItem, or the cast throws
     * ClassCastException. If the version list is null or empty, the result is an empty list.
     */
    protected List<ProcessItem> createProcessItems(Item item, String newName) throws PersistenceException {
        List<ProcessItem> processItems = new ArrayList<ProcessItem>();
        String mrProcessId = item.getProperty().getId();
        List<IRepositoryViewObject> allMRProcessViewObjects = ProxyRepositoryFactory.getInstance().getAllVersion(mrProcessId);
        if (allMRProcessViewObjects != null && allMRProcessViewObjects.size() > 0) {
            // Generated once before the loop so every version copy carries the same id and the
            // copies form versions of one new item. Generating it inside the loop would split them
            // into separate items.
            String newProcessId = EcoreUtil.generateUUID();
            for (IRepositoryViewObject obj : allMRProcessViewObjects) {
                Property mrProp = obj.getProperty();
                ProcessType mrProcessType = ((StormProcessItem) mrProp.getItem()).getProcess();
                ItemState mrItemState = mrProp.getItem().getState();

                // The new property takes the new name as both label and display name. It copies
                // version, status codes, description and purpose from each source version, so
                // version numbers line up one to one.
                Property processProperty = PropertiesFactory.eINSTANCE.createProperty();
                processProperty.setId(newProcessId);
                processProperty.setDisplayName(newName);
                processProperty.setLabel(newName);
                processProperty.setVersion(mrProp.getVersion());
                processProperty.setStatusCode(mrProp.getStatusCode());
                processProperty.setOldStatusCode(mrProp.getOldStatusCode());
                processProperty.setDescription(mrProp.getDescription());
                processProperty.setPurpose(mrProp.getPurpose());

                // Deep EMF copy, so the new item owns its own process tree and edits to it do not
                // touch the source version's objects.
                ProcessType processType = EcoreUtil.copy(mrProcessType);
                ItemState processItemState = PropertiesFactory.eINSTANCE.createItemState();
                // Keeps the source version's folder path, so the new item is created next to the
                // original.
                processItemState.setPath(mrItemState.getPath());

                ProcessItem processItem = PropertiesFactory.eINSTANCE.createProcessItem();
                processItem.setProperty(processProperty);
                processItem.setProcess(processType);
                processItem.setState(processItemState);

                // The property must point back to its item as well as the item to its property.
                // Both links are set before the item is handed to the repository create call.
                processProperty.setItem(processItem);

                processItems.add(processItem);
            }
            return processItems;
        }
        return processItems;
    }

    /**
     * Same as the two-argument form, except that the new items go into the folder of targetNode
     * instead of the source folder.
     */
    protected List<ProcessItem> createProcessItems(Item item, String newName, RepositoryNode targetNode)
            throws PersistenceException {
        List<ProcessItem> processItems = new ArrayList<ProcessItem>();
        String mrProcessId = item.getProperty().getId();
        List<IRepositoryViewObject> allMRProcessViewObjects = ProxyRepositoryFactory.getInstance().getAllVersion(mrProcessId);
        if (allMRProcessViewObjects != null && allMRProcessViewObjects.size() > 0) {
            String newProcessId = EcoreUtil.generateUUID();
            for (IRepositoryViewObject obj : allMRProcessViewObjects) {
                Property mrProp = obj.getProperty();
                ProcessType mrProcessType = ((StormProcessItem) mrProp.getItem()).getProcess();
                ItemState mrItemState = mrProp.getItem().getState();

                Property processProperty = PropertiesFactory.eINSTANCE.createProperty();
                processProperty.setId(newProcessId);
                processProperty.setDisplayName(newName);
                processProperty.setLabel(newName);
                processProperty.setVersion(mrProp.getVersion());
                processProperty.setStatusCode(mrProp.getStatusCode());
                processProperty.setDescription(mrProp.getDescription());
                processProperty.setOldStatusCode(mrProp.getOldStatusCode());
                processProperty.setPurpose(mrProp.getPurpose());

                ProcessType processType = EcoreUtil.copy(mrProcessType);
                ItemState processItemState = PropertiesFactory.eINSTANCE.createItemState();
                // A null repository path on the target node is replaced by the empty string, which
                // places the items at the root of the type's folder.
                String parentPath = targetNode.getRepositoryPath();
                if (parentPath == null) {
                    parentPath = ""; //$NON-NLS-1$
                }
                processItemState.setPath(parentPath);

                ProcessItem processItem = PropertiesFactory.eINSTANCE.createProcessItem();
                processItem.setProperty(processProperty);
                processItem.setProcess(processType);
                processItem.setState(processItemState);

                processProperty.setItem(processItem);

                processItems.add(processItem);
            }
            return processItems;
        }
        return processItems;
    }

    /**
     * Builds in memory one StormProcessItem per stored version of a standard ProcessItem and saves
     * nothing. Precondition: every version's item is a ProcessItem. An empty or null version list
     * gives an empty list.
     */
    protected List<StormProcessItem> createMapReduceProcessItems(Item item, String newName) throws PersistenceException,
            IOException {
        List<StormProcessItem> mrProcessItems = new ArrayList<StormProcessItem>();
        String id = item.getProperty().getId();
        List<IRepositoryViewObject> allProcessViewObjects = ProxyRepositoryFactory.getInstance().getAllVersion(id);
        if (allProcessViewObjects != null && allProcessViewObjects.size() > 0) {
            // One id shared by all version copies, so they become versions of the same new item.
            String mrPropId = EcoreUtil.generateUUID();
            for (IRepositoryViewObject obj : allProcessViewObjects) {
                Property processProperty = obj.getProperty();
                ProcessItem processItem = (ProcessItem) processProperty.getItem();
                ProcessType processType = processItem.getProcess();
                ItemState processItemState = processProperty.getItem().getState();

                Property mrProperty = PropertiesFactory.eINSTANCE.createProperty();
                mrProperty.setId(mrPropId);
                mrProperty.setDisplayName(newName);
                mrProperty.setLabel(newName);
                mrProperty.setVersion(processProperty.getVersion());
                mrProperty.setPurpose(processProperty.getPurpose());
                mrProperty.setStatusCode(processProperty.getStatusCode());
                mrProperty.setDescription(processProperty.getDescription());
                mrProperty.setOldStatusCode(processProperty.getOldStatusCode());
                // Tags each copy with the Spark Streaming framework name by default. The
                // framework-aware convertProcessToMRProcess overwrites this entry with the
                // requested value before the repository create call.
                if (mrProperty.getAdditionalProperties() != null) {
                    mrProperty.getAdditionalProperties().put("FRAMEWORK", StreamingJobFramework.SPARKSTREAMINGFRAMEWORK.getName()); //$NON-NLS-1$
                }
                // Deep copy keeps the new item's process independent of the source version.
                ProcessType mrProcessType = EcoreUtil.copy(processType);
                ItemState mrItemState = PropertiesFactory.eINSTANCE.createItemState();
                // The copy goes into the same folder path as the source version.
                mrItemState.setPath(processItemState.getPath());

                StormProcessItem mrProcessItem = StormPropertiesFactory.eINSTANCE.createStormProcessItem();
                mrProcessItem.setProcess(mrProcessType);
                mrProcessItem.setState(mrItemState);
                mrProcessItem.setProperty(mrProperty);

                mrProperty.setItem(mrProcessItem);

                mrProcessItems.add(mrProcessItem);
            }
            return mrProcessItems;
        }
        return mrProcessItems;
    }

    /**
     * Target-folder form of createMapReduceProcessItems. It differs only in taking the path from
     * targetNode, with null replaced by the empty string.
     */
    protected List<StormProcessItem> createMapReduceProcessItems(Item item, String newName, RepositoryNode targetNode)
            throws PersistenceException, IOException {
        List<StormProcessItem> mrProcessItems = new ArrayList<StormProcessItem>();
        String id = item.getProperty().getId();
        List<IRepositoryViewObject> allProcessViewObjects = ProxyRepositoryFactory.getInstance().getAllVersion(id);
        if (allProcessViewObjects != null && allProcessViewObjects.size() > 0) {
            String mrPropId = EcoreUtil.generateUUID();
            for (IRepositoryViewObject obj : allProcessViewObjects) {
                Property processProperty = obj.getProperty();
                ProcessItem processItem = (ProcessItem) processProperty.getItem();
                ProcessType processType = processItem.getProcess();

                Property mrProperty = PropertiesFactory.eINSTANCE.createProperty();
                mrProperty.setId(mrPropId);
                mrProperty.setDisplayName(newName);
                mrProperty.setLabel(newName);
                mrProperty.setVersion(processProperty.getVersion());
                mrProperty.setPurpose(processProperty.getPurpose());
                mrProperty.setStatusCode(processProperty.getStatusCode());
                mrProperty.setDescription(processProperty.getDescription());
                mrProperty.setOldStatusCode(processProperty.getOldStatusCode());
                if (mrProperty.getAdditionalProperties() != null) {
                    mrProperty.getAdditionalProperties().put("FRAMEWORK", StreamingJobFramework.SPARKSTREAMINGFRAMEWORK.getName()); //$NON-NLS-1$
                }
                ProcessType mrProcessType = EcoreUtil.copy(processType);
                ItemState mrItemState = PropertiesFactory.eINSTANCE.createItemState();
                // A null path places the new items at the root folder.
                String parentPath = targetNode.getRepositoryPath();
                if (parentPath == null) {
                    parentPath = ""; //$NON-NLS-1$
                }
                mrItemState.setPath(parentPath);

                StormProcessItem mrProcessItem = StormPropertiesFactory.eINSTANCE.createStormProcessItem();
                mrProcessItem.setProcess(mrProcessType);
                mrProcessItem.setState(mrItemState);
                mrProcessItem.setProperty(mrProperty);

                mrProperty.setItem(mrProcessItem);

                mrProcessItems.add(mrProcessItem);
            }
            return mrProcessItems;
        }
        return mrProcessItems;
    }

    /**
     * For each map entry, copies a parameter between elements, with the key naming the source
     * parameter and the value naming the target one. For example, entry MR_VERSION to DB_VERSION
     * copies fromEle's MR_VERSION into toEle's DB_VERSION. With reverseTheMap the roles swap, and
     * the stored-item override step is skipped.
     */
    private void copyParamVal(final ProcessItem processItem, IElement fromEle, IElement toEle, Map<String, String> params,
            boolean reverseTheMap) {
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!reverseTheMap) {
                copyParamVal(fromEle, toEle, e.getKey(), e.getValue());
                // Runs after the element copy, so a non-empty value stored under the same name in
                // processItem's serialized parameters replaces what was just copied.
                changeHDFSConfiguration(processItem, toEle, e.getKey(), e.getValue());
            } else {
                copyParamVal(fromEle, toEle, e.getValue(), e.getKey());
            }
        }
    }

    /**
     * Sets toParam on toEle from fromParam on fromEle. Nothing happens if either parameter is
     * missing or the value's text is blank. String.valueOf turns a null value into the text
     * "null", which is not blank, so a null value still passes the check.
     */
    private void copyParamVal(IElement fromEle, IElement toEle, String fromParam, String toParam) {
        IElementParameter fromParameter = fromEle.getElementParameter(fromParam);
        IElementParameter toParameter = toEle.getElementParameter(toParam);
        if (fromParameter != null && toParameter != null && StringUtils.isNotBlank(String.valueOf(fromParameter.getValue()))) {
            toParameter.setValue(fromParameter.getValue());
        }
    }

    /**
     * Creates the converted copies of every version through createMapReduceProcessItems inside a
     * workspace runnable. For each copy it creates the item in the repository, copies the
     * screenshot and updates the relationship index. Persistence, IO and core exceptions go to
     * CommonExceptionHandler instead of propagating. It always returns null, so callers learn
     * about success only through isNewItemCreated().
     */
    protected Item convertProcessToMRProcess(final Item item, IRepositoryViewObject repViewObject, final String newName) {
        IWorkspaceRunnable runnable = new IWorkspaceRunnable() {

            @Override
            public void run(IProgressMonitor monitor) throws CoreException {
                try {
                    List<StormProcessItem> mrProcessItems = createMapReduceProcessItems(item, newName);
                    // Reset before any work so the flag reflects this run.
                    isOriginalItemDeleted = false;
                    if (mrProcessItems != null && mrProcessItems.size() > 0) {
                        for (StormProcessItem mrProcessItem : mrProcessItems) {
                            // Each version copy is created at the folder path stored in its item
                            // state.
                            ProxyRepositoryFactory.getInstance().create(mrProcessItem,
                                    new Path(mrProcessItem.getState().getPath()));
                            xmiResourceManager.copyScreenshotFile(item, mrProcessItem);
                            // Registers the new item in the relationship index so its references
                            // are tracked like those of the source.
                            RelationshipItemBuilder.getInstance().addOrUpdateItem(mrProcessItem);
                        }
                        // Reached only after every create has succeeded. If a create throws
                        // partway through the loop, the exception is caught and the flag stays
                        // unchanged even though earlier versions were already created.
                        isNewItemCreated = true;
                    }
                } catch (PersistenceException e1) {
                    CommonExceptionHandler.process(e1);
                } catch (IOException e) {
                    CommonExceptionHandler.process(e);
                }
            }

        };

        IRunnableWithProgress iRunnableWithProgress = new IRunnableWithProgress() {

            @Override
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                IWorkspace workspace = ResourcesPlugin.getWorkspace();
                // The workspace root is the scheduling rule, so the whole workspace is locked
                // during the batch. AVOID_UPDATE defers resource-change notifications until the
                // runnable ends.
                ISchedulingRule sche = workspace.getRoot();
                try {
                    workspace.run(runnable, sche, IWorkspace.AVOID_UPDATE, monitor);
                } catch (CoreException e) {
                    CommonExceptionHandler.process(e);
                }
            }

        };
        try {
            // fork=false runs the work on the calling UI thread and blocks until it finishes.
            // cancelable=false hides the cancel button. This is why the runnable's results are
            // ready right after this call.
            PlatformUI.getWorkbench().getProgressService().run(false, false, iRunnableWithProgress);
        } catch (InvocationTargetException e) {
            CommonExceptionHandler.process(e);
        } catch (InterruptedException e) {
            CommonExceptionHandler.process(e);
        }

        return null;
    }

    /**
     * Framework-aware form of convertProcessToMRProcess. It also writes the requested framework
     * into each copy, fires a SAVE property change, and returns the first created copy, or null if
     * none was created.
     */
    protected Item convertProcessToMRProcess(final Item item, IRepositoryViewObject repViewObject, final String newName,
            final String frameworkValue) {
        // Final so the anonymous runnable can fill it. Because the progress service runs
        // synchronously, the list is complete when it is read afterwards.
        final List<StormProcessItem> newItems = new ArrayList<StormProcessItem>();
        IWorkspaceRunnable runnable = new IWorkspaceRunnable() {

            @Override
            public void run(IProgressMonitor monitor) throws CoreException {
                try {
                    List<StormProcessItem> mrProcessItems = createMapReduceProcessItems(item, newName);
                    isOriginalItemDeleted = false;
                    if (mrProcessItems != null && mrProcessItems.size() > 0) {
                        for (StormProcessItem mrProcessItem : mrProcessItems) {
                            if (mrProcessItem.getProperty() != null
                                    && mrProcessItem.getProperty().getAdditionalProperties() != null) {
                                // If getDisplayName gives null for frameworkValue, the stored
                                // value becomes getName(frameworkValue). Otherwise frameworkValue
                                // is stored as given.
                                String realFramework = frameworkValue;
                                String displayName = StreamingJobFramework.getDisplayName(frameworkValue);
                                if (displayName == null) {
                                    realFramework = StreamingJobFramework.getName(frameworkValue);
                                }
                                mrProcessItem.getProperty().getAdditionalProperties().put("FRAMEWORK", realFramework); //$NON-NLS-1$
                            }
                            ProxyRepositoryFactory.getInstance().create(mrProcessItem,
                                    new Path(mrProcessItem.getState().getPath()));
                            xmiResourceManager.copyScreenshotFile(item, mrProcessItem);
                            // Notifies repository listeners with the SAVE action name for each new
                            // copy.
                            ProxyRepositoryFactory.getInstance()
                                    .fireRepositoryPropertyChange(ERepositoryActionName.SAVE.getName(), false, mrProcessItem);
                            RelationshipItemBuilder.getInstance().addOrUpdateItem(mrProcessItem);
                            newItems.add(mrProcessItem);
                        }
                        isNewItemCreated = true;
                    }
                } catch (PersistenceException e1) {
                    CommonExceptionHandler.process(e1);
                } catch (IOException e) {
                    CommonExceptionHandler.process(e);
                }
            }

        };

        IRunnableWithProgress iRunnableWithProgress = new IRunnableWithProgress() {

            @Override
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                IWorkspace workspace = ResourcesPlugin.getWorkspace();
                ISchedulingRule sche = workspace.getRoot();
                try {
                    workspace.run(runnable, sche, IWorkspace.AVOID_UPDATE, monitor);
                } catch (CoreException e) {
                    CommonExceptionHandler.process(e);
                }
            }

        };
        try {
            PlatformUI.getWorkbench().getProgressService().run(false, false, iRunnableWithProgress);
        } catch (InvocationTargetException e) {
            CommonExceptionHandler.process(e);
        } catch (InterruptedException e) {
            CommonExceptionHandler.process(e);
        }

        // The first element corresponds to the first version returned by getAllVersion.
        if (newItems.size() > 0) {
            return newItems.get(0);
        }
        return null;
    }

    /**
     * Target-folder form of convertProcessToMRProcess. It places the copies under targetNode and,
     * like the two-argument form, always returns null.
     */
    protected Item convertProcessToMRProcess(final Item item, IRepositoryViewObject repViewObject, final String newName,
            final RepositoryNode targetNode) {
        IWorkspaceRunnable runnable = new IWorkspaceRunnable() {

            @Override
            public void run(IProgressMonitor monitor) throws CoreException {
                try {
                    List<StormProcessItem> mrProcessItems = createMapReduceProcessItems(item, newName, targetNode);
                    isOriginalItemDeleted = false;
                    if (mrProcessItems != null && mrProcessItems.size() > 0) {
                        for (StormProcessItem mrProcessItem : mrProcessItems) {
                            ProxyRepositoryFactory.getInstance().create(mrProcessItem,
                                    new Path(mrProcessItem.getState().getPath()));
                            xmiResourceManager.copyScreenshotFile(item, mrProcessItem);
                            RelationshipItemBuilder.getInstance().addOrUpdateItem(mrProcessItem);
                        }
                        isNewItemCreated = true;
                    }
                } catch (PersistenceException e1) {
                    CommonExceptionHandler.process(e1);
                } catch (IOException e) {
                    CommonExceptionHandler.process(e);
                }
            }

        };

        IRunnableWithProgress iRunnableWithProgress = new IRunnableWithProgress() {

            @Override
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                IWorkspace workspace = ResourcesPlugin.getWorkspace();
                ISchedulingRule sche = workspace.getRoot();
                try {
                    workspace.run(runnable, sche, IWorkspace.AVOID_UPDATE, monitor);
                } catch (CoreException e) {
                    CommonExceptionHandler.process(e);
                }
            }

        };
        try {
            PlatformUI.getWorkbench().getProgressService().run(false, false, iRunnableWithProgress);
        } catch (InvocationTargetException e) {
            CommonExceptionHandler.process(e);
        } catch (InterruptedException e) {
            CommonExceptionHandler.process(e);
        }

        return null;
    }

    /**
     * Reverse conversion: creates standard ProcessItem copies of every version through
     * createProcessItems, fires SAVE for each and returns the first copy. It returns null if
     * nothing was created, for example when an exception was caught before the list was filled.
     */
    protected Item convertMRProcessToProcess(final Item item, IRepositoryViewObject repViewObject, final String newName) {
        final List<ProcessItem> newItems = new ArrayList<ProcessItem>();
        IWorkspaceRunnable runnable = new IWorkspaceRunnable() {

            @Override
            public void run(IProgressMonitor monitor) throws CoreException {
                try {
                    List<ProcessItem> processItems = createProcessItems(item, newName);
                    isOriginalItemDeleted = false;
                    if (processItems != null && processItems.size() > 0) {
                        for (ProcessItem processItem : processItems) {
                            ProxyRepositoryFactory.getInstance().create(processItem,
                                    new Path(processItem.getState().getPath()));
                            xmiResourceManager.copyScreenshotFile(item, processItem);
                            ProxyRepositoryFactory.getInstance()
                                    .fireRepositoryPropertyChange(ERepositoryActionName.SAVE.getName(), false, processItem);
                            RelationshipItemBuilder.getInstance().addOrUpdateItem(processItem);
                            newItems.add(processItem);
                        }
                        isNewItemCreated = true;
                    }
                } catch (PersistenceException e1) {
                    CommonExceptionHandler.process(e1);
                } catch (IOException e) {
                    CommonExceptionHandler.process(e);
                }
            }

        };

        IRunnableWithProgress iRunnableWithProgress = new IRunnableWithProgress() {

            @Override
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                IWorkspace workspace = ResourcesPlugin.getWorkspace();
                ISchedulingRule sche = workspace.getRoot();
                try {
                    workspace.run(runnable, sche, IWorkspace.AVOID_UPDATE, monitor);
                } catch (CoreException e) {
                    CommonExceptionHandler.process(e);
                }
            }

        };
        try {
            PlatformUI.getWorkbench().getProgressService().run(false, false, iRunnableWithProgress);
        } catch (InvocationTargetException e) {
            CommonExceptionHandler.process(e);
        } catch (InterruptedException e) {
            CommonExceptionHandler.process(e);
        }

        if (newItems.size() > 0) {
            return newItems.get(0);
        }
        return null;
    }

    /**
     * Target-folder reverse conversion. It places the copies under targetNode, fires no SAVE event
     * and always returns null.
     */
    protected Item convertMRProcessToProcess(final Item item, IRepositoryViewObject repViewObject, final String newName,
            final RepositoryNode targetNode) {
        IWorkspaceRunnable runnable = new IWorkspaceRunnable() {

            @Override
            public void run(IProgressMonitor monitor) throws CoreException {
                try {
                    List<ProcessItem> processItems = createProcessItems(item, newName, targetNode);
                    isOriginalItemDeleted = false;
                    if (processItems != null && processItems.size() > 0) {
                        for (ProcessItem processItem : processItems) {
                            ProxyRepositoryFactory.getInstance().create(processItem,
                                    new Path(processItem.getState().getPath()));
                            xmiResourceManager.copyScreenshotFile(item, processItem);
                            RelationshipItemBuilder.getInstance().addOrUpdateItem(processItem);
                        }
                        isNewItemCreated = true;
                    }
                } catch (PersistenceException e1) {
                    CommonExceptionHandler.process(e1);
                } catch (IOException e) {
                    CommonExceptionHandler.process(e);
                }
            }

        };

        IRunnableWithProgress iRunnableWithProgress = new IRunnableWithProgress() {

            @Override
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                IWorkspace workspace = ResourcesPlugin.getWorkspace();
                ISchedulingRule sche = workspace.getRoot();
                try {
                    workspace.run(runnable, sche, IWorkspace.AVOID_UPDATE, monitor);
                } catch (CoreException e) {
                    CommonExceptionHandler.process(e);
                }
            }

        };
        try {
            PlatformUI.getWorkbench().getProgressService().run(false, false, iRunnableWithProgress);
        } catch (InvocationTargetException e) {
            CommonExceptionHandler.process(e);
        } catch (InterruptedException e) {
            CommonExceptionHandler.process(e);
        }

        return null;
    }

    /**
     * Reports the flag kept by the conversion runnables. It is false after any run.
     */
    public boolean isOriginalItemDeleted() {
        return isOriginalItemDeleted;
    }

    /**
     * True once any conversion on this instance has finished creating its items.
     */
    public boolean isNewItemCreated() {
        return isNewItemCreated;
    }

    /**
     * Default name is the label plus "_job", for example "orders_job". If the validator accepts
     * it, conversion runs at once. Otherwise the rename dialog opens pre-filled with that name,
     * and a cancel returns null. The return value is whatever convertMRProcessToProcess returns.
     */
    @Override
    public Item convertToProcess(Item item, IRepositoryViewObject repViewObject) {
        Item newJobItem = null;
        Property prop = item.getProperty();
        String newJobProcessName = prop.getLabel() + SUFFIX_JOB;
        try {
            boolean isValited = ProcessValidator.getInstance().isValidated(prop, newJobProcessName);
            if (isValited) {
                newJobItem = convertMRProcessToProcess(item, repViewObject, newJobProcessName);
            } else {
                newJobProcessName = popupDialogToRename(newJobProcessName, prop,
                        Messages.getString("StreamingProcessConvertService.inputDialog.msg.standardJob")); //$NON-NLS-1$
                if (newJobProcessName != null) {
                    newJobItem = convertMRProcessToProcess(item, repViewObject, newJobProcessName);
                }
            }
        } catch (PersistenceException e) {
            // A validation failure is logged at WARN level and the method returns null.
            CommonExceptionHandler.process(e, Level.WARN);
        }

        return newJobItem;
    }

    /**
     * Default name is the label plus "_streaming". The flow is the same as convertToProcess, but
     * it goes through convertProcessToMRProcess, which returns null, so this method returns null
     * on every path.
     */
    @Override
    public Item convertFromProcess(Item item, IRepositoryViewObject repViewObject) {
        Item newMapReduceItem = null;
        Property prop = item.getProperty();
        String newMapReduceProcessName = prop.getLabel() + SUFFIX_STREAMING;

        try {
            boolean isValited = ProcessValidator.getInstance().isValidated(prop, newMapReduceProcessName);
            if (isValited) {
                newMapReduceItem = convertProcessToMRProcess(item, repViewObject, newMapReduceProcessName);
            } else {
                newMapReduceProcessName = popupDialogToRename(newMapReduceProcessName, prop,
                        Messages.getString("StreamingProcessConvertService.inputDialog.msg.stormJob")); //$NON-NLS-1$
                if (newMapReduceProcessName != null) {
                    newMapReduceItem = convertProcessToMRProcess(item, repViewObject, newMapReduceProcessName);
                }
            }
        } catch (PersistenceException e) {
            CommonExceptionHandler.process(e, Level.WARN);
        }

        return newMapReduceItem;
    }

    /**
     * Opens a modal InputDialog with no parent shell, pre-filled with defaultName. It returns the
     * entered text on OK and null on cancel. JFace keeps OK disabled while the validator returns a
     * non-null message.
     */
    private String popupDialogToRename(String defaultName, Property prop, String jobType) {
        InputDialog inputDialog = new InputDialog(null, Messages.getString("StreamingProcessConvertService.inputDialog.title"), //$NON-NLS-1$
                Messages.getString("StreamingProcessConvertService.inputDialog.dialogMsg", jobType), defaultName, //$NON-NLS-1$
                new ProcessNameValidator(prop));
        if (inputDialog.open() == Window.OK) {
            return inputDialog.getValue();
        }
        return null;
    }

    /**
     * Dialog validator that checks a candidate name against the same ProcessValidator rule the
     * entry methods use, for the given source property.
     */
    class ProcessNameValidator implements IInputValidator {

        Property prop;

        public ProcessNameValidator(Property prop) {
            this.prop = prop;
        }

        /**
         * Returns null to accept a name and a message to reject it. Only the exact empty string
         * gets the empty message, so whitespace-only text is passed on to ProcessValidator. A
         * PersistenceException gives the invalid message. Any other rejected name gets the
         * already-existing message.
         */
        @Override
        public String isValid(String newText) {
            if ("".equals(newText)) { //$NON-NLS-1$
                return Messages.getString("StreamingProcessConvertService.inputDialog.errorMsg.empty"); //$NON-NLS-1$
            }
            boolean isValited;
            try {
                isValited = ProcessValidator.getInstance().isValidated(prop, newText);
                if (isValited) {
                    return null;
                }
            } catch (PersistenceException e) {
                return Messages.getString("StreamingProcessConvertService.inputDialog.errorMsg.invalid"); //$NON-NLS-1$
            }
            return Messages.getString("StreamingProcessConvertService.inputDialog.errorMsg.isExisting"); //$NON-NLS-1$
        }

    }

    /**
     * Identifies this service to callers that pick a converter by type.
     */
    @Override
    public ProcessConverterType getConverterType() {
        return ProcessConverterType.CONVERTER_FOR_STORM;
    }

    /**
     * Target-folder form of convertFromProcess, using the "_streaming" default name. The dialog
     * text uses the big-data streaming message key. It returns null because the delegate does.
     */
    @Override
    public Item convertFromProcess(Item item, IRepositoryViewObject repViewObject, RepositoryNode targetNode) {
        Item newMapReduceItem = null;
        Property prop = item.getProperty();
        String newMapReduceProcessName = prop.getLabel() + SUFFIX_STREAMING;

        try {
            boolean isValited = ProcessValidator.getInstance().isValidated(prop, newMapReduceProcessName);
            if (isValited) {
                newMapReduceItem = convertProcessToMRProcess(item, repViewObject, newMapReduceProcessName, targetNode);
            } else {
                newMapReduceProcessName = popupDialogToRename(newMapReduceProcessName, prop,
                        Messages.getString("StreamingProcessConvertService.inputDialog.msg.BigDataStreamingJob")); //$NON-NLS-1$
                if (newMapReduceProcessName != null) {
                    newMapReduceItem = convertProcessToMRProcess(item, repViewObject, newMapReduceProcessName, targetNode);
                }
            }
        } catch (PersistenceException e) {
            CommonExceptionHandler.process(e, Level.WARN);
        }

        return newMapReduceItem;
    }

    /**
     * Target-folder form of convertToProcess, using the "_job" default name. It returns null
     * because the target-folder delegate returns null.
     */
    @Override
    public Item convertToProcess(Item item, IRepositoryViewObject repViewObject, RepositoryNode targetNode) {
        Item newJobItem = null;
        Property prop = item.getProperty();
        String newJobProcessName = prop.getLabel() + SUFFIX_JOB;
        try {
            boolean isValited = ProcessValidator.getInstance().isValidated(prop, newJobProcessName);
            if (isValited) {
                newJobItem = convertMRProcessToProcess(item, repViewObject, newJobProcessName, targetNode);
            } else {
                newJobProcessName = popupDialogToRename(newJobProcessName, prop,
                        Messages.getString("StreamingProcessConvertService.inputDialog.msg.standardJob")); //$NON-NLS-1$
                if (newJobProcessName != null) {
                    newJobItem = convertMRProcessToProcess(item, repViewObject, newJobProcessName, targetNode);
                }
            }
        } catch (PersistenceException e) {
            CommonExceptionHandler.process(e, Level.WARN);
        }

        return newJobItem;
    }

    /**
     * Uses the caller's name as is, with no suffix added, and ignores jobTypeValue. It converts
     * into the source folder and returns the first created copy or null.
     */
    @Override
    public Item convertToProcess(Item item, IRepositoryViewObject repViewObject, String newJobName, String jobTypeValue) {
        Item newJobItem = null;
        Property prop = item.getProperty();
        try {
            boolean isValited = ProcessValidator.getInstance().isValidated(prop, newJobName);
            if (isValited) {
                newJobItem = convertMRProcessToProcess(item, repViewObject, newJobName);
            } else {
                newJobName = popupDialogToRename(newJobName, prop,
                        Messages.getString("StreamingProcessConvertService.inputDialog.msg.standardJob")); //$NON-NLS-1$
                if (newJobName != null) {
                    newJobItem = convertMRProcessToProcess(item, repViewObject, newJobName);
                }
            }
        } catch (PersistenceException e) {
            CommonExceptionHandler.process(e, Level.WARN);
        }

        return newJobItem;
    }

    /**
     * When the job type changes, makes a converted copy with the requested framework. The copy can
     * be null if nothing was created. If the type does not change, the source item itself is
     * worked on. It then runs every registered component-migration service. For a Storm or
     * MapReduce source moving to Spark or Spark Streaming, it builds a Spark process with an HDFS
     * configuration node and saves it. Finally it records frameworkValue on the view object.
     */
    @Override
    public Item convertToProcessStreaming(Item item, IRepositoryViewObject repViewObject, String newJobName, String jobTypeValue,
            String frameworkValue) {
        // Defaults to the source item, so the later steps modify the original when no copy is
        // made.
        Item newMapReduceItem = item;
        String sourceJobType = ConvertJobsUtil.getJobTypeFromFramework(item);
        // Read before the framework entry is overwritten at the end of this method, so the
        // migration services and the framework-pair check still see the source framework.
        String sourceJobFramework = repViewObject != null
                ? (String) repViewObject.getProperty().getAdditionalProperties().get("FRAMEWORK") //$NON-NLS-1$
                : null;
        // A copy is made only when both repViewObject and jobTypeValue are non-null and
        // jobTypeValue differs from the item's current job type.
        if (repViewObject != null && jobTypeValue != null && !jobTypeValue.equals(sourceJobType)) {
            Property prop = item.getProperty();

            try {
                boolean isValited = ProcessValidator.getInstance().isValidated(prop, newJobName);
                if (isValited) {
                    // Returns the first created copy, or null if creation failed, and that null
                    // then becomes the item passed to later steps.
                    newMapReduceItem = convertProcessToMRProcess(item, repViewObject, newJobName, frameworkValue);
                } else {
                    String jobName = popupDialogToRename(newJobName, prop,
                            Messages.getString("StreamingProcessConvertService.inputDialog.msg.stormJob")); //$NON-NLS-1$
                    if (jobName != null) {
                        // The renamed copy also gets the requested framework value.
                        newMapReduceItem = convertProcessToMRProcess(item, repViewObject, jobName, frameworkValue);
                    }
                }
            } catch (PersistenceException e) {
                CommonExceptionHandler.process(e, Level.WARN);
            }
        }

        // migrate component
        BundleContext bc = FrameworkUtil.getBundle(this.getClass()).getBundleContext();
        // Stays empty if the service lookup throws, and the migration loop is then skipped.
        Collection<ServiceReference<ConvertProcessComponentMigration>> nodeConversions = Collections.emptyList();
        try {
            // A null filter returns every service registered under the
            // ConvertProcessComponentMigration class.
            nodeConversions = bc.getServiceReferences(ConvertProcessComponentMigration.class, null);
        } catch (InvalidSyntaxException ex) {
            CommonExceptionHandler.process(ex);
        }
        // Each registered service receives the source and target frameworks plus the original and
        // resulting items, in the order the registry returned them.
        for (ServiceReference<ConvertProcessComponentMigration> sr : nodeConversions) {
            ConvertProcessComponentMigration np = bc.getService(sr);
            np.migrateComponent(sourceJobFramework, frameworkValue, item, newMapReduceItem);
        }

        // Keys are parameter names read from the loaded source process. Values are the names
        // written on the new Spark process. Most names are identical, but MR_VERSION becomes
        // SPARK_VERSION.
        Map<String, String> mrToSpark = new HashMap<String, String>();
        mrToSpark.put("DISTRIBUTION", "DISTRIBUTION"); //$NON-NLS-1$ //$NON-NLS-2$
        mrToSpark.put("MR_VERSION", "SPARK_VERSION"); //$NON-NLS-1$ //$NON-NLS-2$
        mrToSpark.put("RESOURCE_MANAGER", "RESOURCE_MANAGER"); //$NON-NLS-1$ //$NON-NLS-2$
        mrToSpark.put("SET_SCHEDULER_ADDRESS", "SET_SCHEDULER_ADDRESS"); //$NON-NLS-1$ //$NON-NLS-2$
        mrToSpark.put("RESOURCEMANAGER_SCHEDULER_ADDRESS", "RESOURCEMANAGER_SCHEDULER_ADDRESS"); //$NON-NLS-1$ //$NON-NLS-2$
        mrToSpark.put("SET_JOBHISTORY_ADDRESS", "SET_JOBHISTORY_ADDRESS"); //$NON-NLS-1$ //$NON-NLS-2$
        mrToSpark.put("JOBHISTORY_ADDRESS", "JOBHISTORY_ADDRESS"); //$NON-NLS-1$ //$NON-NLS-2$
        mrToSpark.put("SET_STAGING_DIRECTORY", "SET_STAGING_DIRECTORY"); //$NON-NLS-1$ //$NON-NLS-2$
        mrToSpark.put("USE_KRB", "USE_KRB"); //$NON-NLS-1$ //$NON-NLS-2$
        mrToSpark.put("RESOURCEMANAGER_PRINCIPAL", "RESOURCEMANAGER_PRINCIPAL"); //$NON-NLS-1$ //$NON-NLS-2$
        mrToSpark.put("JOBHISTORY_PRINCIPAL", "JOBHISTORY_PRINCIPAL"); //$NON-NLS-1$ //$NON-NLS-2$
        mrToSpark.put("USE_KEYTAB", "USE_KEYTAB"); //$NON-NLS-1$ //$NON-NLS-2$
        mrToSpark.put("PRINCIPAL", "PRINCIPAL"); //$NON-NLS-1$ //$NON-NLS-2$
        mrToSpark.put("KEYTAB_PATH", "KEYTAB_PATH"); //$NON-NLS-1$ //$NON-NLS-2$
        mrToSpark.put("USERNAME", "USERNAME"); //$NON-NLS-1$ //$NON-NLS-2$

        // hdfs configuration
        Map<String, String> mrToHdfs = new HashMap<String, String>();
        // Same scheme for the HDFS configuration node. For example, NAMENODE becomes
        // FS_DEFAULT_NAME and MR_VERSION becomes DB_VERSION.
        mrToHdfs.put("DISTRIBUTION", "DISTRIBUTION"); //$NON-NLS-1$ //$NON-NLS-2$
        mrToHdfs.put("HADOOP_CUSTOM_JARS", "HADOOP_CUSTOM_JARS"); //$NON-NLS-1$ //$NON-NLS-2$
        mrToHdfs.put("MR_VERSION", "DB_VERSION"); //$NON-NLS-1$ //$NON-NLS-2$
        mrToHdfs.put("NAMENODE", "FS_DEFAULT_NAME"); //$NON-NLS-1$ //$NON-NLS-2$
        mrToHdfs.put("USE_KRB", "USE_KRB"); //$NON-NLS-1$ //$NON-NLS-2$
        mrToHdfs.put("NAMENODE_PRINCIPAL", "NAMENODE_PRINCIPAL"); //$NON-NLS-1$ //$NON-NLS-2$
        mrToHdfs.put("USE_KEYTAB", "USE_KEYTAB"); //$NON-NLS-1$ //$NON-NLS-2$
        mrToHdfs.put("PRINCIPAL", "PRINCIPAL"); //$NON-NLS-1$ //$NON-NLS-2$
        mrToHdfs.put("KEYTAB_PATH", "KEYTAB_PATH"); //$NON-NLS-1$ //$NON-NLS-2$
        mrToHdfs.put("USERNAME", "USERNAME"); //$NON-NLS-1$ //$NON-NLS-2$
        mrToHdfs.put("GROUP", "GROUP"); //$NON-NLS-1$ //$NON-NLS-2$
        mrToHdfs.put("USE_DATANODE_HOSTNAME", "USE_DATANODE_HOSTNAME"); //$NON-NLS-1$ //$NON-NLS-2$
        mrToHdfs.put("TEMP_FOLDER", "TEMP_FOLDER"); //$NON-NLS-1$ //$NON-NLS-2$
        mrToHdfs.put("HADOOP_ADVANCED_PROPERTIES", "HADOOP_ADVANCED_PROPERTIES"); //$NON-NLS-1$ //$NON-NLS-2$

        // Only these exact framework strings trigger the rebuild. Any other pair leaves the item
        // as the migration services left it.
        if (("Storm".equals(sourceJobFramework) || "MapReduce".equals(sourceJobFramework)) //$NON-NLS-1$ //$NON-NLS-2$
            && ("Spark".equals(frameworkValue) || "Spark Streaming".equals(frameworkValue))) { //$NON-NLS-1$ //$NON-NLS-2$

            // The item must be a ProcessItem here, whether it is the new copy or the source item.
            ProcessItem processItem = (ProcessItem) newMapReduceItem;

            // A SparkProcess is built by default and replaced by a SparkStreamingProcess when the
            // target is Spark Streaming. The later casts to SparkProcess rely on the streaming
            // class being one.
            org.talend.designer.core.ui.editor.process.Process process = new SparkProcess(processItem.getProperty());

            if ("Spark Streaming".equals(frameworkValue)) { //$NON-NLS-1$
                process = new SparkStreamingProcess(processItem.getProperty());
            }

            // The component is looked up in the component set of the chosen Spark process type.
            IComponent component = ComponentsFactoryProvider.getInstance().get(T_HDFS_CONFIGURATION_COMPONENT_NAME,
                    ((SparkProcess) process).getComponentsType());
            // The node is created for the new process but stays off the canvas until the container
            // command below runs.
            Node node = new Node(component, process);

            // for hdfs configuration component
            IProcess2 mrProcess = getProcessFromItem(processItem, false);
            // The process is loaded from the same item. If it has MR_PROPERTY, its repository
            // value becomes the node's PROPERTY value.
            IElementParameter propertyParameter = mrProcess.getElementParameter("MR_PROPERTY"); //$NON-NLS-1$
            if (propertyParameter != null) {
                node.getElementParameter("PROPERTY").setRepositoryValue(propertyParameter.calcRepositoryValue()); //$NON-NLS-1$
            }
            // for hdfs configuration parameters
            copyParamVal(processItem, mrProcess, node, mrToHdfs, false);

            ((SparkProcess) process).loadXmlFile(false);

            // Applied after loadXmlFile, so these values sit on top of what was loaded from the
            // item. SPARK_MODE is then fixed to YARN_CLUSTER whatever the source held.
            copyParamVal(processItem, mrProcess, process, mrToSpark, false);
            ((SparkProcess) process).getElementParameter("SPARK_MODE").setValue("YARN_CLUSTER"); //$NON-NLS-1$ //$NON-NLS-2$

            // add spark.hadoop. prefix for custom properties
            List<Map<String, String>> advancedParameters = (List<Map<String, String>>) mrProcess
                    .getElementParameter("HADOOP_ADVANCED_PROPERTIES").getValue(); //$NON-NLS-1$
            // Each source row keeps only PROPERTY and VALUE. PROPERTY is wrapped as an expression
            // with a prefix, so "\"a.b\"" becomes "\"spark.hadoop.\" + \"a.b\"". VALUE is copied
            // unchanged.
            List<Map<String, String>> newAdvancedParameters = new ArrayList<Map<String, String>>();
            for (Map<String, String> map : advancedParameters) {
                Map<String, String> newMap = new HashMap<String, String>();
                newMap.put("PROPERTY", "\"spark.hadoop.\" + " + map.get("PROPERTY")); //$NON-NLS-1$ //$NON-NLS-2$
                newMap.put("VALUE", map.get("VALUE")); //$NON-NLS-1$ //$NON-NLS-2$
                newAdvancedParameters.add(newMap);
            }
            ((SparkProcess) process).getElementParameter("SPARK_ADVANCED_PROPERTIES").setValue(newAdvancedParameters); //$NON-NLS-1$
            // The node goes onto the canvas through a container command, so the node is placed
            // only when the command can execute.
            NodeContainer nc = new NodeContainer(node);
            int attemptCount = 0;
            // Attempt k tries position (96+k, 96+k). For example, if (96,96) is rejected, the next
            // try is (97,97), and so on up to (105,105).
            while (attemptCount < MAX_ATTEMPT) {
                CreateNodeContainerCommand cncc = new CreateNodeContainerCommand(process, nc,
                        new Point(HDFS_CONFIGURATION_X + attemptCount, HDFS_CONFIGURATION_Y + attemptCount));
                // On success the process is serialized back into the item and saved. If all ten
                // attempts fail, the node is not added and none of the parameter changes are
                // saved.
                if (cncc.canExecute()) {
                    // Setting the counter to the limit ends the loop after this successful pass.
                    attemptCount = MAX_ATTEMPT;
                    cncc.execute();
                    try {
                        // saveXmlFile returns the serialized process, which replaces the item's
                        // process before the repository save.
                        processItem.setProcess(((SparkProcess) process).saveXmlFile(true));
                    } catch (IOException e) {
                        CommonExceptionHandler.process(e);
                    }
                    ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
                    try {
                        factory.save(newMapReduceItem, false);
                    } catch (PersistenceException e) {
                        CommonExceptionHandler.process(e);
                    }
                } else {
                    attemptCount++;
                }
            }
        }

        // Written last, on the view object that was passed in. The steps above therefore used the
        // old framework value read at the start.
        if (repViewObject != null) {
            repViewObject.getProperty().getAdditionalProperties().put("FRAMEWORK", frameworkValue); //$NON-NLS-1$
        }
        return newMapReduceItem;
    }

    /**
     * Returns null without converting anything, whatever the arguments.
     */
    @Override
    public Item convertToProcessBatch(Item item, IRepositoryViewObject repViewObject, String newJobName, String jobTypeValue,
            String frameworkValue) {
        return null;
    }

    /**
     * Searches the stored parameters of processItem's serialized process for the first one named
     * fromParam. If that value is non-empty and toEle has toParam, it writes the value there. The
     * method does nothing if the item, its process or its parameter list is null.
     */
    private void changeHDFSConfiguration(final ProcessItem processItem, IElement toEle, String fromParam, String toParam) {
        if (processItem == null || processItem.getProcess() == null) {
            return;
        }
        ParametersType parameters = processItem.getProcess().getParameters();
        if (parameters != null) {
            EList<?> elementParameters = parameters.getElementParameter();
            for (int i = 0; i < elementParameters.size(); i++) {
                ElementParameterType param = (ElementParameterType) elementParameters.get(i);
                // Returns at the first name match even when its value is empty, so later
                // parameters with the same name are never read.
                if (fromParam.equals(param.getName())) {
                    String value = param.getValue();
                    IElementParameter toParameter = toEle.getElementParameter(toParam);
                    if (toParameter != null && !StringUtils.isEmpty(value)) {
                        toParameter.setValue(value);
                    }
                    return;
                }
            }
        }
    }

}
