/*
 * Traces column-level lineage through a map node. It starts from the columns arriving on one
 * connection and finds the map table entries those columns feed, or, when the analyser is
 * reversible, the entries that feed them. It groups those entries into multi-column elements per
 * map table, then follows each matching connection to the neighbouring node and analyses it
 * recursively, building a tree of node, column and connection elements. analysis stores the source
 * connection in a field that retrieveOutputEntry reads, so that field must be set before the entry
 * lookup runs. The reversible flag picks the direction throughout: incoming or outgoing
 * connections, source or target node, and plain or unique names.
 */
package org.talend.repository.datalineage.analysis.tools.node.column;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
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
import org.talend.core.model.process.EConnectionType;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.IExternalData;
import org.talend.core.model.process.IExternalData.ExternalDataType;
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
 * Column analyser for one map node; each instance keeps the connection it was last asked to
 * analyse.
 */
public class TELTMapNodeColumnAnalysiser extends NodeColumnAnalysiser {

    /**
     * Set by analysis on each call and read by retrieveOutputEntry; while it is null, no entries
     * are found.
     */
    private IConnection sourceConnection;

    /**
     * Constructor
     */
    public TELTMapNodeColumnAnalysiser(INode node, boolean reversible) {
        super(node, reversible);
    }

    private IConnection getSourceConnection() {
        return this.sourceConnection;
    }

