/*
 * Builds and maintains EMF metadata tables inside SAP repository connections. It attaches tables
 * to or detaches them from a connection's package, lists a connection's tables sorted by label,
 * and turns SAP field descriptors into columns for SAP tables, BW objects, data service extractors
 * and CDS views. Each setEMF entry point either creates a new table with a fresh repository id and
 * a label made unique against existNames, or clears the columns of a given table. It then loops
 * over the descriptors and calls a per-field helper that appends one column. The helpers share the
 * caller's columnLabels list, so column labels stay distinct within one table.
 */
package org.talend.repository.sap.ui.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;

import org.talend.commons.utils.data.text.IndiceHelper;
import org.talend.core.model.metadata.MetadataTalendType;
import org.talend.core.model.metadata.MetadataToolHelper;
import org.talend.core.model.metadata.builder.connection.AbstractMetadataObject;
import org.talend.core.model.metadata.builder.connection.Connection;
import org.talend.core.model.metadata.builder.connection.ConnectionFactory;
import org.talend.core.model.metadata.builder.connection.GenericPackage;
import org.talend.core.model.metadata.builder.connection.MetadataColumn;
import org.talend.core.model.metadata.builder.connection.MetadataTable;
import org.talend.core.model.metadata.builder.connection.SAPBWTable;
import org.talend.core.model.metadata.builder.connection.SAPConnection;
import org.talend.core.model.metadata.builder.connection.SAPTable;
import org.talend.core.model.metadata.builder.connection.SAPTableField;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.utils.TalendTextUtils;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.cwm.helper.ConnectionHelper;
import org.talend.cwm.helper.PackageHelper;
import org.talend.cwm.helper.TaggedValueHelper;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.repository.model.IRepositoryNode.EProperties;
import org.talend.repository.sap.ui.wizards.function.SAPDatePattern;
import org.talend.sap.model.bw.ISAPInfoObjectDetail;
import org.talend.sap.model.cds.ISAPCDSViewField;
import org.talend.sap.model.cds.ISAPCDSViewMetadata;
import org.talend.sap.model.cds.ISAPCDSViewParameter;
import org.talend.sap.model.odp.ISAPDataService;
import org.talend.sap.model.odp.ISAPDataServiceField;
import org.talend.sap.model.table.ISAPTableFieldMetadata;

import orgomg.cwm.objectmodel.core.Package;

/**
 * Stateless holder of static helpers; no instance state is kept between calls.
 */
public class MetaTableHelper {

    /**
     * Puts the table into the GenericPackage named after the connection, creating and registering
     * that package on first use, so later lookups by the connection's name find it.
     */
    public static void addMetadataTable(Connection connection, MetadataTable metadataTable) {
        // Looks the package up by connection name and GenericPackage class; a null result means
        // the connection has no such package yet.
        GenericPackage pack = (GenericPackage) ConnectionHelper.getPackage(connection.getName(), connection, GenericPackage.class);
        if (pack != null) {
            pack.getOwnedElement().add(metadataTable);
        } else {
            GenericPackage newPack = ConnectionFactory.eINSTANCE.createGenericPackage();
            newPack.setName(connection.getName());
            // The table goes into the new package before the package is attached to the
            // connection, so the connection never holds an empty package.
            PackageHelper.addMetadataTable(metadataTable, newPack);
            ConnectionHelper.addPackage(newPack, connection);
        }
    }

    /**
     * A non-null modelType means the selection holds BW objects, so every entry must be an
     * SAPBWTable and is removed through BWTableHelper for that model type; a null modelType takes
     * the plain package-based removal.
     */
    public static void removeMetadataTables(SAPConnection connection, List<MetadataTable> selectedModel, String modelType) {
        if (modelType != null) {
            for (MetadataTable table : selectedModel) {
                BWTableHelper.removeBWTable(connection, modelType, (SAPBWTable) table);
            }
        } else {
            removeMetadataTables(connection, selectedModel);
        }
    }

    public static void removeMetadataTables(Connection connection, List<MetadataTable> selectedModel) {
        for (MetadataTable table : selectedModel) {
            removeMetadataTable(connection, table);
        }
    }

