/*
 * Runs an impact analysis that finds the jobs and joblets using one repository item, or a schema,
 * query or column inside it, and collects them under a RootDataElement. The selection overload
 * unwraps UI selections and delegates to the item overload, which runs retrieve on a forked,
 * cancellable progress dialog. retrieve first analyses the processes currently open in editors,
 * then the repository objects found through the item index or a scan by type, skipping any object
 * that matches an open process by id, name and version. It then sorts the result. Further static
 * helpers insert child elements, build compact draw2d layouts and map component names to column
 * operations.
 */
package org.talend.repository.datalineage.analysis.manager;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.map.MultiKeyMap;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.draw2d.GridLayout;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.runtime.exception.ExceptionHandler;
import org.talend.core.CorePlugin;
import org.talend.core.model.components.IComponent;
import org.talend.core.model.metadata.builder.connection.AbstractMetadataObject;
import org.talend.core.model.metadata.builder.connection.MetadataColumn;
import org.talend.core.model.metadata.builder.connection.MetadataTable;
import org.talend.core.model.metadata.builder.connection.Query;
import org.talend.core.model.process.IProcess;
import org.talend.core.model.process.IProcess2;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.Property;
import org.talend.core.model.properties.RoutineItem;
import org.talend.core.model.properties.SQLPatternItem;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryObject;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.model.update.RepositoryUpdateManager;
import org.talend.core.model.utils.RetrieveItemsUtil;
import org.talend.designer.core.model.utils.emf.talendfile.ContextType;
import org.talend.repository.datalineage.analysis.model.job.JobComparator;
import org.talend.repository.datalineage.ui.view.ImpactAnalysisView;
import org.talend.repository.datalineage.util.DataHelper;
import org.talend.repository.model.datalineage.ColumnOperation;
import org.talend.repository.model.datalineage.DataElement;
import org.talend.repository.model.datalineage.DatalineageFactory;
import org.talend.repository.model.datalineage.JobDataElement;
import org.talend.repository.model.datalineage.RootDataElement;

@SuppressWarnings("restriction")
public final class DataLineageManager {

    /**
     * Only the first element of each selection is used. Element and column become null unless they
     * are EObjects. The item comes from the property of a repository object, or else the first
     * element is cast to Item directly, so a null first element reaches the item overload as null.
     */
    public static RootDataElement analysis(final IStructuredSelection itemSelection,
            final IStructuredSelection elementSelection, final IStructuredSelection columnSelection, final boolean reversible,
            final boolean lastversion) {
        Object itemObject = itemSelection.getFirstElement();
        EObject element = null;
        Object elementObj = elementSelection.getFirstElement();
        if (elementObj instanceof EObject) {
            element = (EObject) elementObj;
        }
        EObject columns = null;
        Object columnObj = columnSelection.getFirstElement();
        if (columnObj instanceof EObject) {
            columns = (EObject) columnObj;
        }
        Item item = null;
        if (itemObject instanceof IRepositoryViewObject) {
            item = ((IRepositoryViewObject) itemObject).getProperty().getItem();
        } else if (itemObject instanceof IRepositoryObject) {
            item = ((IRepositoryObject) itemObject).getProperty().getItem();
        } else {
            item = (Item) itemObject;
        }

        return analysis(item, element, columns, reversible, lastversion);
    }

    /**
     * Returns null for a null item without opening any dialog; otherwise always returns the root,
     * even if the run threw. In that case the root may hold only some of its children. The dialog
     * is parented to the impact analysis view's shell when that view can be shown, and to a null
     * shell otherwise.
     */
    public static RootDataElement analysis(final Item item, final EObject element, final EObject column,
            final boolean reversible, final boolean lastversion) {
        if (item == null) {
            return null;
        }
        final RootDataElement rootData = DatalineageFactory.eINSTANCE.createRootDataElement();

        rootData.setAnalysisItem(item);
        IRunnableWithProgress runnable = new IRunnableWithProgress() {

            @Override
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                final String relatedId = processRelatedId(item, element, column);
                ERepositoryObjectType objectType = processObjectType(item, element, column);
                retrieve(rootData, monitor, relatedId, objectType, item, element, column, reversible, lastversion);
            }

        };