    /**
     * Returns null only when there are no source columns and no connection; otherwise it returns a
     * node element, possibly with no children. The per-table lists are flattened into a set, so an
     * element registered under several map tables is added once. Elements whose table matches a
     * qualifying connection first get that connection's downstream branch from retrieveTargetNode.
     */
    @Override
    public DataElement analysis(IConnection sourceConnection) {
        if (this.getSourceColumns().isEmpty() && sourceConnection == null) {
            return null;
        }
        // Must be stored before retrieveOutputEntry, which builds its connection-qualified column
        // expressions from this field.
        this.sourceConnection = sourceConnection;

        NodeDataElement nodeElement = this.createNodeDataElement(sourceConnection);

        Map<IExternalMapTable, List<MultiColumnsDataElement>> outputEntriesMap = this.retrieveOutputEntry();
        Set<MultiColumnsDataElement> multiColumnElements = new HashSet<MultiColumnsDataElement>();

        for (IExternalMapTable table : outputEntriesMap.keySet()) {
            multiColumnElements.addAll(outputEntriesMap.get(table));
        }

        if (!outputEntriesMap.isEmpty()) {
            List<? extends IConnection> inOutConnections = this.getNode().getOutgoingConnections();
            if (this.isReversible()) {
                inOutConnections = this.getNode().getIncomingConnections();
            }

            for (IConnection connection : inOutConnections) {
                // Only connections passing this category check or of TABLE type are followed; any
                // other connection gets no lineage branch.
                if (connection.getLineStyle().hasConnectionCategory(32)
                        || connection.getLineStyle() == EConnectionType.TABLE) {
                    List<MultiColumnsDataElement> colElements = this.findOutputConnectionTableEntry(outputEntriesMap,
                            connection);

                    if (colElements != null) {
                        for (MultiColumnsDataElement colElement : colElements) {
                            // Elements without columns are skipped, so no branch is built for
                            // them.
                            if (colElement != null && !colElement.getColumns().isEmpty()) {
                                // Attaches the connection element and the next node's analysis
                                // under colElement itself, so the branch is carried along when the
                                // final loop adds the element to the node.
                                this.retrieveTargetNode(colElement, this.getNode(), connection);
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

        // Adds every element found by retrieveOutputEntry, whether or not a matching connection
        // gave it a branch.
        for (MultiColumnsDataElement e : multiColumnElements) {
            nodeElement.addChildren(e);
        }

        return nodeElement;
    }

    /**
     * The element describes this analyser's node; the connection argument plays no part in it.
     */
    @Override
    protected NodeDataElement createNodeDataElement(IConnection sourceConnection) {
        NodeDataElement nodeElement = DatalineageFactory.eINSTANCE.createNodeDataElement();
        nodeElement.setParameters(getNode());
        return nodeElement;
    }

    /**
     * Matches a connection to a map table by name: the unique name when going forward, the plain
     * name when reversible. Returns the list of the first table whose name equals it, or null when
     * none does; analysis treats null as no match.
     */
    private List<MultiColumnsDataElement> findOutputConnectionTableEntry(
            Map<IExternalMapTable, List<MultiColumnsDataElement>> outputEntriesMap, IConnection connection) {
        String connectionName = "";
        if (this.isReversible()) {
            connectionName = connection.getName();
        } else {
            connectionName = connection.getUniqueName();
        }
        for (IExternalMapTable table : outputEntriesMap.keySet()) {
            if (table.getName().equals(connectionName)) {
                return outputEntriesMap.get(table);
            }
        }
        return null;
    }

    /**
     * 
     * Return the table entry which is from connection
     * Table -> Entries
     */
    private Map<IExternalMapTable, List<MultiColumnsDataElement>> retrieveOutputEntry() {
        Map<IExternalMapTable, List<MultiColumnsDataElement>> tableMultiColElementMap = new HashMap<IExternalMapTable, List<MultiColumnsDataElement>>();

        for (IMetadataColumn col : this.getSourceColumns()) {
            IExternalNode externalNode = this.getNode().getExternalNode();
            // Without external data or a stored source connection, no column contributes and the
            // map stays empty.
            if (externalNode != null && externalNode.getExternalData() != null && this.getSourceConnection() != null) {
                String sourceConExp = "";
                if (this.isReversible()) {
                    // The kind of name used here is the opposite of the one
                    // findOutputConnectionTableEntry uses in the same direction.
                    sourceConExp = this.getSourceConnection().getUniqueName() + "." + col.getLabel();
                } else {
                    sourceConExp = this.getSourceConnection().getName() + "." + col.getLabel();
                }

                Map<IExternalMapTable, List<IExternalMapEntry>> columnMap = this.retrieveExpressionsMap(externalNode
                        .getExternalData(), sourceConExp);

                if (this.isReversible()) {
                    // The element is registered under every table with matching entries before any
                    // column is added. Those tables therefore get it even when no named output
                    // entry is found below.
                    MultiColumnsDataElement multiColElement = DatalineageFactory.eINSTANCE.createMultiColumnsDataElement();
                    for (IExternalMapTable et : columnMap.keySet()) {
                        List<IExternalMapEntry> entryList = columnMap.get(et);
                        if (entryList == null || entryList.isEmpty()) {
                            continue;
                        }
                        this.addMultiColElementMap(tableMultiColElementMap, et, multiColElement);
                    }

                    Map<IExternalMapTable, List<IExternalMapEntry>> outExpMap = externalNode.getExternalData()
                            .getExpressionColumns(null, new ExternalDataType[] { ExternalDataType.OUTPUT });
                    // find the named output column
                    IExternalMapEntry findEntry = null;
                    IExternalMapTable findTable = null;
                    // Searches the output table named after the source connection's unique name
                    // for the first entry named like the column; the labelled break stops at the
                    // first hit.
                    tables: for (IExternalMapTable table : outExpMap.keySet()) {
                        if (!table.getName().equals(this.getSourceConnection().getUniqueName())) {
                            continue;
                        }
                        for (IExternalMapEntry entry : table.returnTableEntries()) {
                            if (entry.getName().equals(col.getLabel())) {
                                findEntry = entry;
                                findTable = table;
                                break tables;
                            }
                        }
                    }
                    if (findEntry != null && findTable != null) {
                        MapperColumnDataElement colElement = DatalineageFactory.eINSTANCE.createMapperColumnDataElement();
                        colElement.setParameters(findTable, findEntry);
                        colElement.setOperation(DataLineageManager.retrieveColumnOperation(this.getNode().getComponent()));

                        multiColElement.addColumns(colElement);

                        // The full table-to-entries map is kept on the column, so
                        // retrieveTargetNode can pick the entries for whichever connection it
                        // follows in reverse.
                        colElement.setColumnsMap(columnMap);
                    }

                    // The forward grouping below does not apply to reversible analysis.
                    continue;
                }

                for (IExternalMapTable et : columnMap.keySet()) {
                    List<IExternalMapEntry> entryList = columnMap.get(et);
                    if (entryList == null || entryList.isEmpty()) {
                        continue;
                    }

                    boolean existed = true;
                    List<MultiColumnsDataElement> multiColElements = tableMultiColElementMap.get(et);

                    MultiColumnsDataElement multiColElement = null;
                    // The first element in a table's list is reused for later source columns, so
                    // forward analysis leaves one element per table.
                    if (multiColElements == null || multiColElements.isEmpty()) {
                        multiColElement = DatalineageFactory.eINSTANCE.createMultiColumnsDataElement();
                        this.addMultiColElementMap(tableMultiColElementMap, et, multiColElement);
                        existed = false;
                    } else {
                        multiColElement = multiColElements.get(0);
                    }

                    for (IExternalMapEntry entry : entryList) {
                        boolean found = false;
                        // A fresh element cannot hold duplicates yet, so the scan is skipped. A
                        // reused one is searched by identity of table and entry, so an entry fed
                        // by two source columns is added once.
                        if (existed) {
                            cols: for (ColumnDataElement cdElem : multiColElement.getColumns()) {
                                if (cdElem instanceof MapperColumnDataElement) {
                                    MapperColumnDataElement cdElem2 = (MapperColumnDataElement) cdElem;
                                    if (cdElem2.getTable() == et && cdElem2.getEntry() == entry) {
                                        found = true;
                                        break cols;
                                    }
                                }
                            }
                        }
                        if (!found) {
                            MapperColumnDataElement colElement = DatalineageFactory.eINSTANCE.createMapperColumnDataElement();
                            colElement.setParameters(et, entry);
                            colElement.setOperation(DataLineageManager.retrieveColumnOperation(this.getNode().getComponent()));

                            multiColElement.addColumns(colElement);
                        }
                    }
                }
            }
        }

        return tableMultiColElementMap;
    }

    /**
     * Appends element to the table's list, creating the list on first use and ignoring an element
     * already present.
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
     * 
     * Find the downside/upside nodes.
     * 
     * @param parentElement
     * @param source
     * @param connection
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

        // follow current direction, default will be from source to target
        INode target = connection.getTarget();
        if (this.isReversible()) {
            target = connection.getSource();
        }

        // The factory picks the analyser type for the neighbouring node; its source column list is
        // filled below before analysis is called.
        NodeColumnAnalysiser nodeAnalysiser = NodeAnalysiserFactory.createNodeColumnAnalysiser(target, this.isReversible());

        for (ColumnDataElement colElem : parentMultiElement.getColumns()) {
            if (colElem instanceof MapperColumnDataElement) {
                MapperColumnDataElement mapColElem = (MapperColumnDataElement) colElem;

                IExternalMapTable table = (IExternalMapTable) mapColElem.getTable();
                List<IExternalMapEntry> entries = new ArrayList<IExternalMapEntry>();
                String connName = "";
                Map<IExternalMapTable, List<IExternalMapEntry>> columnsMap = (Map<IExternalMapTable, List<IExternalMapEntry>>) mapColElem
                        .getColumnsMap();
                // Reversible: entries come from the columns map saved by retrieveOutputEntry,
                // taking the table named like the connection. If none matches, table stays the
                // column's own and entries stays empty, so the check below skips the column.
                if (this.isReversible() && columnsMap != null) {
                    connName = connection.getName();
                    for (IExternalMapTable emTable : columnsMap.keySet()) {
                        if (emTable.getName().equals(connName)) {
                            table = emTable;
                            entries = columnsMap.get(emTable);
                            break;
                        }
                    }
                } else {
                    // Forward: the column's own entry is the only one to pass on.
                    connName = connection.getUniqueName();
                    IExternalMapEntry entry = (IExternalMapEntry) mapColElem.getEntry();
                    if (entry != null) {
                        entries.add(entry);
                    }
                }

                // A column whose table is not the one this connection represents belongs to
                // another output and is skipped.
                if (table == null || !table.getName().equals(connName) || entries.isEmpty()) {
                    continue;
                }

                IMetadataTable metadataTable = connection.getMetadataTable();
                if (metadataTable != null) {
                    // Only metadata columns whose label equals an entry name are passed on, and
                    // the contains check keeps the next analyser's source list free of duplicates.
                    for (IMetadataColumn column : metadataTable.getListColumns()) {
                        for (IExternalMapEntry entry : entries) {
                            if (entry.getName().equals(column.getLabel())) {
                                if (!nodeAnalysiser.getSourceColumns().contains(column)) {
                                    nodeAnalysiser.getSourceColumns().add(column);
                                }
                            }
                        }
                    }
                }
            }
        }

        // The analysis-column flag is copied before analysis, so the whole recursive chain runs
        // with the same setting.
        nodeAnalysiser.setAnalysisColumn(this.isAnalysisColumn());
        DataElement nodeElement = nodeAnalysiser.analysis(connection);

        connDataElement.addChildren(nodeElement);
        parentElement.addChildren(connDataElement);
    }

    /**
     * According to the external data, retrieves all expressions which relate to the source connection expression.
     */
    private Map<IExternalMapTable, List<IExternalMapEntry>> retrieveExpressionsMap(IExternalData extData, String sourceConExp) {
        Map<IExternalMapTable, List<IExternalMapEntry>> expressionsMap = new HashMap<IExternalMapTable, List<IExternalMapEntry>>();

        if (extData != null) {
            if (this.isReversible()) {
                String tableName = null;
                String colName = null;
                if (sourceConExp != null) {
                    String[] splits = sourceConExp.split(UpdateContextVariablesHelper.replaceSpecialChar("."));
                    // If the split does not give exactly two parts, both names stay null,
                    // findExternalMapEntry returns null, and the result stays empty.
                    if (splits.length == 2) {
                        tableName = splits[0];
                        colName = splits[1];
                    }
                }
                Map<IExternalMapTable, List<IExternalMapEntry>> outExpMap = extData.getExpressionColumns(null,
                        new ExternalDataType[] { ExternalDataType.OUTPUT });
                IExternalMapEntry findEntry = this.findExternalMapEntry(outExpMap, tableName, colName);

                if (findEntry != null && findEntry.getExpression() != null) {
                    String expression = findEntry.getExpression();
                    Map<IExternalMapTable, List<IExternalMapEntry>> inExpMap = extData.getExpressionColumns(null,
                            new ExternalDataType[] { ExternalDataType.INPUT });
                    Map<IExternalMapTable, List<IExternalMapEntry>> expressionMap = this.reverseRetrieveExpressionMap(inExpMap,
                            expression);
                    this.addAll(expressionsMap, expressionMap);

                    // Variables named in the output expression are followed one level: each
                    // variable's own expression is matched against the input entries.
                    Map<IExternalMapTable, List<IExternalMapEntry>> varMap = this.reverseRetrieveExpressionMap(
                            extData.getExpressionColumns(null, new ExternalDataType[] { ExternalDataType.VAR }), expression);
                    for (IExternalMapTable table : varMap.keySet()) {
                        for (IExternalMapEntry entry : varMap.get(table)) {
                            Map<IExternalMapTable, List<IExternalMapEntry>> inMap = this.reverseRetrieveExpressionMap(inExpMap,
                                    entry.getExpression());
                            if (inMap != null) {
                                this.addAll(expressionsMap, inMap);
                            }
                        }
                    }

                    return expressionsMap;
                }
            } else {

                Map<IExternalMapTable, List<IExternalMapEntry>> outExpMap = extData.getExpressionColumns(sourceConExp,
                        new ExternalDataType[] { ExternalDataType.OUTPUT });
                if (outExpMap != null) {
                    this.addAll(expressionsMap, outExpMap);
                }

                // find (var -> out(?)) expressions
                Map<IExternalMapTable, List<IExternalMapEntry>> varExpMap = extData.getExpressionColumns(sourceConExp,
                        new ExternalDataType[] { ExternalDataType.VAR });
                if (varExpMap != null) {
                    for (IExternalMapTable varTable : varExpMap.keySet()) {
                        for (IExternalMapEntry varEntry : varExpMap.get(varTable)) {
                            // Rebuilds the variable reference as table name, dot, entry name, so
                            // the output entries whose expressions use that variable can be looked
                            // up.
                            String expStr = varTable.getName() + "." + varEntry.getName();
                            Map<IExternalMapTable, List<IExternalMapEntry>> varMap = extData.getExpressionColumns(expStr,
                                    new ExternalDataType[] { ExternalDataType.OUTPUT });
                            if (varMap != null) {
                                this.addAll(expressionsMap, varMap);
                            }
                        }
                    }

                    return expressionsMap;
                }
            }
        }
        return expressionsMap;
    }

    /**
     * Returns the first entry named colName in the first table named tableName. It reads each
     * table's own entries, not the lists held in the map. Null or empty names and a null map give
     * null.
     */
    private IExternalMapEntry findExternalMapEntry(Map<IExternalMapTable, List<IExternalMapEntry>> map, String tableName,
            String colName) {
        if (tableName == null || colName == null || "".equals(tableName) || "".equals(colName)) {
            return null;
        }
        if (map == null) {
            return null;
        }

        for (IExternalMapTable table : map.keySet()) {
            if (table.getName().equals(tableName)) {
                for (IExternalMapEntry entry : table.returnTableEntries()) {
                    if (entry.getName().equals(colName)) {
                        return entry;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Collects every entry whose qualified reference occurs in expression according to
     * matchExpression, grouped by table without duplicates. For example, expression row1.a +
     * row2.b, with input tables row1 holding a and c and row2 holding b, yields row1 with a and
     * row2 with b. A null map gives an empty result.
     */
    private Map<IExternalMapTable, List<IExternalMapEntry>> reverseRetrieveExpressionMap(
            Map<IExternalMapTable, List<IExternalMapEntry>> map, String expression) {
        Map<IExternalMapTable, List<IExternalMapEntry>> tableMap = new HashMap<IExternalMapTable, List<IExternalMapEntry>>();

        if (map == null) {
            return tableMap;
        }
        for (IExternalMapTable table : map.keySet()) {
            for (IExternalMapEntry entry : table.returnTableEntries()) {
                String exp = table.getName() + "." + entry.getName();
                if (this.matchExpression(exp, expression)) {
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

    /**
     * Merges source lists into target per table, skipping entries already present. When the target
     * has no list for a table, the source list object itself is stored, so later merges into that
     * table also add to the source map's list.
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
     * Treats regex as a reference passed through replaceSpecialChar. It checks whether the
     * reference occurs in expression starting at a word boundary and followed by a boundary or an
     * underscore. So row1.a matches in row1.a + 1 and in row1.a_x, but not in row1.ab, since b is
     * neither. A pattern that fails to compile counts as no match.
     */
    private boolean matchExpression(String regex, String expression) {
        PatternCompiler compiler = new Perl5Compiler();
        try {
            Pattern pattern = compiler.compile("\\b(" + UpdateContextVariablesHelper.replaceSpecialChar(regex) + ")(\\b|\\_)");
            PatternMatcher matcher = new Perl5Matcher();
            ((Perl5Matcher) matcher).setMultiline(true);
            if (!matcher.contains(expression, pattern)) {
                return false;
            }
        } catch (MalformedPatternException e) {
            // not the regex
            return false;
        }
        return true;
    }
}