    /**
     * A table whose namespace is a Package is removed from that package; only tables without a
     * Package namespace fall back to the connection-named GenericPackage. A table that is not
     * found is left alone, so repeated calls do nothing.
     */
    public static void removeMetadataTable(Connection connection, MetadataTable table) {
        if (table.getNamespace() instanceof Package) {
            Package pack = ((Package) table.getNamespace());
            if (pack.getOwnedElement().contains(table)) {
                // remove metadata table
                pack.getOwnedElement().remove(table);
            }
        } else {
            GenericPackage pack = (GenericPackage) ConnectionHelper.getPackage(connection.getName(), connection,
                    GenericPackage.class);
            if (pack != null && pack.getOwnedElement().contains(table)) {
                pack.getOwnedElement().remove(table);
            }
        }

    }

    /**
     * Starts from the label-sorted list from getTables and keeps only the entries isCDSView
     * accepts, so the result is also sorted by label.
     */
    public static List<MetadataTable> getCDSViews(Connection connection) {
        List<MetadataTable> tablesWithOrders = getTables(connection);
        tablesWithOrders.removeIf(t -> !isCDSView(t));
        return tablesWithOrders;
    }

    public static List<MetadataTable> getTables(Connection connection) {
        return getTables(connection, false);
    }

    public static List<MetadataTable> getTables(Connection connection, boolean excludeCDSView) {
        // The list from ConnectionHelper is filtered and sorted in place before it is returned.
        List<MetadataTable> tablesWithOrders = ConnectionHelper.getTablesWithOrders(connection);
        if (excludeCDSView) {
            tablesWithOrders.removeIf(MetaTableHelper::isCDSView);
        }
        // Sorts by label with String.compareTo, so the order is case-sensitive: a label "B" sorts
        // before "a".
        tablesWithOrders.sort((t1, t2) -> t1.getLabel().compareTo(t2.getLabel()));
        return tablesWithOrders;
    }

    /**
     * Shortcut for a new plain SAP table: every BW argument, the connection and the existing table
     * are null, so the SAP table branch runs. The fallback that builds existNames reads the
     * connection's tables, and this overload passes no connection, so callers supply existNames.
     */
    public static MetadataTable setEMFTableFields(Object sapTable, List<String> existNames,
            List<? extends ISAPTableFieldMetadata> tablesFieldMetadata) {
        return setEMFTableFields(null, null, null, null, null, sapTable, existNames, tablesFieldMetadata, null);
    }

