/*
 * Traces column-level data lineage through a tMap-style mapper node. For each source column on a
 * connection, it finds the mapper entries whose expressions reference that column, either directly
 * or through one level of variable entries, and groups them per mapper table. It then recurses
 * into the node at the other end of each matching connection. analysis first stores the connection
 * in a field, then builds the per-table grouping with retrieveOutputEntry and
 * retrieveExpressionsMap, and finally calls retrieveTargetNode, which seeds the next analyser's
 * source columns and attaches its result. The reversible flag flips direction: it walks incoming
 * connections and connection sources instead of outgoing connections and targets, and it parses
 * output expressions to find the input entries they use.
 */
package org.talend.repository.datalineage.analysis.tools.node.column;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.talend.core.model.context.UpdateContextVariablesHelper;
import org.talend.core.model.metadata.IMetadataColumn;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.IExternalData;
import org.talend.core.model.process.IExternalNode;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.node.IExternalMapEntry;
import org.talend.core.model.process.node.IExternalMapTable;
import org.talend.repository.datalineage.analysis.manager.DataLineageManager;
import org.talend.repository.datalineage.analysis.tools.node.NodeAnalysiserFactory;
import org.talend.repository.model.datalineage.ColumnDataElement;
import org.talend.repository.model.datalineage.ConnectionDataElement;
import org.talend.repository.model.datalineage.DataElement;
import org.talend.repository.model.datalineage.DatalineageFactory;
import org.talend.repository.model.datalineage.MapperColumnDataElement;
import org.talend.repository.model.datalineage.MultiColumnsDataElement;
import org.talend.repository.model.datalineage.NodeDataElement;

/**
 * Node column analysiser for the tMap component.
 */
public class TMapNodeColumnAnalysiser extends NodeColumnAnalysiser {

    /**
     * Connection of the analysis call in progress. analysis sets it before retrieveOutputEntry
     * reads it through getSourceConnection, so each new analysis call on the same instance
     * replaces it.
     */
    private IConnection sourceConnection;

    /**
     * TMapNodeColumnAnalysiser constructor.
     * 
     * @param node
     * @param reversible
     */
    public TMapNodeColumnAnalysiser(INode node, boolean reversible) {
        super(node, reversible);
    }

    private IConnection getSourceConnection() {
        return sourceConnection;
    }

    /**
     * Returns null only when there are no source columns and the connection is null. Otherwise it
     * returns a node element whose children include every grouped column element, and those
     * elements get connection children through retrieveTargetNode when a data connection carries
     * their table's name.
     */
    @Override
    public DataElement analysis(IConnection sourceConnection) {

        if (getSourceColumns().isEmpty() && (sourceConnection == null)) {
            return null;
        }

        // Must happen before retrieveOutputEntry runs, because that method reads the connection
        // through the field. A null connection makes it skip every column and yield an empty map.
        this.sourceConnection = sourceConnection;

        NodeDataElement nodeElement = createNodeDataElement(sourceConnection);

        // Keys are mapper tables, and values are the grouped column elements built for them.
        // Forward mode keeps one element per table, while reverse mode may register one element
        // under several tables.
        Map<IExternalMapTable, List<MultiColumnsDataElement>> outputEntriesMap = retrieveOutputEntry();

        // The set keeps each grouped element once, even when reverse mode listed the same element
        // under more than one table, so the final loop attaches it only once.
        Set<MultiColumnsDataElement> multiColumnElements = new HashSet<MultiColumnsDataElement>();

        for (IExternalMapTable table : outputEntriesMap.keySet()) {
            multiColumnElements.addAll(outputEntriesMap.get(table));
        }

        if (!outputEntriesMap.isEmpty()) {

            List<? extends IConnection> inOutConnections = getNode().getOutgoingConnections();
            // Reverse lineage walks back through incoming connections toward upstream nodes
            // instead of following outgoing ones downstream.
            if (isReversible()) {
                inOutConnections = getNode().getIncomingConnections();
            }
            for (IConnection connection : inOutConnections) {

                // 32: data connection category
                if (connection.getLineStyle().hasConnectionCategory(32)) {

                    // Matching is by name: the mapper table whose name equals the connection's
                    // unique name, or null when no table has that name.
                    List<MultiColumnsDataElement> colElements = findOutputConnectionTableEntry(outputEntriesMap, connection);

                    if (colElements != null) {

                        for (MultiColumnsDataElement colElement : colElements) {

                            // An element without columns has no entry to propagate, so no
                            // recursion is started for it.
                            if (colElement != null && !colElement.getColumns().isEmpty()) {

                                // Recurses: attaches a connection element holding the neighbouring
                                // node's lineage under this column element.
                                retrieveTargetNode(colElement, getNode(), connection);

                                if (!multiColumnElements.contains(colElement)) {
                                    nodeElement.addChildren(colElement);
                                    multiColumnElements.remove(colElement);
                                }
                            }
                        }
                    }

                }

            }
        }

        // Every grouped element is attached here, whether or not any connection matched its table,
        // so mapped tables without a wired connection still show up.
        for (MultiColumnsDataElement e : multiColumnElements) {
            nodeElement.addChildren(e);
        }

        return nodeElement;
    }