        Shell shell = null;
        ImpactAnalysisView view = ImpactAnalysisView.show();
        if (view != null) {
            shell = view.getSite().getShell();
        }
        ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);

        try {
            dialog.run(true, true, runnable);
        } catch (InvocationTargetException e) {
            ExceptionHandler.process(e);
        } catch (InterruptedException e) {
            ExceptionHandler.process(e);
        }

        return rootData;
    }

    /**
     * Builds the key that the index lookup searches for. Metadata elements are checked before the
     * item kind. For example, item id "a1" with a table labelled "T" gives "a1 - T", and a SQL
     * pattern labelled "P" gives "a1--P". A routine uses only its label. The " - " separator is
     * split again in retrieveObjects to recover the connection id.
     */
    private static String processRelatedId(Item item, EObject element, EObject column) {
        String relatedId = item.getProperty().getId();

        if (element instanceof AbstractMetadataObject) {
            relatedId += " - " + ((AbstractMetadataObject) element).getLabel();
        } else if (item instanceof SQLPatternItem) {
            relatedId += "--" + item.getProperty().getLabel();
        } else if (item instanceof RoutineItem) {
            relatedId = item.getProperty().getLabel();
        }
        return relatedId;

    }

    /**
     * The type resolved from a non-null element overrides the type of the item, so a table inside
     * a connection is analysed as that element's type.
     */
    private static ERepositoryObjectType processObjectType(Item item, EObject element, EObject column) {
        ERepositoryObjectType objectType = DataHelper.solveObjectType(item);
        if (element != null) {
            objectType = DataHelper.solveObjectType(element);
        }
        if (element instanceof Query || element instanceof MetadataTable) {
        } else if (element instanceof ContextType) {
        }
        return objectType;
    }

    /**
     * With the item index enabled, the object type picks the source relation name, falling back to
     * "property", and the lookup is restricted to job and joblet targets. Without the index, every
     * process, joblet and Spark joblet is returned, whatever the analysed item is, and the
     * analysis managers do the filtering later.
     */
    private static List<IRepositoryViewObject> retrieveObjects(Item item, String relatedId, ERepositoryObjectType objectType,
            boolean lastversion) throws PersistenceException {
        List<IRepositoryViewObject> retrievedObjects = null;
        boolean withLastVersion = lastversion;
        if (DataHelper.isItemIndexChecked()) {

            String[] targetRelations = new String[] { "job", "joblet" }; //$NON-NLS-1$ //$NON-NLS-2$ 
            String sourceRelation = null;

            if (objectType == ERepositoryObjectType.PROCESS) {
                sourceRelation = "job";
            } else if (objectType == ERepositoryObjectType.JOBLET) {
                sourceRelation = "joblet";
            } else if (objectType == ERepositoryObjectType.SPARK_JOBLET) {
                sourceRelation = "joblet";
            }else if (objectType == ERepositoryObjectType.SPARK_STREAMING_JOBLET) {
                sourceRelation = "joblet";
            }else if (objectType == ERepositoryObjectType.CONTEXT) {
                sourceRelation = "context";
            } else if (objectType == ERepositoryObjectType.SQLPATTERNS) {
                sourceRelation = "sqlPattern";
            } else if (objectType == ERepositoryObjectType.METADATA_CON_TABLE) {
                sourceRelation = "schema";
            } else if (objectType == ERepositoryObjectType.METADATA_CON_QUERY) {
                sourceRelation = "query";
            } else if (objectType == ERepositoryObjectType.ROUTINES) {
                sourceRelation = "routine";
            } else if (objectType == ERepositoryObjectType.METADATA_VALIDATION_RULES) {
                sourceRelation = "validationRuleRelation";
            } else if (objectType == ERepositoryObjectType.RESOURCES) {
                sourceRelation = "resource";
            } else if (ERepositoryObjectType.ROUTINESJAR != null && objectType == ERepositoryObjectType.ROUTINESJAR) {
                sourceRelation = "routinesJar";
            } else if (ERepositoryObjectType.BEANSJAR != null && objectType == ERepositoryObjectType.BEANSJAR) {
                sourceRelation = "beansJar";
            } else {
                sourceRelation = "property";
            }

            List<IRepositoryViewObject> objects = new ArrayList<IRepositoryViewObject>();
            List<IRepositoryViewObject> jobObjects = RetrieveItemsUtil.retrieveObjectByIndexWithType(relatedId, withLastVersion,
                    true, true, true, sourceRelation, targetRelations);
            if (jobObjects != null) {
                objects.addAll(jobObjects);
            }
            retrievedObjects = objects;
            // For a table or query, objects linked to the owning connection through the "property"
            // relation are also added. The connection id is the part of relatedId before " - ".
            // Objects already found are not added twice.
            if (objectType == ERepositoryObjectType.METADATA_CON_TABLE
                    || objectType == ERepositoryObjectType.METADATA_CON_QUERY) {
                String[] values = relatedId.split(" - ");
                if (values.length > 1) {
                    List<IRepositoryViewObject> objs = RetrieveItemsUtil.retrieveObjectByIndexWithType(values[0], withLastVersion,
                            true, true, true, "property", targetRelations);
                    if (objs != null) {
                        for (IRepositoryViewObject obj : objs) {
                            if (!retrievedObjects.contains(obj)) {
                                retrievedObjects.add(obj);
                            }
                        }
                    }
                }

            }
        } else {
            ERepositoryObjectType[] types = { ERepositoryObjectType.PROCESS, ERepositoryObjectType.JOBLET,
                    ERepositoryObjectType.SPARK_JOBLET };
            retrievedObjects = RetrieveItemsUtil.retrieveItems(types, withLastVersion, true, true, true);
        }

        return retrievedObjects;
    }

    private static void retrieve(final RootDataElement rootData, final IProgressMonitor monitor,
            final String relatedId, final ERepositoryObjectType objectType, final Item item, final EObject element,
            final EObject column, final boolean reversible, final boolean lastversion) {

        // The monitor gets 10000 units: 100 after mapping open processes, 1900 after retrieval,
        // and 7000 spread evenly over the analyses.
        monitor.beginTask("Impact Analysis", 10000);
        monitor.setTaskName("Retrieve Items");
        IProcess2[] openedProcessList = DataHelper.getOpenedProcesses();

        MultiKeyMap openProcessMap = createOpenProcessMap(openedProcessList);
        monitor.worked(100);
        checkMonitorCanceled(monitor);

        List<IRepositoryViewObject> retrievedObjects = null;
        try {
            retrievedObjects = retrieveObjects(item, relatedId, objectType, lastversion);
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
            // A persistence failure ends the run with the root still empty of job children.
            return;
        }

        monitor.worked(1900);
        checkMonitorCanceled(monitor);

        // For example, 2 open processes and 8 retrieved objects give 700 units per analysis. If
        // both are empty, the float division gives infinity, but neither loop then runs, so it is
        // never used.
        float workedUnit = 7000f / (openedProcessList.length + retrievedObjects.size());
        float unitTotal = 0;

        ProcessAnalysisManager openedAnalysisManager = null;
        // Open processes are analysed from their live process objects rather than from stored
        // items. A job element is added only when its analysis reports a match.
        for (IProcess2 process : openedProcessList) {
            checkMonitorCanceled(monitor);

            monitor.subTask(RepositoryUpdateManager.getUpdateJobInfor(process.getProperty()));

            JobDataElement jobElem = DatalineageFactory.eINSTANCE.createJobDataElement();
            jobElem.setParameters(process);

            openedAnalysisManager = new OpenedProcessAnalysisManager(jobElem, process, item, element, column, relatedId,
                    objectType, reversible);
            if (openedAnalysisManager.analysis()) {
                rootData.addChildren(jobElem);
            }
            unitTotal = worked(monitor, unitTotal, workedUnit);
        }
        // worked already returns 0 after any positive step, so this reset only ensures the second
        // loop starts clean.
        unitTotal = 0;
        ProcessAnalysisManager itemAnalysisManager = null;
        for (IRepositoryViewObject repositoryObj : retrievedObjects) {
            checkMonitorCanceled(monitor);

            monitor.subTask(RepositoryUpdateManager.getUpdateJobInfor(repositoryObj.getProperty()));
            Item tmpItem = repositoryObj.getProperty().getItem();
            // Repository objects that match an open process by id, label and version are skipped,
            // so each job appears once.
            if (isOpenedItem(tmpItem, openProcessMap)) {
                // already analysed as an opened process
                continue;
            }

            JobDataElement jobElem = DatalineageFactory.eINSTANCE.createJobDataElement();
            jobElem.setParameters(tmpItem);
            // For a table or column target, the stored item is first turned into a process through
            // the designer core service and analysed like an open job. Other targets are analysed
            // directly from the item model.
            if (needFakeOpenedJob(relatedId, objectType, item, element, column)) {
                IProcess fakeProcess = CorePlugin.getDefault().getDesignerCoreService().getProcessFromItem(tmpItem);
                itemAnalysisManager = new OpenedProcessAnalysisManager(jobElem, fakeProcess, item, element, column, relatedId,
                        objectType, reversible);
            } else {
                itemAnalysisManager = new ItemProcessAnalysisManager(jobElem, tmpItem, item, element, column, relatedId,
                        objectType);
            }
            if (jobElem != null && itemAnalysisManager.analysis()) {
                rootData.addChildren(jobElem);
            }
            unitTotal = worked(monitor, unitTotal, workedUnit);
        }

        // Children are sorted only after both loops, so open and stored jobs end up in one
        // ordering.
        rootData.sortChildren(new JobComparator<JobDataElement>());

    }

    /**
     * True only when the column is a MetadataColumn or the element is a MetadataTable; the other
     * arguments do not affect the answer.
     */
    private static boolean needFakeOpenedJob(String relatedId, ERepositoryObjectType objectType, Item item, EObject element,
            EObject column) {
        if (column != null && column instanceof MetadataColumn) {
            return true;
        }
        if (element != null && element instanceof MetadataTable) {
            return true;
        }
        return false;
    }

    /**
     * workedUnit is always positive when called, so each step reports the truncated sum and
     * returns 0, and fractions are dropped. For example, 7000 over 3 analyses reports 2333 per
     * step.
     */
    private static float worked(IProgressMonitor monitor, float unitTotal, float workedUnit) {
        unitTotal = unitTotal + workedUnit;
        if (unitTotal > 0) {
            monitor.worked((int) unitTotal);
            unitTotal = 0;
        }
        return unitTotal;
    }

    /**
     * Throwing unwinds retrieve and the runnable, so any analyses not yet run are never added to
     * the root.
     */
    private static void checkMonitorCanceled(IProgressMonitor monitor) {
        if (monitor.isCanceled())
            throw new OperationCanceledException("MONITOR_IS_CANCELED"); //$NON-NLS-1$
    }

    /**
     * Keys are process id, name and version, which isOpenedItem compares against the property id,
     * label and version. A null array yields an empty map.
     */
    @SuppressWarnings("unchecked")
    private static MultiKeyMap createOpenProcessMap(IProcess[] openedProcessList) {
        MultiKeyMap map = new MultiKeyMap();
        if (openedProcessList != null) {
            for (IProcess process : openedProcessList) {
                map.put(process.getId(), process.getName(), process.getVersion(), process);
            }
        }
        return map;
    }

    /**
     * A null item never counts as opened.
     */
    private static boolean isOpenedItem(Item openedItem, MultiKeyMap openProcessMap) {
        if (openedItem == null) {
            return false;
        }
        Property property = openedItem.getProperty();
        if (openProcessMap.get(property.getId(), property.getLabel(), property.getVersion()) != null) {
            return true;
        }
        return false;
    }

    /**
     * Inserts at the given index only when the child has at least one child of its own, so empty
     * branches are never attached. The return value tells whether anything was added.
     */
    public static boolean checkAndAddChildren(DataElement parent, DataElement child, int index) {
        if (parent != null && child != null && !child.getChildren().isEmpty()) {
            parent.addChildren(index, child);
            return true;
        }
        return false;
    }

    /**
     * Appends at the end of the parent's children, under the same rule about empty children.
     */
    public static boolean checkAndAddChildren(DataElement parent, DataElement child) {
        if (parent != null && child != null) {
            return checkAndAddChildren(parent, child, parent.getChildren().size());
        }
        return false;
    }

    /**
     * Builds a draw2d grid with col columns of unequal width and one- or two-pixel spacing and
     * margins.
     */
    public static GridLayout createFigureLayout(int col) {
        GridLayout manager = new GridLayout(col, false);
        manager.horizontalSpacing = 2;
        manager.verticalSpacing = 1;
        manager.marginHeight = 1;
        manager.marginWidth = 1;
        return manager;
    }

    /**
     * Exact names are checked before substrings, so tMap is SET and tLogRow is WRITE. A name
     * containing both "Input" and "Output" maps to READ because "Input" is checked first. Any
     * other name maps to SET, and a null component gives null.
     */
    public static ColumnOperation retrieveColumnOperation(IComponent component) {
        if (component == null) {
            return null;
        }
        String name = component.getName();
        if (name.equals("tMap")) {
            return ColumnOperation.SET;
        } else if (name.equals("tLogRow")) {
            return ColumnOperation.WRITE;
        } else if (name.contains("Input")) {
            return ColumnOperation.READ;
        } else if (name.contains("Output")) {
            return ColumnOperation.WRITE;
        } else {
            return ColumnOperation.SET;
        }
    }
}