    /**
     * This method initializes EMF table for SAP table/BW table/BW info object.
     * 
     * @param connection used to retrieve the already created BW objects for BW info object. If SAP table, the
     * parameter is not needed.
     * @param bwTableType, not null if BW table/BW info object, null if SAP table.
     * @param innerIOType, only used for BW info object, not null for BW info object, null for other normal situation.
     */
    public static MetadataTable setEMFTableFields(SAPConnection connection, MetadataTable createSAPTable,
            String bwTableType, String innerIOType, String category, Object sapTableDetail, List<String> existNames,
            List<? extends ISAPTableFieldMetadata> tablesFieldMetadata,
            Map<String, List<? extends ISAPTableFieldMetadata>> infoObjectFieldsMetadata) {
        // The repository factory supplies the ids for the main table and for any info object
        // sub-tables.
        IProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        // Name, type and source system name are read reflectively by getter name, so
        // sapTableDetail can be any detail object that exposes these getters; the type comes back
        // as an Enum whose name() is stored as the search type.
        String tableName = (String) BWTableHelper.invokeMethod(sapTableDetail, "getName");//$NON-NLS-1$
        Enum<?> tableSearchType = (Enum<?>) BWTableHelper.invokeMethod(sapTableDetail, "getType");//$NON-NLS-1$
        //get source system name for bw
        String sourceSystemName = (String) BWTableHelper.invokeMethod(sapTableDetail, "getSourceSystemName");//$NON-NLS-1$
        boolean isNewTable = false;
        // A null createSAPTable means a new table is built; otherwise the given table is refreshed
        // and keeps its id, name and label.
        if (createSAPTable == null) {
            isNewTable = true;
            if (bwTableType == null) {// sap table
                createSAPTable = ConnectionFactory.eINSTANCE.createSAPTable();
                // Without caller-supplied names, existNames is built from the connection's current
                // table labels, deduplicated, into a list that can grow, because the new label is
                // appended to it below.
                if (existNames == null) {
                    List<MetadataTable> tables = getTables(connection);
                    existNames = tables.stream().map(AbstractMetadataObject::getLabel).distinct().collect(Collectors.toList());
                }
            } else {// bw table/bw info object
                createSAPTable = ConnectionFactory.eINSTANCE.createSAPBWTable();
                ((SAPBWTable) createSAPTable).setSourceSystemName(sourceSystemName);
                ((SAPBWTable) createSAPTable).setModelType(bwTableType);
                // The category is stored only for this model type, and the type is compared
                // ignoring case.
                if ("AdvancedDataStoreObject".equalsIgnoreCase(bwTableType)) {//$NON-NLS-1$
                    ((SAPBWTable) createSAPTable).setCategory(category);
                }
            }
            if (tableSearchType != null) {
                ((SAPTable) createSAPTable).setTableSearchType(tableSearchType.name());
            }
            createSAPTable.setId(factory.getNextId());
            createSAPTable.setName(tableName);
            createSAPTable.setTableType("TABLE");//$NON-NLS-1$
            // The name is first made unique against existNames. The indexed label, not yet
            // validated, is recorded in existNames, and only then is it validated for use as the
            // table label.
            String lableName = IndiceHelper.getIndexedLabel(tableName, existNames);
            existNames.add(lableName);
            lableName = MetadataToolHelper.validateValue(lableName);
            createSAPTable.setLabel(lableName);
        } else {
            // On refresh, only the columns are rebuilt from the descriptors below.
            createSAPTable.getColumns().clear();
        }

        List<String> columnLabels = new ArrayList<>();
        int index = 0;
        // add InfoObjects
        if (sapTableDetail instanceof ISAPInfoObjectDetail) {
            if (isNewTable) {
                ((SAPBWTable) createSAPTable).setInnerIOType(innerIOType);
            }
            // For a BASIC info object, stored BW info objects with the same name are dropped
            // first. One SAPBWTable is then built and registered per map entry, so
            // infoObjectFieldsMetadata must be non-null here.
            if ("BASIC".equals(innerIOType)) {//$NON-NLS-1$
                List<SAPBWTable> infoObjects = connection.getBWInfoObjects();
                Iterator<SAPBWTable> iterator = infoObjects.iterator();
                // Removing through the iterator lets entries be deleted during traversal without a
                // ConcurrentModificationException.
                while (iterator.hasNext()) {
                    SAPBWTable next = iterator.next();
                    String infoObjectName = tableName;
                    if (infoObjectName.equals(next.getName())) {
                        iterator.remove();
                    }
                }
                Set<Entry<String, List<? extends ISAPTableFieldMetadata>>> entrySet = infoObjectFieldsMetadata.entrySet();
                for (Entry<String, List<? extends ISAPTableFieldMetadata>> entry : entrySet) {
                    // Each sub-table gets its own id but shares its name, model type and label
                    // with the main table; only the inner IO type taken from the map key tells the
                    // sub-tables apart.
                    SAPBWTable createBWTable = (SAPBWTable) ConnectionFactory.eINSTANCE.createSAPBWTable();
                    createBWTable.setId(factory.getNextId());
                    createBWTable.setName(tableName);
                    createBWTable.setModelType(bwTableType);
                    createBWTable.setTableType("TABLE");//$NON-NLS-1$
                    if (tableSearchType != null) {
                        ((SAPTable) createBWTable).setTableSearchType(tableSearchType.name());
                    }
                    createBWTable.setInnerIOType(entry.getKey());
                    createBWTable.setLabel(createSAPTable.getLabel());
                    // Each sub-table gets a fresh label list, so its column labels are unique
                    // within that sub-table only.
                    List<String> infoObjectColumnLabels = new ArrayList<>();
                    int infoObjectIndex = 0;
                    for (ISAPTableFieldMetadata fieldDesc : entry.getValue()) {
                        setTableFieldMetadata(bwTableType, innerIOType, createBWTable, infoObjectColumnLabels, infoObjectIndex,
                                fieldDesc);
                    }
                    // The sub-table is registered under the outer innerIOType, not under its own
                    // map key.
                    BWTableHelper.addBWTable(connection, bwTableType, innerIOType, createBWTable);
                }
            }
        }

        // Main table columns are appended in descriptor order, and one columnLabels list is shared
        // across every iteration.
        for (ISAPTableFieldMetadata fieldDesc : tablesFieldMetadata) {
            setTableFieldMetadata(bwTableType, innerIOType, createSAPTable, columnLabels, index, fieldDesc);
        }
        return createSAPTable;
    }