    /**
     * The connection argument is not used; the node element is parameterised by the node alone.
     */
    @Override
    protected NodeDataElement createNodeDataElement(IConnection sourceConnection) {
        NodeDataElement nodeElement = DatalineageFactory.eINSTANCE.createNodeDataElement();
        nodeElement.setParameters(getNode());
        return nodeElement;
    }

    /**
     * Finds the column elements of the output table named like the given connection.
     * 
     * @param outputEntriesMap
     * @param connection
     * @return
     */
    private List<MultiColumnsDataElement> findOutputConnectionTableEntry(
            Map<IExternalMapTable, List<MultiColumnsDataElement>> outputEntriesMap, IConnection connection) {

        // Iterates a HashMap key set, so if two tables shared a name, which one is returned would
        // not be fixed.
        for (IExternalMapTable table : outputEntriesMap.keySet()) {
            if (table.getName().equals(connection.getUniqueName())) {
                return outputEntriesMap.get(table);
            }
        }

        return null;
    }

    /**
     * For each source column, it builds "connection.column" (for example "row1" and label "id"
     * give "row1.id") and asks retrieveExpressionsMap for the linked entries. Forward mode reuses
     * or creates one element per table and adds one mapper column per entry. Reverse mode creates
     * one element per source column, registers it under each table with hits, and gives it at most
     * one column: the output entry named like the column in the table named like the connection.
     */
    private Map<IExternalMapTable, List<MultiColumnsDataElement>> retrieveOutputEntry() {

        Map<IExternalMapTable, List<MultiColumnsDataElement>> tableMultiColElementMap = new HashMap<IExternalMapTable, List<MultiColumnsDataElement>>();
        for (IMetadataColumn col : getSourceColumns()) {
            IExternalNode externalNode = getNode().getExternalNode();
            // Without external node data or a stored source connection, the column contributes
            // nothing, so the returned map can be empty.
            if (externalNode != null && externalNode.getExternalData() != null && getSourceConnection() != null) {
                String sourceConExp = getSourceConnection().getUniqueName() + "." + col.getLabel();

                Map<IExternalMapTable, List<IExternalMapEntry>> columnMap = retrieveExpressionsMap(
                        externalNode.getExternalData(), sourceConExp);

                if (isReversible()) {
                    // Reverse mode gives each source column its own element, so columns never
                    // share one here.
                    MultiColumnsDataElement multiColElement = DatalineageFactory.eINSTANCE.createMultiColumnsDataElement();

                    for (IExternalMapTable et : columnMap.keySet()) {
                        List<IExternalMapEntry> entryList = columnMap.get(et);

                        if (entryList != null && !entryList.isEmpty()) {
                            addMultiColElementMap(tableMultiColElementMap, et, multiColElement);
                        }
                    }

                    Map<IExternalMapTable, List<IExternalMapEntry>> outExpMap = externalNode.getExternalData()
                            .getExpressionColumns(null,
                                    new IExternalData.ExternalDataType[] { IExternalData.ExternalDataType.OUTPUT });
                    IExternalMapEntry findEntry = null;
                    IExternalMapTable findTable = null;
                    // The labelled break leaves both loops at the first entry whose name equals
                    // the column label in the table named like the source connection.
                    tableLoop: for (IExternalMapTable table : outExpMap.keySet()) {
                        if (!table.getName().equals(getSourceConnection().getUniqueName())) {
                            continue;
                        }
                        for (IExternalMapEntry entry : (List<IExternalMapEntry>) table.returnTableEntries()) {
                            if (entry.getName().equals(col.getLabel())) {
                                findEntry = entry;
                                findTable = table;
                                break tableLoop;
                            }
                        }
                    }
                    if (findEntry != null && findTable != null) {
                        MapperColumnDataElement colElement = DatalineageFactory.eINSTANCE.createMapperColumnDataElement();
                        colElement.setParameters(findTable, findEntry);
                        colElement.setOperation(DataLineageManager.retrieveColumnOperation(getNode().getComponent()));
                        multiColElement.addColumns(colElement);

                        // The whole map of input entries found for this column is kept on the
                        // element, because retrieveTargetNode reads it in reverse mode to choose
                        // which upstream columns to seed.
                        colElement.setColumnsMap(columnMap);
                    }

                } else {

                    for (IExternalMapTable et : columnMap.keySet()) {
                        List<IExternalMapEntry> entryList = columnMap.get(et);

                        if (entryList != null && !entryList.isEmpty()) {

                            // Only an element taken from the map can already hold columns, so the
                            // duplicate scan below runs only when existed stays true.
                            boolean existed = true;

                            List<MultiColumnsDataElement> multiColElements = tableMultiColElementMap.get(et);

                            MultiColumnsDataElement multiColElement = null;

                            if (multiColElements != null && !multiColElements.isEmpty()) {
                                // Forward mode always adds to the first element listed for the
                                // table, which keeps one element per table across all source
                                // columns.
                                multiColElement = multiColElements.get(0);
                            } else {
                                multiColElement = DatalineageFactory.eINSTANCE.createMultiColumnsDataElement();
                                addMultiColElementMap(tableMultiColElementMap, et, multiColElement);
                                existed = false;
                            }

                            for (IExternalMapEntry entry : entryList) {
                                boolean found = false;
                                if (existed) {
                                    for (ColumnDataElement cdElem : multiColElement.getColumns()) {
                                        if (cdElem instanceof MapperColumnDataElement) {
                                            MapperColumnDataElement cdElem2 = (MapperColumnDataElement) cdElem;
                                            // Table and entry are compared by reference, so two
                                            // source columns reaching the same entry yield a
                                            // single mapper column.
                                            if (cdElem2.getTable() == et && cdElem2.getEntry() == entry) {
                                                found = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (!found) {
                                    MapperColumnDataElement colElement = DatalineageFactory.eINSTANCE
                                            .createMapperColumnDataElement();
                                    colElement.setParameters(et, entry);
                                    colElement.setOperation(DataLineageManager
                                            .retrieveColumnOperation(getNode().getComponent()));

                                    multiColElement.addColumns(colElement);
                                }
                            }
                        }

                    }

                }
            }
        }
        return tableMultiColElementMap;
    }

    /**
     * Adds the element to the list mapped to the given table, creating the list if needed.
     * 
     * @param tableMultiColElementMap
     * @param table
     * @param element
     */
    private void addMultiColElementMap(Map<IExternalMapTable, List<MultiColumnsDataElement>> tableMultiColElementMap,
            IExternalMapTable table, MultiColumnsDataElement element) {

        List<MultiColumnsDataElement> list = tableMultiColElementMap.get(table);

        if (list == null) {
            list = new ArrayList<MultiColumnsDataElement>();
            tableMultiColElementMap.put(table, list);
        }

        if (!list.contains(element)) {
            list.add(element);
        }
    }

    /**
     * Builds a connection element, creates an analyser for the node at the other end (the target,
     * or the source in reverse mode), and seeds it with the connection's metadata columns whose
     * labels match chosen entry names. It then runs that analyser on the connection and nests its
     * result under the connection element, which goes under parentElement. It does nothing for a
     * null connection or a parent that is not a multi-columns element.
     */
    @Override
    protected void retrieveTargetNode(DataElement parentElement, INode source, IConnection connection) {

        if (connection == null) {
            return;
        }

        if (!(parentElement instanceof MultiColumnsDataElement)) {
            return;
        }

        MultiColumnsDataElement parentMultiElement = (MultiColumnsDataElement) parentElement;

        ConnectionDataElement connDataElement = DatalineageFactory.eINSTANCE.createConnectionDataElement();
        connDataElement.setParameters(connection);

        INode target = connection.getTarget();
        if (isReversible()) {
            target = connection.getSource();
        }
        NodeColumnAnalysiser nodeAnalysiser = NodeAnalysiserFactory.createNodeColumnAnalysiser(target, isReversible());

        for (ColumnDataElement colElem : parentMultiElement.getColumns()) {
            if (colElem instanceof MapperColumnDataElement) {
                MapperColumnDataElement mapColElem = (MapperColumnDataElement) colElem;
                IExternalMapTable table = (IExternalMapTable) mapColElem.getTable();
                List<IExternalMapEntry> entries = new ArrayList<IExternalMapEntry>();
                Map<IExternalMapTable, List<IExternalMapEntry>> columnsMap = (Map<IExternalMapTable, List<IExternalMapEntry>>) mapColElem
                        .getColumnsMap();
                // Reverse mode takes the input entries stored in columnsMap for the table named
                // like this connection. If there is none, entries stays empty and nothing is
                // seeded for this column. Forward mode uses the element's own single entry.
                if (isReversible() && columnsMap != null) {
                    for (IExternalMapTable emTable : columnsMap.keySet()) {
                        if (emTable.getName().equals(connection.getUniqueName())) {
                            table = emTable;
                            entries = columnsMap.get(emTable);
                            break;
                        }
                    }
                } else {
                    IExternalMapEntry entry = (IExternalMapEntry) mapColElem.getEntry();
                    if (entry != null) {
                        entries.add(entry);
                    }
                }

                // Only columns of a table carrying the connection's name contribute. For example,
                // table "out1", connection "out1" and entries "id" and "name" add the metadata
                // columns labelled id and name.
                if (table != null && table.getName().equals(connection.getUniqueName()) && !entries.isEmpty()) {
                    IMetadataTable metadataTable = connection.getMetadataTable();
                    if (metadataTable != null) {
                        for (IMetadataColumn column : metadataTable.getListColumns()) {

                            for (IExternalMapEntry entry : entries) {
                                if (entry.getName().equals(column.getLabel())) {
                                    // Columns are added to the list returned by getSourceColumns
                                    // without duplicates, so an entry reached from several column
                                    // elements seeds the column once.
                                    if (!nodeAnalysiser.getSourceColumns().contains(column)) {
                                        nodeAnalysiser.getSourceColumns().add(column);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // The column-analysis flag is passed on before the recursive analysis call so that the
        // whole chain uses the same setting.
        nodeAnalysiser.setAnalysisColumn(isAnalysisColumn());
        DataElement nodeElement = nodeAnalysiser.analysis(connection);

        connDataElement.addChildren(nodeElement);
        parentElement.addChildren(connDataElement);

    }

    /**
     * Forward mode collects OUTPUT entries whose expressions use sourceConExp, then VAR entries
     * using it, then OUTPUT entries using each such "var.entry". Reverse mode locates the output
     * entry named by sourceConExp and collects INPUT entries referenced in its expression, plus
     * INPUT entries referenced by VAR entries that the expression uses. Null data or no output
     * entry gives an empty map.
     */
    @SuppressWarnings("unchecked")
    private Map<IExternalMapTable, List<IExternalMapEntry>> retrieveExpressionsMap(IExternalData extData, String sourceConExp) {

        Map<IExternalMapTable, List<IExternalMapEntry>> expressionsMap = new HashMap<IExternalMapTable, List<IExternalMapEntry>>();

        if (extData != null) {

            if (isReversible()) {

                String tableName = null;
                String colName = null;

                if (sourceConExp != null) {
                    // split takes a regular expression, so the separator is passed through
                    // replaceSpecialChar before splitting.
                    String[] splits = sourceConExp.split(UpdateContextVariablesHelper.replaceSpecialChar("."));
                    // Any result other than exactly two parts, such as a label that itself
                    // contains a dot, leaves both names null, so no output entry is found and an
                    // empty map is returned.
                    if (splits.length == 2) {
                        tableName = splits[0];
                        colName = splits[1];
                    }

                }

                Map<IExternalMapTable, List<IExternalMapEntry>> outExpMap = extData.getExpressionColumns(null,
                        new IExternalData.ExternalDataType[] { IExternalData.ExternalDataType.OUTPUT });
                IExternalMapEntry findEntry = findExternalMapEntry(outExpMap, tableName, colName);
                if (findEntry != null && findEntry.getExpression() != null) {
                    String expression = findEntry.getExpression();

                    Map<IExternalMapTable, List<IExternalMapEntry>> inExpMap = extData.getExpressionColumns(null,
                            new IExternalData.ExternalDataType[] { IExternalData.ExternalDataType.INPUT });

                    Map<IExternalMapTable, List<IExternalMapEntry>> expressionMap = reverseRetrieveExpressionMap(inExpMap,
                            expression);

                    this.addAll(expressionsMap, expressionMap);

                    // Variable entries referenced in the output expression are resolved one level
                    // further, to the input entries their own expressions mention.
                    Map<IExternalMapTable, List<IExternalMapEntry>> varMap = reverseRetrieveExpressionMap(
                            extData.getExpressionColumns(null,
                                    new IExternalData.ExternalDataType[] { IExternalData.ExternalDataType.VAR }),
                            expression);

                    for (IExternalMapTable table : varMap.keySet()) {

                        for (IExternalMapEntry entry : varMap.get(table)) {

                            Map<IExternalMapTable, List<IExternalMapEntry>> inMap = reverseRetrieveExpressionMap(inExpMap,
                                    entry.getExpression());
                            if (inMap != null) {
                                this.addAll(expressionsMap, inMap);
                            }
                        }
                    }
                } else {
                    return expressionsMap;
                }
            } else {
                // The connection and column name is given as the filter, so only entries whose
                // expressions refer to it are returned.
                Map<IExternalMapTable, List<IExternalMapEntry>> outExpMap = extData.getExpressionColumns(sourceConExp,
                        new IExternalData.ExternalDataType[] { IExternalData.ExternalDataType.OUTPUT });
                if (outExpMap != null) {
                    this.addAll(expressionsMap, outExpMap);
                }

                Map<IExternalMapTable, List<IExternalMapEntry>> varExpMap = extData.getExpressionColumns(sourceConExp,
                        new IExternalData.ExternalDataType[] { IExternalData.ExternalDataType.VAR });
                if (varExpMap != null) {

                    for (IExternalMapTable varTable : varExpMap.keySet()) {

                        for (IExternalMapEntry varEntry : varExpMap.get(varTable)) {

                            // Builds the variable's own reference, for example table "Var" and
                            // entry "total" give "Var.total", so that outputs computed from the
                            // variable count too.
                            String expStr = varTable.getName() + "." + varEntry.getName();

                            Map<IExternalMapTable, List<IExternalMapEntry>> varMap = extData.getExpressionColumns(expStr,
                                    new IExternalData.ExternalDataType[] { IExternalData.ExternalDataType.OUTPUT });

                            if (varMap != null) {
                                this.addAll(expressionsMap, varMap);
                            }

                        }
                    }
                } else {
                    return expressionsMap;
                }
            }
        }

        return expressionsMap;
    }

    /**
     * Scans every entry returned by returnTableEntries of the table with the given name, not only
     * the entries listed in the map's value. A null or empty table or column name, or a null map,
     * gives null.
     */
    private IExternalMapEntry findExternalMapEntry(Map<IExternalMapTable, List<IExternalMapEntry>> map, String tableName,
            String colName) {

        if (tableName != null && colName != null && !"".equals(tableName) && !"".equals(colName) && map != null) {

            for (IExternalMapTable table : map.keySet()) {
                if (table.getName().equals(tableName)) {
                    for (IExternalMapEntry entry : (List<IExternalMapEntry>) table.returnTableEntries()) {
                        if (entry.getName().equals(colName)) {
                            return entry;
                        }
                    }
                }
            }

            return null;

        }

        return null;

    }

    /**
     * For each entry of each table in map, it builds "table.entry" and keeps the entry when that
     * reference appears in expression. Matches are grouped by table without duplicates, and a null
     * map gives an empty map.
     */
    private Map<IExternalMapTable, List<IExternalMapEntry>> reverseRetrieveExpressionMap(
            Map<IExternalMapTable, List<IExternalMapEntry>> map, String expression) {

        Map<IExternalMapTable, List<IExternalMapEntry>> tableMap = new HashMap<IExternalMapTable, List<IExternalMapEntry>>();

        if (map != null) {
            for (IExternalMapTable table : map.keySet()) {

                for (IExternalMapEntry entry : (List<IExternalMapEntry>) table.returnTableEntries()) {

                    String exp = table.getName() + "." + entry.getName();

                    if (matchExpression(exp, expression)) {

                        List<IExternalMapEntry> entryList = tableMap.get(table);
                        if (entryList == null) {
                            entryList = new ArrayList<IExternalMapEntry>();
                            tableMap.put(table, entryList);
                        }
                        if (!entryList.contains(entry)) {
                            entryList.add(entry);
                        }
                    }
                }

            }

            return tableMap;
        }

        return tableMap;
    }

    /**
     * Merges sourceMap into targetMap, skipping entries already present. When targetMap has no
     * list for a table, it stores the source's list object itself, so the two maps share that list
     * afterwards.
     */
    private void addAll(Map<IExternalMapTable, List<IExternalMapEntry>> targetMap,
            Map<IExternalMapTable, List<IExternalMapEntry>> sourceMap) {

        for (IExternalMapTable table : sourceMap.keySet()) {
            List<IExternalMapEntry> tlist = targetMap.get(table);
            List<IExternalMapEntry> sList = sourceMap.get(table);
            if (sList != null) {
                if (tlist == null) {
                    targetMap.put(table, sList);
                } else {
                    for (IExternalMapEntry entry : sList) {
                        if (!tlist.contains(entry)) {
                            tlist.add(entry);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a pattern from the reference and reports whether it appears in expression. For
     * "row1.id", the expression "row1.id + 1" matches, and so does "row1.id_x" through the
     * underscore alternative, but "row1.idx" does not match. A malformed pattern yields false.
     */
    private boolean matchExpression(String regex, String expression) {
        PatternCompiler compiler = new Perl5Compiler();
        try {
            // The reference is passed through replaceSpecialChar before being embedded. The
            // leading word boundary stops a match inside a longer name such as "xrow1.id".
            Pattern pattern = compiler.compile("\\b(" + UpdateContextVariablesHelper.replaceSpecialChar(regex) + ")(\\b|\\_)");
            PatternMatcher matcher = new Perl5Matcher();

            ((Perl5Matcher) matcher).setMultiline(true);

            if (!matcher.contains(expression, pattern)) {
                return false;
            } else {
                return true;
            }
        } catch (MalformedPatternException e) {
            return false;
        }
    }

}