    /**
     * Appends one column to the table: a plain SAP field when bwTableType is null, otherwise a BW
     * field. Each call adds exactly one label to the caller's columnLabels.
     */
    public static void setTableFieldMetadata(String bwTableType, String innerIOType, MetadataTable createSAPTable,
            List<String> columnLabels, int index, ISAPTableFieldMetadata fieldDesc) {
        SAPTableField createSAPTableField = null;
        if (bwTableType == null) {// sap table
            createSAPTableField = ConnectionFactory.eINSTANCE.createSAPTableField();
        } else {
            createSAPTableField = ConnectionFactory.eINSTANCE.createSAPBWTableField();
        }

        createSAPTableField.setName(fieldDesc.getName());
        // A missing business name is stored as an empty string.
        createSAPTableField.setBusinessName(fieldDesc.getBusinessName() == null ? "" : fieldDesc.getBusinessName()); //$NON-NLS-1$
        // validateColumnName receives the field name, the index and the labels already used; the
        // increment changes only this method's own parameter copy.
        String label = MetadataToolHelper.validateColumnName(fieldDesc.getName(), index++, columnLabels);
        createSAPTableField.setLabel(label);
        columnLabels.add(label);
        createSAPTableField.setComment(fieldDesc.getBusinessDescription());
        // A null length and a null scale both fall back to 0; the scale is stored as the column
        // precision.
        createSAPTableField.setLength(fieldDesc.getLength() == null ? 0 : fieldDesc.getLength().intValue());
        createSAPTableField.setKey(fieldDesc.isKey());

        // A check table name, when present, is recorded as a referenced table of the column.
        String checkTableName = fieldDesc.getCheckTableName();
        if (checkTableName != null) {
            createSAPTableField.getRefTable().add(checkTableName);
        }

        createSAPTableField.setPrecision(fieldDesc.getScale() == null ? 0 : fieldDesc.getScale().intValue());
        // The source type is the enum constant's name, or empty without a type. The same string
        // drives the Talend type lookup under the "sap_id" mapping and the date pattern lookup.
        String type = fieldDesc.getType() == null ? "" : fieldDesc.getType().name(); //$NON-NLS-1$
        createSAPTableField.setSourceType(type);
        createSAPTableField.setTalendType(
                MetadataTalendType.getMappingTypeRetriever("sap_id").getDefaultSelectedTalendType(type)); //$NON-NLS-1$
        createSAPTable.getColumns().add(createSAPTableField);

        // A pattern is set only for types SAPDatePattern returns one for, and it is stored wrapped
        // in quotes.
        String dataPattern = SAPDatePattern.getDataPattern(type);
        if (dataPattern != null) {
            createSAPTableField.setPattern(TalendTextUtils.addQuotes(dataPattern));
        }
    }

    /**
     * Sums the list sizes and skips null or empty lists; a null or empty map gives 0. For example,
     * lists of 3 and 2 fields plus one null list give 5.
     */
    public static int calculateColumnSize(Map<String, List<? extends ISAPTableFieldMetadata>> tableFieldsMap) {
        int count = 0;
        if (tableFieldsMap != null && !tableFieldsMap.isEmpty()) {
            Set<Entry<String, List<? extends ISAPTableFieldMetadata>>> entrySet = tableFieldsMap.entrySet();
            for (Entry<String, List<? extends ISAPTableFieldMetadata>> entry : entrySet) {
                List<? extends ISAPTableFieldMetadata> list = entry.getValue();
                if (list != null && !list.isEmpty()) {
                    count = count + list.size();
                }
            }
        }
        return count;
    }

    /**
     * Builds the column count text shown for a retrieved schema.
     */
    public static String getRetrievedSchemaDetail(String bwTableType,
            List<? extends ISAPTableFieldMetadata> tablesFieldMetadata,
            Map<String, List<? extends ISAPTableFieldMetadata>> infoObjectFieldsMetadata) {
        String columnNumMsg = "";//$NON-NLS-1$
        // Any type other than "InfoObject", including null, yields the plain field count, and a
        // null list gives "0".
        if (!"InfoObject".equals(bwTableType)) {//$NON-NLS-1$
            columnNumMsg = String.valueOf(tablesFieldMetadata == null ? 0 : tablesFieldMetadata.size());
        } else {
            // Without info object metadata, an empty string is returned rather than zero counts.
            if (infoObjectFieldsMetadata == null) {
                return "";//$NON-NLS-1$
            }
            int attributesCount = 0;
            int hierarchyCount = 0;
            int textsCount = 0;
            List<? extends ISAPTableFieldMetadata> attributes = infoObjectFieldsMetadata.get("ATTRIBUTE");//$NON-NLS-1$
            if (attributes != null) {
                attributesCount = attributes.size();
            }
            List<? extends ISAPTableFieldMetadata> hierarchies = infoObjectFieldsMetadata
                    .get("HIERARCHY");//$NON-NLS-1$
            if (hierarchies != null) {
                hierarchyCount = hierarchies.size();
            }
            List<? extends ISAPTableFieldMetadata> texts = infoObjectFieldsMetadata.get("TEXT");//$NON-NLS-1$
            if (texts != null) {
                textsCount = texts.size();
            }
            // A missing key counts as zero: 4 attributes, no hierarchy entry and 2 texts give
            // "A[4] H[0] T[2]".
            columnNumMsg = "A[" + attributesCount + "] H[" + hierarchyCount + "] T[" + textsCount + "]";//$NON-NLS-4$
        }
        return columnNumMsg;
    }

    /**
     * Shortcut that passes no connection and no existing table, so the "create a new table" path
     * runs.
     */
    public static MetadataTable setEMFDataServiceFields(Object sapTableDetail, List<String> existNames,
            List<? extends ISAPDataServiceField> dataServiceFields) {
        return setEMFDataServiceFields(null, null, sapTableDetail, existNames, dataServiceFields);
    }

    public static MetadataTable setEMFDataServiceFields(SAPConnection connection, MetadataTable createSAPDataServiceTable,
            Object sapTableDetail, List<String> existNames, List<? extends ISAPDataServiceField> dataServiceFields) {
        IProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        // A new table is created only when the detail is an ISAPDataService; otherwise the table
        // stays as it was passed in.
        if (createSAPDataServiceTable == null) {
            if (sapTableDetail != null && sapTableDetail instanceof ISAPDataService) {
                String name = ((ISAPDataService) sapTableDetail).getName();
                createSAPDataServiceTable = ConnectionFactory.eINSTANCE.createSAPTable();
                createSAPDataServiceTable.setId(factory.getNextId());
                // The content type entry in the table's additional properties marks it as a
                // content extractor, not an ordinary SAP table.
                createSAPDataServiceTable.getAdditionalProperties().put(EProperties.CONTENT_TYPE.name(),
                        ERepositoryObjectType.METADATA_SAP_CONTENT_EXTRACTOR.name());
                createSAPDataServiceTable.setName(name);
                createSAPDataServiceTable.setTableType("TABLE");//$NON-NLS-1$
                // Same label order as for SAP tables: made unique, recorded in existNames, then
                // validated.
                String lableName = IndiceHelper.getIndexedLabel(name, existNames);
                existNames.add(lableName);
                lableName = MetadataToolHelper.validateValue(lableName);
                createSAPDataServiceTable.setLabel(lableName);
            }

        } else {
            createSAPDataServiceTable.getColumns().clear();
        }

        List<String> columnLabels = new ArrayList<>();
        int index = 0;

        // Columns follow the order of dataServiceFields and share one columnLabels list.
        for (ISAPDataServiceField fieldDesc : dataServiceFields) {
            setDataServiceField(createSAPDataServiceTable, columnLabels, index, fieldDesc);
        }
        return createSAPDataServiceTable;
    }

    /**
     * Works like setTableFieldMetadata, but the business name is the field name itself and the
     * field also records which selection modes it allows.
     */
    public static void setDataServiceField(MetadataTable createSAPDataServiceTable, List<String> columnLabels, int index,
            ISAPDataServiceField fieldDesc) {
        SAPTableField createSAPTableField;
        createSAPTableField = ConnectionFactory.eINSTANCE.createSAPTableField();
        createSAPTableField.setName(fieldDesc.getName());
        createSAPTableField.setBusinessName(fieldDesc.getName() == null ? "" : fieldDesc.getName()); //$NON-NLS-1$
        String label = MetadataToolHelper.validateColumnName(fieldDesc.getName(), index++, columnLabels);
        createSAPTableField.setLabel(label);
        columnLabels.add(label);
        createSAPTableField.setComment(fieldDesc.getDescription());
        createSAPTableField.setLength(fieldDesc.getLength());
        createSAPTableField.setKey(fieldDesc.isKey());
        createSAPTableField.setPrecision(fieldDesc.getScale());
        String type = fieldDesc.getType() == null ? "" : fieldDesc.getType().name(); //$NON-NLS-1$
        createSAPTableField.setSourceType(type);
        createSAPTableField.setTalendType(
                MetadataTalendType.getMappingTypeRetriever("sap_id").getDefaultSelectedTalendType(type)); //$NON-NLS-1$

        // The four selection capability flags are stored as the strings "true" or "false" in the
        // column properties.
        Map<String, String> properties = createSAPTableField.getProperties();
        properties.put("ID_COLUMN_IS_MANDATORY_FOR_SELECTION", //$NON-NLS-1$
                String.valueOf(fieldDesc.isMandatoryForSelection()));
        properties.put("ID_COLUMN_CAN_BE_USED_FOR_INTERVAL_SELECTION", //$NON-NLS-1$
                String.valueOf(fieldDesc.canBeUsedForIntervalSelection()));
        properties.put("ID_COLUMN_CAN_BE_USED_FOR_PATTERN_SELECTION", //$NON-NLS-1$
                String.valueOf(fieldDesc.canBeUsedForPatternSelection()));
        properties.put("ID_COLUMN_CAN_BE_USED_FOR_SINGLEL_SELECTION", //$NON-NLS-1$
                String.valueOf(fieldDesc.canBeUsedForSingleSelection()));

        createSAPDataServiceTable.getColumns().add(createSAPTableField);

        String dataPattern = SAPDatePattern.getDataPattern(type);
        if (dataPattern != null) {
            createSAPTableField.setPattern(TalendTextUtils.addQuotes(dataPattern));
        }
    }

    /**
     * A CDS view is a plain MetadataTable, not an SAPTable, tagged with the CDS content type;
     * isCDSView relies on both facts. On refresh, both the columns and the owned elements are
     * cleared, because parameters live in the owned elements.
     */
    public static MetadataTable setEMFCDSViewMetadata(ISAPCDSViewMetadata cdsViewMetadata, MetadataTable existCDSView,
            List<String> existNames) {
        MetadataTable cdsView = existCDSView;
        if (cdsView == null) {
            cdsView = ConnectionFactory.eINSTANCE.createMetadataTable();
            String name = cdsViewMetadata.getName();
            String desc = cdsViewMetadata.getDescription();
            cdsView.setId(ProxyRepositoryFactory.getInstance().getNextId());
            cdsView.setName(name);
            cdsView.setComment(desc);
            cdsView.setTableType("TABLE");//$NON-NLS-1$
            TaggedValueHelper.setTaggedValue(cdsView, EProperties.CONTENT_TYPE.name(),
                    ERepositoryObjectType.METADATA_SAP_CDS_VIEW.name());
            // Unlike the SAP table path, the name is validated before indexing, so the label
            // recorded in existNames is the validated one.
            String lableName = MetadataToolHelper.validateValue(name);
            lableName = IndiceHelper.getIndexedLabel(lableName, existNames);
            cdsView.setLabel(lableName);
            existNames.add(lableName);
        } else {
            cdsView.getColumns().clear();
            cdsView.getOwnedElement().clear();
        }
        List<String> columnLabels = new ArrayList<>();
        int index = 0;
        // Fields are added before parameters, and both share columnLabels, so a parameter label
        // cannot repeat a field label.
        for (ISAPCDSViewField cdsViewField : cdsViewMetadata.getFields()) {
            setCDSViewField(cdsView, columnLabels, index, cdsViewField);
        }
        for (ISAPCDSViewParameter cdsViewParam : cdsViewMetadata.getParameters()) {
            setCDSViewParameter(cdsView, columnLabels, index, cdsViewParam);
        }
        return cdsView;
    }

    private static void setCDSViewField(MetadataTable cdsView, List<String> columnLabels, int index,
            ISAPCDSViewField cdsViewField) {
        // The output length and the offset are dereferenced directly, so each field must provide
        // both.
        MetadataColumn cdsFieldColumn = ConnectionFactory.eINSTANCE.createMetadataColumn();
        cdsFieldColumn.setName(cdsViewField.getName());
        String label = MetadataToolHelper.validateColumnName(cdsViewField.getName(), index++, columnLabels);
        cdsFieldColumn.setLabel(label);
        columnLabels.add(label);
        cdsFieldColumn.setComment(cdsViewField.getDescription());
        cdsFieldColumn.setLength(cdsViewField.getOutputLength().intValue());
        String type = cdsViewField.getType() == null ? "" : cdsViewField.getType().name(); //$NON-NLS-1$
        cdsFieldColumn.setSourceType(type);
        cdsFieldColumn
                .setTalendType(MetadataTalendType.getMappingTypeRetriever("sap_id").getDefaultSelectedTalendType(type)); //$NON-NLS-1$
        String dataPattern = SAPDatePattern.getDataPattern(type);
        if (dataPattern != null) {
            cdsFieldColumn.setPattern(TalendTextUtils.addQuotes(dataPattern));
        }
        // Tagged values keep the offset, the scale (null when absent) and the source table and
        // field names for later use.
        TaggedValueHelper.setTaggedValue(cdsFieldColumn, "offset", cdsViewField.getOffset().toString());
        TaggedValueHelper.setTaggedValue(cdsFieldColumn, "scale",
                cdsViewField.getScale() != null ? cdsViewField.getScale().toString() : null);
        TaggedValueHelper.setTaggedValue(cdsFieldColumn, "tableFieldName", cdsViewField.getTableFieldName());
        TaggedValueHelper.setTaggedValue(cdsFieldColumn, "tableName", cdsViewField.getTableName());

        cdsView.getColumns().add(cdsFieldColumn);
    }

    // parameters are stored as owned elements, not as columns
    private static void setCDSViewParameter(MetadataTable cdsView, List<String> columnLabels, int index,
            ISAPCDSViewParameter cdsViewParam) {
        // A parameter is built as a column but, unlike a field, is added to the view's owned
        // elements and not to its columns.
        MetadataColumn cdsParamColumn = ConnectionFactory.eINSTANCE.createMetadataColumn();
        cdsParamColumn.setName(cdsViewParam.getName());
        String label = MetadataToolHelper.validateColumnName(cdsViewParam.getName(), index++, columnLabels);
        cdsParamColumn.setLabel(label);
        columnLabels.add(label);
        // The length and the internal type are dereferenced directly, so each parameter must
        // provide both.
        cdsParamColumn.setLength(cdsViewParam.getLength().intValue());
        String type = cdsViewParam.getType() == null ? "" : cdsViewParam.getType().name(); //$NON-NLS-1$
        cdsParamColumn.setSourceType(type);
        cdsParamColumn
                .setTalendType(MetadataTalendType.getMappingTypeRetriever("sap_id").getDefaultSelectedTalendType(type)); //$NON-NLS-1$
        String dataPattern = SAPDatePattern.getDataPattern(type);
        if (dataPattern != null) {
            cdsParamColumn.setPattern(TalendTextUtils.addQuotes(dataPattern));
        }

        // The internal type name and the scale are stored as tagged values; a missing scale is
        // stored as null.
        TaggedValueHelper.setTaggedValue(cdsParamColumn, "internalType", cdsViewParam.getInternalType().name());
        TaggedValueHelper.setTaggedValue(cdsParamColumn, "scale",
                cdsViewParam.getScale() != null ? cdsViewParam.getScale().toString() : null);
        cdsView.getOwnedElement().add(cdsParamColumn);
    }

    /**
     * An SAPTable is never a CDS view, whatever its tags say. Other tables qualify only when their
     * content type tagged value equals the CDS view type name, so a table without that tag gives
     * false.
     */
    public static boolean isCDSView(MetadataTable cdsTable) {
        if (SAPTable.class.isInstance(cdsTable)) {
            return false;
        }
        String cdsType = TaggedValueHelper.getValueString(EProperties.CONTENT_TYPE.name(), cdsTable);
        return ERepositoryObjectType.METADATA_SAP_CDS_VIEW.name().equals(cdsType);
    }

}
