/*
 * Builds the tree of differences between two versions of a job for the merge viewer, pairing
 * elements from the left and right sides as LinkedDiffElement objects held in JobDiff nodes.
 * generateStructureDifference drives the work: it empties the root, then adds a design step
 * listing moved, retyped, added and removed components, connections and notes. It next adds a
 * parameters step covering contexts, routine dependencies, job settings, component parameters and
 * schemas, connection parameters and note parameters. Each step returns null when it finds
 * nothing, so empty categories never reach the tree. The left side is read as local and the right
 * as remote, so ADDITION marks an element found only on the left and DELETION one found only on
 * the right.
 */
package org.talend.repository.gitmerge.ui.edit.comparator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.compare.structuremergeviewer.IDiffElement;
import org.eclipse.core.runtime.Assert;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.model.context.link.ItemContextLink;
import org.talend.core.model.metadata.IMetadataColumn;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.process.EComponentCategory;
import org.talend.core.model.process.EParameterFieldType;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.IContext;
import org.talend.core.model.process.IContextParameter;
import org.talend.core.model.process.IElement;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.IExternalData;
import org.talend.core.model.process.IExternalNode;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.IProcess;
import org.talend.core.model.process.IProcess2;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.designer.core.model.components.EParameterName;
import org.talend.designer.core.model.components.ElementParameter;
import org.talend.designer.core.model.utils.emf.talendfile.RoutinesParameterType;
import org.talend.designer.core.ui.editor.nodes.Node;
import org.talend.designer.core.ui.editor.nodes.NodeLabel;
import org.talend.designer.core.ui.editor.notes.Note;
import org.talend.designer.core.ui.editor.process.Process;
import org.talend.designer.dbmap.external.data.ExternalDbMapData;
import org.talend.designer.mapper.external.data.ExternalMapperData;
import org.talend.repository.gitmerge.items.AbstractConflictUIItem;
import org.talend.repository.gitmerge.ui.edit.actions.commands.utils.ContextUtils;
import org.talend.repository.gitmerge.ui.edit.actions.commands.utils.ParameterUtils;
import org.talend.repository.gitmerge.ui.edit.contentview.graphical.MergeViewerSide;
import org.talend.repository.gitmerge.ui.edit.model.CompareType;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;
import org.talend.repository.gitmerge.ui.edit.model.element.ColumnPropertyDiffElement;
import org.talend.repository.gitmerge.ui.edit.model.element.ColumnPropertyDiffElement.ColumnProperty;
import org.talend.repository.gitmerge.ui.edit.model.element.ConnectionDiffElement;
import org.talend.repository.gitmerge.ui.edit.model.element.ContextGroupDiffElement;
import org.talend.repository.gitmerge.ui.edit.model.element.ContextParamDiffElement;
import org.talend.repository.gitmerge.ui.edit.model.element.ElementDiff;
import org.talend.repository.gitmerge.ui.edit.model.element.GenericDiffElement;
import org.talend.repository.gitmerge.ui.edit.model.element.LinkedDiffElement;
import org.talend.repository.gitmerge.ui.edit.model.element.MetadataColumnDiffElement;
import org.talend.repository.gitmerge.ui.edit.model.element.NodeDiffElement;
import org.talend.repository.gitmerge.ui.edit.model.element.NoteDiffElement;
import org.talend.repository.gitmerge.ui.edit.model.element.ParameterDiffElement;
import org.talend.repository.gitmerge.ui.edit.model.element.RoutineDiffElement;
import org.talend.repository.gitmerge.ui.edit.model.element.SchemaDiffElement;
import org.talend.repository.gitmerge.ui.utils.GitMergeUtils;

/**
 * Implements ITalendComparator for job processes. Each kind of element is matched by its own key:
 * unique name for components, unique name plus line style for connections, location for notes, and
 * name for context parameters and groups. Routine dependencies match by id and schemas by table
 * name. Job settings, element parameters, child parameters and schema columns are paired by list
 * position.
 */
public class ProcessComparator implements ITalendComparator {

    /**
     * Source of the self and other context links used when pairing context parameters. It stays
     * null with the no-arg constructor, and then generateContextChanges passes null links both to
     * ContextUtils and to the context group elements.
     */
    private AbstractConflictUIItem conflictUIItem;

    /**
     * Leaves conflictUIItem null; the field comment describes what that changes.
     */
    public ProcessComparator() {
    }

    public ProcessComparator(AbstractConflictUIItem conflictUIItem) {
        this.conflictUIItem = conflictUIItem;
    }

    /**
     * Rebuilds the whole tree under root from the left and right elements root already holds. An
     * exception from any step goes to ExceptionHandler instead of propagating, so the tree keeps
     * whatever parts were added before the failure.
     */
    @Override
    public void generateStructureDifference(JobDiff root) {
        IProcess2 process = root.getLeft().getProcess();
        // The current read-only flag is saved first so the finally block can restore it, whether
        // the steps below succeed or throw.
        boolean readonly = process.isReadOnly();
        try {
            // Read-only is lifted while the steps run; generateJobSettingsChanges removes and
            // appends element parameters on both processes during this window.
            process.setReadOnly(false);

            // getChildren returns an array, so removing each child while walking it does not
            // disturb the loop. Starting from an empty root keeps a repeated call from stacking a
            // second copy of the tree beside the first.
            IDiffElement[] children = root.getChildren();
            for (IDiffElement child : children) {
                root.remove(child);
            }

            // The design unit wraps both halves of the result, and its left and right elements are
            // the parents that the design step hangs its elements under.
            GenericDiffElement designUnitLeft = new GenericDiffElement(root.getLeft(), CompareType.JOB_DESIGN_UNIT);
            GenericDiffElement designUnitRight = new GenericDiffElement(root.getRight(), CompareType.JOB_DESIGN_UNIT);
            JobDiff designUnit = new JobDiff(designUnitLeft, designUnitRight);
            root.add(designUnit);

            JobDiff designerChange = generateJobDesignChanges(designUnitLeft, designUnitRight);
            if (designerChange != null) {
                designUnit.add(designerChange);
            }

            // The parameters step sits under the same design unit. Each generator below attaches
            // its category elements to leftParams and rightParams through addChild as a side
            // effect, in the order the generators are called.
            GenericDiffElement leftParams = new GenericDiffElement(designUnitLeft, "Parameters",
                    CompareType.PARAMS_STEP); //$NON-NLS-1$
            GenericDiffElement rightParams = new GenericDiffElement(designUnitRight, "Parameters",
                    CompareType.PARAMS_STEP); //$NON-NLS-1$
            JobDiff paramsDiff = new JobDiff(leftParams, rightParams);

            // The order of these calls fixes the order of children on leftParams and rightParams
            // as well as in paramsDiff. Every generator adds left and right children in pairs,
            // which keeps both sides the same length for the index pairing in
            // generateContentDifference.
            JobDiff contexts = generateContextChanges(leftParams, rightParams);
            JobDiff routineDependencies = generateRoutineDependencyChanges(leftParams, rightParams);
            JobDiff jobsettings = generateJobSettingsChanges(leftParams, rightParams);
            JobDiff components = generateComponentsChanges(leftParams, rightParams);
            JobDiff connectors = generateConnectionsChanges(leftParams, rightParams);
            JobDiff notes = generateNotesChanges(leftParams, rightParams);

            // A null result means that category had no differences, so it is left out of the tree.
            if (contexts != null) {
                paramsDiff.add(contexts);
            }
            if (routineDependencies != null) {
                paramsDiff.add(routineDependencies);
            }
            if (jobsettings != null) {
                paramsDiff.add(jobsettings);
            }
            if (components != null) {
                paramsDiff.add(components);
            }
            if (connectors != null) {
                paramsDiff.add(connectors);
            }
            if (notes != null) {
                paramsDiff.add(notes);
            }

            // The parameters step is attached only when at least one category reported a change;
            // otherwise the design unit holds only the design step, or nothing.
            if (paramsDiff.getChildren().length > 0) {
                designUnit.add(paramsDiff);
            }
        } catch (Exception e) {
            ExceptionHandler.process(e);
        } finally {
            process.setReadOnly(readonly);
        }
    }

    /**
     * Collects position, type and membership differences for the design view. Returns null when
     * components, connections and notes all match, for example when two versions differ only in
     * parameter values.
     */
    private JobDiff generateJobDesignChanges(LinkedDiffElement leftDiffParent, LinkedDiffElement rightDiffParent) {
        IProcess localProcess = leftDiffParent.getProcess();
        IProcess remoteProcess = rightDiffParent.getProcess();

        GenericDiffElement leftDesign = new GenericDiffElement(leftDiffParent, CompareType.DESIGN_STEP, CompareType.DESIGN_STEP);
        GenericDiffElement rightDesign = new GenericDiffElement(rightDiffParent, CompareType.DESIGN_STEP,
                CompareType.DESIGN_STEP);
        JobDiff designDiff = new JobDiff(leftDesign, rightDesign);

        JobDiff componentsDiff = generateComponentsDesignDiff(leftDesign, rightDesign, localProcess, remoteProcess);
        if (componentsDiff != null) {
            designDiff.add(componentsDiff);
        }

        JobDiff connectorsDiff = generateConnectorsDesignDiff(leftDesign, rightDesign, localProcess, remoteProcess);
        if (connectorsDiff != null) {
            designDiff.add(connectorsDiff);
        }

        JobDiff notesDiff = generateNotesDesignDiff(leftDesign, rightDesign, localProcess, remoteProcess);
        if (notesDiff != null) {
            designDiff.add(notesDiff);
        }
        // A design step without any child category is dropped, so the caller can test the result
        // for null.
        return designDiff.getChildren().length > 0 ? designDiff : null;
    }

    /**
     * Pairs graphical nodes by unique name and classifies each pair. Example: local nodes tA_1 and
     * tB_1 against remote nodes tA_1 (moved) and tC_1 give a diff with the default kind for tA_1,
     * an ADDITION for tB_1 and a DELETION for tC_1. Returns null when no pair differs and no node
     * is unmatched.
     */
    @SuppressWarnings("restriction")
    private JobDiff generateComponentsDesignDiff(GenericDiffElement leftDesign, GenericDiffElement rightDesign,
            IProcess localProcess, IProcess remoteProcess) {
        // Copies are taken because matched remote nodes are removed from remoteNodes, so the nodes
        // left after the loop are exactly those found only on the remote side.
        List<INode> localNodes = new ArrayList<>(localProcess.getGraphicalNodes());
        List<INode> remoteNodes = new ArrayList<>(remoteProcess.getGraphicalNodes());

        GenericDiffElement leftComponents = new GenericDiffElement(leftDesign, CompareType.COMPONENTS, CompareType.DESIGN_STEP);
        GenericDiffElement rightComponents = new GenericDiffElement(rightDesign, CompareType.COMPONENTS, CompareType.DESIGN_STEP);
        JobDiff componentsDiff = new JobDiff(leftComponents, rightComponents);

        for (INode localNode : localNodes) {
            INode remoteNode = null;
            for (INode node : remoteNodes) {
                // A local node with a null unique name never matches, so it is reported as an
                // addition.
                if (localNode.getUniqueName() != null && localNode.getUniqueName().equals(node.getUniqueName())) {
                    remoteNode = node;
                    break;
                }
            }

            if (remoteNode != null) {
                remoteNodes.remove(remoteNode);
                NodeLabel localLabel = ((Node) localNode).getNodeLabel();
                NodeLabel remoteLabel = ((Node) remoteNode).getNodeLabel();
                // Movement of the node or of its label is tested first. A node that both moved and
                // changed component type is therefore reported once, with the default kind, not as
                // CHANGE.
                if (localNode.getPosX() != remoteNode.getPosX() || localNode.getPosY() != remoteNode.getPosY()
                        || !localLabel.getOffset().equals(remoteLabel.getOffset())) {
                    JobDiff componentDiff = createComponentDesignDiff(leftComponents, rightComponents, localNode.getUniqueName());
                    componentsDiff.add(componentDiff);
                } else if (!localNode.getComponent().getOriginalName()
                        .equals(remoteNode.getComponent().getOriginalName())) {
                    JobDiff componentDiff = createComponentDesignDiff(leftComponents, rightComponents, localNode.getUniqueName());
                    componentDiff.setKind(Differencer.CHANGE);
                    componentsDiff.add(componentDiff);
                }
            } else {
                JobDiff componentDiff = createComponentDesignDiff(leftComponents, rightComponents, localNode.getUniqueName());
                componentDiff.setKind(Differencer.ADDITION);
                componentsDiff.add(componentDiff);
            }
        }

        // Every remote node left unmatched is reported as a DELETION under its own unique name.
        if (!remoteNodes.isEmpty()) {
            for (INode remoteNode : remoteNodes) {
                JobDiff componentDiff = createComponentDesignDiff(leftComponents, rightComponents, remoteNode.getUniqueName());
                componentDiff.setKind(Differencer.DELETION);
                componentsDiff.add(componentDiff);
            }
        }
        return componentsDiff.getChildren().length > 0 ? componentsDiff : null;
    }

    /**
     * Both sides refer to the element by the same unique name. Each NodeDiffElement is created
     * under its own side's category, so the left and right trees grow in step.
     */
    private JobDiff createComponentDesignDiff(GenericDiffElement leftComponents, GenericDiffElement rightComponents, String uniqueName) {
        NodeDiffElement leftComponent = new NodeDiffElement(leftComponents, uniqueName, CompareType.NODE, CompareType.DESIGN_STEP);
        NodeDiffElement rightComponent = new NodeDiffElement(rightComponents, uniqueName, CompareType.NODE,
                CompareType.DESIGN_STEP);
        return new JobDiff(leftComponent, rightComponent);
    }

    /**
     * Applies the scheme of generateComponentsDesignDiff to connections. Two connections count as
     * the same only when both unique name and line style match. A matched pair is reported when
     * its source node, target node or connector name differs. Returns null when nothing differs.
     */
    @SuppressWarnings("restriction")
    private JobDiff generateConnectorsDesignDiff(GenericDiffElement leftDesign, GenericDiffElement rightDesign,
            IProcess localProcess, IProcess remoteProcess) {
        GenericDiffElement leftConnectors = new GenericDiffElement(leftDesign, CompareType.CONNECTORS, CompareType.DESIGN_STEP);
        GenericDiffElement rightConnectors = new GenericDiffElement(rightDesign, CompareType.CONNECTORS, CompareType.DESIGN_STEP);
        JobDiff connectorsDiff = new JobDiff(leftConnectors, rightConnectors);

        List<INode> localNodes = new ArrayList<>(localProcess.getGraphicalNodes());
        List<INode> remoteNodes = new ArrayList<>(remoteProcess.getGraphicalNodes());

        List<IConnection> localConnections = new ArrayList<>();
        List<IConnection> remoteConnections = new ArrayList<>();
        // Connections are gathered from the outgoing lists only, so each one is collected once,
        // through its source node.
        for (INode localNode : localNodes) {
            localConnections.addAll(localNode.getOutgoingConnections());
        }
        for (INode remoteNode : remoteNodes) {
            remoteConnections.addAll(remoteNode.getOutgoingConnections());
        }
        for (IConnection localConn : localConnections) {
            IConnection remoteConn = null;
            for (IConnection conn : remoteConnections) {
                if (localConn.getUniqueName().equals(conn.getUniqueName())
                        && localConn.getLineStyle() == conn.getLineStyle()) {
                    remoteConn = conn;
                    break;
                }
            }

            if (remoteConn != null) {
                // Removing the match lets a remote connection pair with at most one local
                // connection; whatever remains after the loop exists only remotely.
                remoteConnections.remove(remoteConn);
                // Rewiring under an unchanged name, such as moving a link's source from tA_1 to
                // tC_1, shows as a diff with the default kind.
                if (!localConn.getSource().getUniqueName().equals(remoteConn.getSource().getUniqueName())
                        || !localConn.getTarget().getUniqueName().equals(remoteConn.getTarget().getUniqueName())
                        || !localConn.getConnectorName().equals(remoteConn.getConnectorName())) {
                    JobDiff connDiff = createConnectionDesignDiff(leftConnectors, rightConnectors, localConn.getUniqueName());
                    connectorsDiff.add(connDiff);
                }
            } else {
                JobDiff connDiff = createConnectionDesignDiff(leftConnectors, rightConnectors, localConn.getUniqueName());
                connDiff.setKind(Differencer.ADDITION);
                connectorsDiff.add(connDiff);
            }
        }
        if (!remoteConnections.isEmpty()) {
            for (IConnection remoteConn : remoteConnections) {
                String uniqueName = remoteConn.getUniqueName();
                JobDiff connDiff = createConnectionDesignDiff(leftConnectors, rightConnectors, uniqueName);
                connDiff.setKind(Differencer.DELETION);
                connectorsDiff.add(connDiff);
            }
        }
        return connectorsDiff.getChildren().length > 0 ? connectorsDiff : null;
    }

    private JobDiff createConnectionDesignDiff(GenericDiffElement leftConnectors, GenericDiffElement rightConnectors,
            String uniqueName) {
        ConnectionDiffElement leftConnection = new ConnectionDiffElement(leftConnectors, uniqueName, CompareType.CONNECITON,
                CompareType.DESIGN_STEP);
        ConnectionDiffElement rightConnection = new ConnectionDiffElement(rightConnectors, uniqueName, CompareType.CONNECITON,
                CompareType.DESIGN_STEP);
        return new JobDiff(leftConnection, rightConnection);
    }

    /**
     * Notes have no name, so they are paired by location. A note moved from (10,10) to (40,10)
     * therefore shows as an ADDITION at the local location and a DELETION at the remote one. A
     * pair at the same location is reported when its text, size or opacity differs.
     */
    private JobDiff generateNotesDesignDiff(GenericDiffElement leftDesign, GenericDiffElement rightDesign, IProcess localProcess,
            IProcess remoteProcess) {
        // Only the remote list is copied, because only that list has matched notes removed from
        // it.
        List<Note> localNotes = ((Process) localProcess).getNotes();
        List<Note> remoteNotes = new ArrayList<>(((Process) remoteProcess).getNotes());

        GenericDiffElement leftNotes = new GenericDiffElement(leftDesign, CompareType.NOTES, CompareType.DESIGN_STEP);
        GenericDiffElement rightNotes = new GenericDiffElement(rightDesign, CompareType.NOTES, CompareType.DESIGN_STEP);
        JobDiff notesDiff = new JobDiff(leftNotes, rightNotes);

        for (Note localNote : localNotes) {
            Note remoteNote = null;

            for (Note note : remoteNotes) {
                if (localNote.getLocation().equals(note.getLocation())) {
                    remoteNote = note;
                    break;
                }
            }
            if (remoteNote != null) {
                remoteNotes.remove(remoteNote);
                // The diff is created before it is known whether anything changed, and it is
                // simply dropped when nothing did.
                JobDiff noteDiff = createNoteDesginDiff(leftNotes, rightNotes, localNote.getLocation());
                Dimension localSize = localNote.getSize();
                Dimension remotSize = remoteNote.getSize();

                // Null local text against non-null remote text counts as changed. Non-null local
                // text is compared with equals, so non-null against null also counts. Two null
                // texts count as unchanged.
                boolean textChanged = (localNote.getText() == null && remoteNote.getText() != null) || (localNote.getText() != null
                        && !localNote.getText().equals(remoteNote.getText()));
                boolean sizeChanged = !localSize.equals(remotSize);
                if (textChanged || sizeChanged || (remoteNote.isOpaque() != localNote.isOpaque())) {
                    notesDiff.add(noteDiff);
                }
            } else {
                JobDiff noteDiff = createNoteDesginDiff(leftNotes, rightNotes, localNote.getLocation());
                noteDiff.setKind(Differencer.ADDITION);
                notesDiff.add(noteDiff);
            }
        }

        if (!remoteNotes.isEmpty()) {
            for (Note remoteNote : remoteNotes) {
                JobDiff noteDiff = createNoteDesginDiff(leftNotes, rightNotes, remoteNote.getLocation());
                noteDiff.setKind(Differencer.DELETION);
                notesDiff.add(noteDiff);
            }
        }
        return notesDiff.getChildren().length > 0 ? notesDiff : null;
    }

    private JobDiff createNoteDesginDiff(GenericDiffElement leftNotes, GenericDiffElement rightNotes, Point location) {
        NoteDiffElement leftNote = new NoteDiffElement(leftNotes, location, CompareType.NOTE, CompareType.DESIGN_STEP);
        NoteDiffElement rightNote = new NoteDiffElement(rightNotes, location, CompareType.NOTE, CompareType.DESIGN_STEP);
        return new JobDiff(leftNote, rightNote);
    }

    /**
     * Builds one parameter element for each context variable name found on either side. Under it
     * goes one group element for each group name found on either side, so a variable missing from
     * a group still gets a slot. The category is attached to the parents only when some variable
     * and group pair is missing on a side or differs. Groups whose values match are marked
     * resolved.
     */
    @SuppressWarnings("restriction")
    private JobDiff generateContextChanges(LinkedDiffElement leftDiffParent, LinkedDiffElement rightDiffParent) {
        IProcess localProcess = leftDiffParent.getProcess();
        IProcess remoteProcess = rightDiffParent.getProcess();

        ItemContextLink selfVersionContextLink = null;
        ItemContextLink otherVersionContextLink = null;
        // Context links are read only when a conflict item is known; without one, null links reach
        // ContextUtils and the group elements.
        if (conflictUIItem != null) {
            selfVersionContextLink = GitMergeUtils.readSelfVersionContextLink(conflictUIItem.getConflictItem());
            otherVersionContextLink = GitMergeUtils.readOtherVersionContextLink(conflictUIItem.getConflictItem());
        }

        // These elements are created without a parent. They are attached to the passed parents
        // only at the end, once a change is confirmed.
        GenericDiffElement leftContexts = new GenericDiffElement(null, CompareType.CONTEXTS);
        GenericDiffElement rightContexts = new GenericDiffElement(null, CompareType.CONTEXTS);
        JobDiff contextsDiff = new JobDiff(leftContexts, rightContexts);

        // Only the default context is read to collect names. contextParamNames keeps first-seen
        // order, local names before remote-only ones, and localParamSet records which names exist
        // locally. Example: local [host, port] and remote [port, user] give [host, port, user].
        List<String> contextParamNames = new ArrayList<>();
        Set<String> localParamSet = new HashSet<>();

        for (IContextParameter param : localProcess.getContextManager().getDefaultContext().getContextParameterList()) {
            contextParamNames.add(param.getName());
            localParamSet.add(param.getName());
        }
        for (IContextParameter param : remoteProcess.getContextManager().getDefaultContext().getContextParameterList()) {
            if (!contextParamNames.contains(param.getName())) {
                contextParamNames.add(param.getName());
            }
        }

        // Group names are merged the same way: local order first, then the groups that exist only
        // remotely.
        List<String> contextGroupNames = new ArrayList<>();
        for (IContext group : localProcess.getContextManager().getListContext()) {
            contextGroupNames.add(group.getName());
        }
        for (IContext group : remoteProcess.getContextManager().getListContext()) {
            if (!contextGroupNames.contains(group.getName())) {
                contextGroupNames.add(group.getName());
            }
        }

        List<LinkedDiffElement> resolvedElement = new ArrayList<>();
        boolean contextChanged = false;
        // Holds the names of remote parameters already paired, including pairs found by
        // findContextParameterById under a different name. Example: if local db_host is paired
        // with remote dbHost, dbHost is recorded here and later skipped when it comes up as a
        // remote-only name.
        Set<String> processedRemoteParam = new HashSet<>();
        for (String paramName : contextParamNames) {
            boolean isFirstGroup = true;
            if (!localParamSet.contains(paramName) && processedRemoteParam.contains(paramName)) {
                // skip remote only param already matched to a local one
                continue;
            }
            ContextParamDiffElement leftParam = null;
            ContextParamDiffElement rightParam = null;
            for (String groupName : contextGroupNames) {
                // The name check handles a lookup that returns a context of another name when the
                // requested group is absent, setting that side to null.
                IContext localGroup = localProcess.getContextManager().getContext(groupName);
                if (!groupName.equals(localGroup.getName())) {// mean not find
                    localGroup = null;
                }
                IContext remoteGroup = remoteProcess.getContextManager().getContext(groupName);
                if (!groupName.equals(remoteGroup.getName())) {// mean not find
                    remoteGroup = null;
                }

                IContextParameter localParam = null;
                IContextParameter remoteParam = null;

                if (localGroup != null) {
                    localParam = localGroup.getContextParameter(paramName);
                }
                // The link-aware lookup runs first whenever a local parameter exists, and a plain
                // lookup by the same name is the fallback.
                if (remoteGroup != null) {
                    if (localParam != null) {
                        remoteParam = ContextUtils.findContextParameterById(remoteGroup, otherVersionContextLink, localParam,
                                selfVersionContextLink);
                    }
                    if (remoteParam == null) {
                        remoteParam = remoteGroup.getContextParameter(paramName);
                    }
                    if (remoteParam != null) {
                        processedRemoteParam.add(remoteParam.getName());
                    }
                }

                // The parameter elements are created once, on the first group. The right one is
                // named after the remote match when there is one, so a parameter renamed remotely
                // shows its remote name on the right.
                if (isFirstGroup) {
                    leftParam = new ContextParamDiffElement(leftContexts, paramName, CompareType.CONTEXT_PARAM);
                    rightParam = new ContextParamDiffElement(rightContexts, remoteParam == null ? paramName
                            : remoteParam.getName(), CompareType.CONTEXT_PARAM);
                    setupLink(leftParam, rightParam);
                    isFirstGroup = false;
                }
                // Every group gets a pair of elements, whether or not the parameter exists in that
                // group on either side.
                ContextGroupDiffElement leftGroup = new ContextGroupDiffElement(leftParam, groupName, CompareType.CONTEXT_GROUP,
                        selfVersionContextLink);
                ContextGroupDiffElement rightGroup = new ContextGroupDiffElement(rightParam, groupName, CompareType.CONTEXT_GROUP,
                        otherVersionContextLink);
                setupLink(leftGroup, rightGroup);
                // Pairs whose values are sameAs are collected here and flagged resolved only after
                // the whole loop has built every element.
                if (localParam != null && remoteParam != null && localParam.sameAs(remoteParam)) {
                    resolvedElement.add(leftGroup);
                    resolvedElement.add(rightGroup);
                }
                // A single missing or differing pair is enough to report the whole contexts
                // category.
                contextChanged = contextChanged || remoteParam == null || localParam == null
                        || !remoteParam.sameAs(localParam);
            }
        }
        if (contextChanged) {
            leftDiffParent.addChild(leftContexts);
            rightDiffParent.addChild(rightContexts);
        }
        for (LinkedDiffElement resolved : resolvedElement) {
            resolved.setConflictResolved(true);
        }
        return contextChanged ? contextsDiff : null;
    }

    /**
     * Compares the routine dependency lists stored in each side's process item, matching entries
     * by id. Only presence is compared: an entry on both sides yields nothing, a local-only entry
     * an ADDITION with no routine on the right, and a remote-only entry a DELETION with no routine
     * on the left. Example: local ids {r1, r2} against remote {r2, r3} give an ADDITION for r1 and
     * a DELETION for r3.
     */
    private JobDiff generateRoutineDependencyChanges(LinkedDiffElement leftDiffParent, LinkedDiffElement rightDiffParent) {
        Process localProcess = (Process) leftDiffParent.getProcess();
        Process remoteProcess = (Process) rightDiffParent.getProcess();

        List<RoutinesParameterType> localDependencies = new ArrayList<>();
        // When a side's item is not a ProcessItem its list stays empty, so every entry on the
        // other side is reported.
        Item localItem = localProcess.getProperty().getItem();
        if (localItem instanceof ProcessItem) {
            localDependencies.addAll(((ProcessItem) localItem).getProcess().getParameters().getRoutinesParameter());
        }
        List<RoutinesParameterType> remoteDependencies = new ArrayList<>();
        Item remoteItem = remoteProcess.getProperty().getItem();
        if (remoteItem instanceof ProcessItem) {
            remoteDependencies.addAll(((ProcessItem) remoteItem).getProcess().getParameters().getRoutinesParameter());
        }

        GenericDiffElement leftDependencies = new GenericDiffElement(null, CompareType.ROUTINE_DEPENDENCIES);
        GenericDiffElement rightDependencies = new GenericDiffElement(null, CompareType.ROUTINE_DEPENDENCIES);
        JobDiff dependencyDiff = new JobDiff(leftDependencies, rightDependencies);
        boolean routineDependencieChanged = false;
        if (localDependencies != null) {
            for (RoutinesParameterType localDependency : localDependencies) {
                RoutinesParameterType remoteDependency = null;
                for (RoutinesParameterType dep : remoteDependencies) {
                    if (localDependency.getId().equals(dep.getId())) {
                        remoteDependency = dep;
                        break;
                    }
                }
                if (remoteDependency != null) {
                    // Matched remote entries are dropped, so the remainder after the loop is
                    // exactly the remote-only set.
                    remoteDependencies.remove(remoteDependency);
                } else {
                    routineDependencieChanged = true;
                    RoutineDiffElement leftNode = new RoutineDiffElement(leftDependencies, localDependency,
                            CompareType.DEPENDET_ROUTINE);
                    // The right element carries no routine, which marks the dependency as present
                    // only locally.
                    RoutineDiffElement rightNode = new RoutineDiffElement(rightDependencies, null, CompareType.DEPENDET_ROUTINE);
                    JobDiff noteDiff = new JobDiff(leftNode, rightNode);
                    noteDiff.setKind(Differencer.ADDITION);
                    dependencyDiff.add(noteDiff);
                }
            }
        }

        if (!remoteDependencies.isEmpty()) {
            routineDependencieChanged = true;
            for (RoutinesParameterType remoteNote : remoteDependencies) {
                RoutineDiffElement leftNote = new RoutineDiffElement(leftDependencies, null, CompareType.DEPENDET_ROUTINE);
                RoutineDiffElement rightNote = new RoutineDiffElement(rightDependencies, remoteNote, CompareType.DEPENDET_ROUTINE);
                JobDiff noteDiff = new JobDiff(leftNote, rightNote);
                noteDiff.setKind(Differencer.DELETION);
                dependencyDiff.add(noteDiff);
            }
        }
        if (routineDependencieChanged) {
            leftDiffParent.addChild(leftDependencies);
            rightDiffParent.addChild(rightDependencies);
        }
        return routineDependencieChanged ? dependencyDiff : null;
    }

    /**
     * Compares the processes' own element parameters pair by position. Differing parameters are
     * sorted into Stats & Logs, Extra and other groups, and deployment properties into a
     * deployment group, all under a job-settings element. Empty groups are left out, and the
     * category reaches the parents only when some group has content.
     */
    @SuppressWarnings("restriction")
    private JobDiff generateJobSettingsChanges(LinkedDiffElement leftDiffElement, LinkedDiffElement rightDiffElement) {
        IProcess2 localProcess = leftDiffElement.getProcess();
        IProcess2 remoteProcess = rightDiffElement.getProcess();

        // Deployment parameters appended by an earlier run are taken out before comparing.
        localProcess.getElementParameters().removeIf(ParameterUtils::isDeploymentParameter);
        remoteProcess.getElementParameters().removeIf(ParameterUtils::isDeploymentParameter);

        // Parameters are paired by index, not looked up by name. The remote list must therefore
        // hold at least as many parameters as the local one, in the same order.
        List<IElementParameter> localParameters = new ArrayList<>(localProcess.getElementParameters());
        List<IElementParameter> remoteParameters = new ArrayList<>(remoteProcess.getElementParameters());

        GenericDiffElement leftSettings = new GenericDiffElement(null, CompareType.JOB_SETTINGS);
        GenericDiffElement leftStatsLogs = new GenericDiffElement(null, CompareType.JOB_SETTINGS_STATS_LOGS);
        GenericDiffElement leftExtra = new GenericDiffElement(null, CompareType.JOB_SETTINGS_EXTRA);
        GenericDiffElement leftDeploy = new GenericDiffElement(null, CompareType.JOB_SETTINGS_DEPLOYMENT);
        GenericDiffElement leftOtherParam = new GenericDiffElement(null, CompareType.JOB_SETTINGS_OTHERS);

        GenericDiffElement rightSettings = new GenericDiffElement(null, CompareType.JOB_SETTINGS);
        GenericDiffElement rightStatsLogs = new GenericDiffElement(null, CompareType.JOB_SETTINGS_STATS_LOGS);
        GenericDiffElement rightExtra = new GenericDiffElement(null, CompareType.JOB_SETTINGS_EXTRA);
        GenericDiffElement rightDeploy = new GenericDiffElement(null, CompareType.JOB_SETTINGS_DEPLOYMENT);
        GenericDiffElement rightOtherParm = new GenericDiffElement(null, CompareType.JOB_SETTINGS_OTHERS);

        JobDiff settingsDiff = new JobDiff(leftSettings, rightSettings);
        int size = localParameters.size();
        for (int i = 0; i < size; i++) {
            IElementParameter localParam = localParameters.get(i);
            // AUTHOR and UPDATE_COMPONENTS are never compared.
            if (EParameterName.AUTHOR.name().equals(localParam.getName())
                    || EParameterName.UPDATE_COMPONENTS.name().equals(localParam.getName())) {
                continue;
            }
            IElementParameter remoteParam = remoteParameters.get(i);

            GenericDiffElement leftCategory = null;
            GenericDiffElement rightCategory = null;

            // Only the local parameter's category picks the group, and both sides go to the
            // matching group in their own tree.
            if (localParam.getCategory() == EComponentCategory.EXTRA) {
                leftCategory = leftExtra;
                rightCategory = rightExtra;
            } else if (localParam.getCategory() == EComponentCategory.STATSANDLOGS) {
                leftCategory = leftStatsLogs;
                rightCategory = rightStatsLogs;
            } else {
                leftCategory = leftOtherParam;
                rightCategory = rightOtherParm;
            }

            // A parameter differs when ObjectUtils.equals finds the values different, with two
            // nulls counting as equal, or when any child value differs by position.
            if (!ObjectUtils.equals(localParam.getValue(), remoteParam.getValue())
                    || isChildParamChanged(localParam, remoteParam)) {
                // The new elements are not stored. Passing the category as parent places them
                // under it, and the children counts checked below are how changes are detected.
                new ParameterDiffElement(leftCategory, localParam.getName(), CompareType.PARAMETERS);
                new ParameterDiffElement(rightCategory, remoteParam.getName(), CompareType.PARAMETERS);
            }
        }

        // Deployment values live in additional properties, not element parameters, so they are
        // compared separately into the deployment group.
        generateJobSettingAdditionalProperties(leftDeploy, rightDeploy, localProcess, remoteProcess);

        boolean jobSettingChanged = false;
        // Groups are added in a fixed order, Stats & Logs, Extra, Deployment, others, each as a
        // left and right pair.
        if (leftStatsLogs.getChildren().length > 0) {
            leftSettings.addChild(leftStatsLogs);
            rightSettings.addChild(rightStatsLogs);
            jobSettingChanged = true;
        }
        if (leftExtra.getChildren().length > 0) {
            leftSettings.addChild(leftExtra);
            rightSettings.addChild(rightExtra);
            jobSettingChanged = true;
        }
        if (leftDeploy.getChildren().length > 0) {
            leftSettings.addChild(leftDeploy);
            rightSettings.addChild(rightDeploy);
            jobSettingChanged = true;
        }
        if (leftOtherParam.getChildren().length > 0) {
            leftSettings.addChild(leftOtherParam);
            rightSettings.addChild(rightOtherParm);
            jobSettingChanged = true;
        }
        if (jobSettingChanged) {
            leftDiffElement.addChild(leftSettings);
            rightDiffElement.addChild(rightSettings);
        }
        return jobSettingChanged ? settingsDiff : null;
    }

    /**
     * Compares the group id, user version and publish-as-snapshot flag. Each call adds a parameter
     * pair only when its property differs.
     */
    @SuppressWarnings("restriction")
    private void generateJobSettingAdditionalProperties(GenericDiffElement leftDeploy, GenericDiffElement rightDeploy,
            IProcess2 localProcess, IProcess2 remoteProcess) {
        generateJobSettingDeploymentParameters(leftDeploy, rightDeploy, localProcess, remoteProcess,
                "GROUP_ID", EParameterFieldType.TEXT); //$NON-NLS-1$
        generateJobSettingDeploymentParameters(leftDeploy, rightDeploy, localProcess, remoteProcess,
                "USER_VERSION", EParameterFieldType.TEXT); //$NON-NLS-1$
        generateJobSettingDeploymentParameters(leftDeploy, rightDeploy, localProcess, remoteProcess,
                "PUBLISH_AS_SNAPSHOT", EParameterFieldType.CHECK); //$NON-NLS-1$
    }

    /**
     * Compares one additional property by its String.valueOf text, so a missing key and a stored
     * null both read as "null" and match each other. Example: local "1.0" against a remote without
     * the key compares "1.0" with "null" and is reported. On a difference a deployment parameter
     * is created for each process, appended to its element parameters and named by a parameter
     * element carrying the given field type.
     */
    private void generateJobSettingDeploymentParameters(GenericDiffElement leftDeploy, GenericDiffElement rightDeploy,
            IProcess2 localProcess, IProcess2 remoteProcess, String propertyKey, EParameterFieldType fieldType) {
        @SuppressWarnings("restriction")
        Map<Object, Object> localProperties = localProcess.getAdditionalProperties();
        @SuppressWarnings("restriction")
        Map<Object, Object> remoteProperties2 = remoteProcess.getAdditionalProperties();
        Object localValue = localProperties.get(propertyKey);
        Object remoteValue = remoteProperties2.get(propertyKey);

        boolean sameGroup = StringUtils.equals(String.valueOf(localValue), String.valueOf(remoteValue));
        if (!sameGroup) {
            ElementParameter localParam = ParameterUtils.createDeploymentParamter(localProcess, propertyKey, fieldType);
            ElementParameter remoteParam = ParameterUtils.createDeploymentParamter(remoteProcess, propertyKey, fieldType);
            // The appended parameters stay on both processes after this call. A later run's
            // removeIf in generateJobSettingsChanges keeps them out of the positional comparison.
            localProcess.getElementParameters().add(localParam);
            remoteProcess.getElementParameters().add(remoteParam);
            ParameterDiffElement leftElement = new ParameterDiffElement(leftDeploy, localParam.getName(), CompareType.PARAMETERS);
            leftElement.setFieldType(fieldType);
            ParameterDiffElement rightElement = new ParameterDiffElement(rightDeploy, remoteParam.getName(), CompareType.PARAMETERS);
            rightElement.setFieldType(fieldType);
        }
    }

    /**
     * Compares child parameters pair by position, in the order their map values are returned. It
     * walks as many entries as the remote side has and stops at the first differing value. A
     * parameter without children reports false whatever the remote side holds, and otherwise the
     * local side must have at least as many children as the remote.
     */
    @SuppressWarnings("restriction")
    private boolean isChildParamChanged(IElementParameter localParam, IElementParameter remoteParam) {
        if (localParam.getChildParameters().size() > 0) {
            List<IElementParameter> localChildren = new ArrayList<>(localParam.getChildParameters().values());
            List<IElementParameter> remoteChildren = new ArrayList<>(remoteParam.getChildParameters().values());
            for (int j = 0; j < remoteChildren.size(); j++) {
                IElementParameter remoteChild = remoteChildren.get(j);
                IElementParameter localChild = localChildren.get(j);
                if (!ObjectUtils.equals(localChild.getValue(), remoteChild.getValue())) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Pairs nodes that have the same component type and unique name on both sides, then compares
     * their parameters, schemas and external mapper data. Unpaired nodes are skipped, so component
     * additions and deletions appear only in the design step. A pair enters the tree only when at
     * least one sub-diff was produced.
     */
    private JobDiff generateComponentsChanges(LinkedDiffElement leftDiffParent, LinkedDiffElement rightDiffParent) {
        IProcess localProcess = leftDiffParent.getProcess();
        IProcess remoteProcess = rightDiffParent.getProcess();

        List<INode> localNodes = new ArrayList<>(localProcess.getGraphicalNodes());
        List<INode> remoteNodes = new ArrayList<>(remoteProcess.getGraphicalNodes());

        GenericDiffElement leftComponents = new GenericDiffElement(null, CompareType.COMPONENTS);
        GenericDiffElement rightComponents = new GenericDiffElement(null, CompareType.COMPONENTS);
        JobDiff componentsDiff = new JobDiff(leftComponents, rightComponents);

        boolean componentChanged = false;
        for (INode localNode : localNodes) {
            INode remoteNode = null;
            for (INode node : remoteNodes) {
                // Because the component type must match, a node whose type changed under the same
                // name is not compared here; the design step reports it as CHANGE.
                boolean isSameKindComponent = StringUtils.equals(localNode.getComponent().getOriginalName(), node.getComponent()
                        .getOriginalName());
                if (isSameKindComponent && localNode.getUniqueName() != null
                        && localNode.getUniqueName().equals(node.getUniqueName())) {
                    remoteNode = node;
                    break;
                }
            }
            if (remoteNode != null) {
                remoteNodes.remove(remoteNode);
                // These elements start without a parent. The sub-generators attach children to
                // them, and they join the category only when the node turns out to have changed.
                NodeDiffElement leftComponent = new NodeDiffElement(null, localNode.getUniqueName(), CompareType.NODE);
                leftComponent.setShowImage(false);
                NodeDiffElement rightComponent = new NodeDiffElement(null, remoteNode.getUniqueName(), CompareType.NODE);
                rightComponent.setShowImage(false);

                JobDiff nodeDiff = new JobDiff(leftComponent, rightComponent);
                JobDiff paramDiff = generateParameterChanges(leftComponent, rightComponent, localNode, remoteNode);
                if (paramDiff != null) {
                    nodeDiff.add(paramDiff);
                }
                List<JobDiff> schemasDiff = generateSchemasChanges(leftComponent, rightComponent, localNode, remoteNode);
                if (!schemasDiff.isEmpty()) {
                    for (JobDiff schemaDiff : schemasDiff) {
                        nodeDiff.add(schemaDiff);
                    }
                }

                IExternalNode localData = localNode.getExternalNode();
                IExternalNode remoteData = remoteNode.getExternalNode();
                // Mapper data is compared only when both nodes carry an external node. guiDiff is
                // added whether or not the comparator found anything, and that alone makes
                // nodeDiff non-empty for such a pair.
                if (localData != null && remoteData != null) {
                    GenericDiffElement leftExternalData = new GenericDiffElement(leftComponent, CompareType.EXTERNAL_DATA
                            .getDisplayName(), CompareType.EXTERNAL_DATA);
                    GenericDiffElement rightExternalData = new GenericDiffElement(rightComponent, CompareType.EXTERNAL_DATA
                            .getDisplayName(), CompareType.EXTERNAL_DATA);
                    JobDiff guiDiff = new JobDiff(leftExternalData, rightExternalData);
                    generateMapChanges(guiDiff, leftExternalData, rightExternalData, localNode, remoteNode);
                    nodeDiff.add(guiDiff);
                }
                if (nodeDiff.getChildren().length > 0) {
                    componentsDiff.add(nodeDiff);
                    leftComponents.addChild(leftComponent);
                    rightComponents.addChild(rightComponent);
                    componentChanged = true;
                }
            }
        }
        if (componentChanged) {
            leftDiffParent.addChild(leftComponents);
            rightDiffParent.addChild(rightComponents);
        }
        return componentChanged ? componentsDiff : null;
    }

    /**
     * Pairs notes by location and compares only their element parameters; notes found on one side
     * only are left to the design step. A pair is listed only when generateParameterChanges
     * reports a difference.
     */
    @SuppressWarnings("restriction")
    private JobDiff generateNotesChanges(LinkedDiffElement leftDiffParent, LinkedDiffElement rightDiffParent) {
        Process localProcess = (Process) leftDiffParent.getProcess();
        Process remoteProcess = (Process) rightDiffParent.getProcess();

        List<Note> localNotes = localProcess.getNotes();
        List<Note> remoteNotes = new ArrayList<>(remoteProcess.getNotes());

        GenericDiffElement leftNotes = new GenericDiffElement(null, CompareType.NOTES);
        GenericDiffElement rightNotes = new GenericDiffElement(null, CompareType.NOTES);
        JobDiff notesDiff = new JobDiff(leftNotes, rightNotes);
        boolean noteChanged = false;

        for (Note localNote : localNotes) {
            Note remoteNote = null;

            for (Note note : remoteNotes) {
                if (localNote.getLocation().equals(note.getLocation())) {
                    remoteNote = note;
                    break;
                }
            }
            if (remoteNote != null) {
                remoteNotes.remove(remoteNote);

                NoteDiffElement leftNote = new NoteDiffElement(leftNotes, localNote.getLocation(), CompareType.NOTE);
                leftNote.setShowImage(false);
                NoteDiffElement rightNote = new NoteDiffElement(rightNotes, remoteNote.getLocation(), CompareType.NOTE);
                rightNote.setShowImage(false);

                JobDiff noteDiff = new JobDiff(leftNote, rightNote);
                JobDiff paramDiff = generateParameterChanges(leftNote, rightNote, localNote, remoteNote);
                if (paramDiff != null) {
                    noteDiff.add(paramDiff);
                    notesDiff.add(noteDiff);
                    noteChanged = true;
                }
            }
        }
        if (noteChanged) {
            leftDiffParent.addChild(leftNotes);
            rightDiffParent.addChild(rightNotes);
        }
        return noteChanged ? notesDiff : null;
    }

    /**
     * Compares element parameters pair by position, so both elements must list their parameters in
     * the same order, and the remote list must be at least as long. Each differing pair gets a
     * ParameterDiffElement under a parameters element on each side. Those parameters elements are
     * attached to the passed parents only when something differs, and null is returned otherwise.
     */
    private JobDiff generateParameterChanges(ElementDiff leftDiffParent, ElementDiff rightDiffParent, IElement localElement,
            IElement remoteElement) {
        List<IElementParameter> localParameters = localElement.getElementParameters();
        List<IElementParameter> remoteParameters = remoteElement.getElementParameters();

        GenericDiffElement leftParams = new GenericDiffElement(null, CompareType.PARAMETERS);
        GenericDiffElement rightParams = new GenericDiffElement(null, CompareType.PARAMETERS);
        JobDiff paramDiff = new JobDiff(leftParams, rightParams);

        boolean paramChanted = false;
        for (int i = 0; i < localParameters.size(); i++) {
            IElementParameter localParam = localParameters.get(i);
            IElementParameter remoteParam = remoteParameters.get(i);

            if ((EParameterFieldType.SCHEMA_TYPE == localParam.getFieldType())
                    && ("REJECT".equals(localParam.getContext()))) {
                // ignore reject schema
                continue;
            }

            // Image parameters and read-only technical parameters are not compared here. Only the
            // local parameter's field type, context and flags decide what is skipped.
            if (EParameterFieldType.IMAGE == localParam.getFieldType()) {
                continue;
            }

            if (localParam.isReadOnly() && localParam.getCategory() == EComponentCategory.TECHNICAL) {
                continue;
            }
            boolean sameValue = true;

            Object localValue = localParam.getValue();
            Object remoteValue = remoteParam.getValue();
            // Schema-valued parameters are compared with sameMetadataAs instead of equals.
            // Everything else needs equal values and equal child values.
            if (localValue instanceof IMetadataTable && remoteValue instanceof IMetadataTable) {
                sameValue = ((IMetadataTable) localValue).sameMetadataAs((IMetadataTable) remoteValue);
            } else {
                sameValue = ObjectUtils.equals(localValue, remoteValue) && (!isChildParamChanged(localParam, remoteParam));
            }
            if (!sameValue) {
                new ParameterDiffElement(leftParams, localParam.getName(), CompareType.PARAMETERS);
                new ParameterDiffElement(rightParams, remoteParam.getName(), CompareType.PARAMETERS);
                paramChanted = true;
            }
        }
        if (paramChanted) {
            leftDiffParent.addChild(leftParams);
            rightDiffParent.addChild(rightParams);
        }
        return paramChanted ? paramDiff : null;
    }

    /**
     * Pairs the nodes' metadata tables by table name, ignoring read-only tables on both sides. A
     * differing pair gets column-level diffs. A local-only table becomes an ADDITION and a
     * remote-only table a DELETION, with the missing side built as a schema element of the same
     * name whose columns carry null labels. Returns an empty list, never null, when nothing
     * differs.
     */
    private List<JobDiff> generateSchemasChanges(NodeDiffElement leftComponentDiff, NodeDiffElement rightComponentDiff,
            INode localNode, INode remoteNode) {
        List<JobDiff> schemaDiffs = new ArrayList<>();
        List<IMetadataTable> localSchemas = new ArrayList<>(localNode.getMetadataList());
        List<IMetadataTable> remoteSchemas = new ArrayList<>(remoteNode.getMetadataList());

        for (IMetadataTable localSchema : localSchemas) {
            if (localSchema.isReadOnly()) {
                // ignore build in schema
                continue;
            }
            IMetadataTable remoteSchema = null;
            for (IMetadataTable schema : remoteSchemas) {
                // A local table with a null name never matches, so it is reported as an addition.
                if (localSchema.getTableName() != null && localSchema.getTableName().equals(schema.getTableName())) {
                    remoteSchema = schema;
                    break;
                }
            }

            if (remoteSchema != null) {
                remoteSchemas.remove(remoteSchema);
                // Tables that sameMetadataAs reports equal produce nothing.
                if (!localSchema.sameMetadataAs(remoteSchema)) {
                    String tableName = localSchema.getTableName();
                    SchemaDiffElement leftSchema = new SchemaDiffElement(leftComponentDiff, tableName, CompareType.SCHEMA);
                    SchemaDiffElement rightSchema = new SchemaDiffElement(rightComponentDiff, tableName, CompareType.SCHEMA);
                    JobDiff schemaDiff = generateMetadataTableChanges(leftSchema, rightSchema, localNode, localSchema, remoteNode,
                            remoteSchema);
                    if (schemaDiff != null) {
                        schemaDiffs.add(schemaDiff);
                    }
                }
            } else {
                String tableName = localSchema.getTableName();
                SchemaDiffElement leftSchema = new SchemaDiffElement(leftComponentDiff, tableName, CompareType.SCHEMA);
                SchemaDiffElement fakeSchema = new SchemaDiffElement(rightComponentDiff, tableName, CompareType.SCHEMA);

                // The local table's columns are listed under the left element, each with an
                // unlabeled counterpart on the right.
                generateMetadataTableChanges(leftSchema, fakeSchema, localSchema, MergeViewerSide.LEFT);
                JobDiff diff = new JobDiff(leftSchema, fakeSchema);
                diff.setKind(Differencer.ADDITION);
                schemaDiffs.add(diff);
            }
        }
        if (!remoteSchemas.isEmpty()) {
            for (IMetadataTable remoteSchema : remoteSchemas) {
                if (remoteSchema.isReadOnly()) {
                    // ignore build in schema
                    continue;
                }
                String tableName = remoteSchema.getTableName();
                SchemaDiffElement rightSchema = new SchemaDiffElement(rightComponentDiff, tableName, CompareType.SCHEMA);
                SchemaDiffElement fakeSchema = new SchemaDiffElement(leftComponentDiff, tableName, CompareType.SCHEMA);

                // Mirror of the addition case: remote columns go under the right element and
                // unlabeled counterparts go on the left.
                generateMetadataTableChanges(fakeSchema, rightSchema, remoteSchema, MergeViewerSide.RIGHT);
                JobDiff diff = new JobDiff(fakeSchema, rightSchema);
                diff.setKind(Differencer.DELETION);
                schemaDiffs.add(diff);
            }
        }
        return schemaDiffs;
    }

    /**
     * Chooses a comparator by the concrete external data type, which must be the same on both
     * sides: both ExternalDbMapData or both ExternalMapperData. Any other combination, including
     * null on either side, adds nothing to guiDiff.
     */
    public static void generateMapChanges(JobDiff guiDiff, LinkedDiffElement leftComponentDiff,
            LinkedDiffElement rightComponentDiff, INode localNode, INode remoteNode) {
        IExternalData localExternalData = localNode.getExternalData();
        IExternalData remoteExternalData = remoteNode.getExternalData();
        AbrstractExternalDataCompartor externalDataCompartor = null;
        if (localExternalData instanceof ExternalDbMapData && remoteExternalData instanceof ExternalDbMapData) {
            externalDataCompartor = new DbExternalDataCompartor();
        } else if (localExternalData instanceof ExternalMapperData && remoteExternalData instanceof ExternalMapperData) {
            externalDataCompartor = new ExternalDataCompartor();
        }
        if (externalDataCompartor != null) {
            externalDataCompartor.generateExternalDataDiff(guiDiff, leftComponentDiff, rightComponentDiff, localExternalData,
                    remoteExternalData, localNode, remoteNode);
        }
    }

    /**
     * Builds column elements for a table present on one side only. Each column gets an element
     * pair at its index, labeled on the given side and unlabeled on the other. All thirteen
     * properties are marked unresolved, because one column of each pair is null.
     */
    private void generateMetadataTableChanges(SchemaDiffElement leftDiffParent, SchemaDiffElement rightDiffParent,
            IMetadataTable table, MergeViewerSide side) {
        // getListColumns(true) is called again on every pass, and the index i serves both to fetch
        // the column and as its column index.
        for (int i = 0; i < table.getListColumns(true).size(); i++) {
            IMetadataColumn column = table.getListColumns(true).get(i);
            MetadataColumnDiffElement leftColumn = null;
            MetadataColumnDiffElement rightColumn = null;

            IMetadataColumn localColumn = null;
            IMetadataColumn remoteColumn = null;

            String leftLabel = null;
            String rightLabel = null;

            if (MergeViewerSide.LEFT == side) {
                localColumn = column;
                leftLabel = column.getLabel();
            } else if (MergeViewerSide.RIGHT == side) {
                remoteColumn = column;
                rightLabel = column.getLabel();
            }

            leftColumn = new MetadataColumnDiffElement(leftDiffParent, leftLabel, CompareType.METADATA_COLUMN);
            rightColumn = new MetadataColumnDiffElement(rightDiffParent, rightLabel, CompareType.METADATA_COLUMN);

            rightColumn.setColumnIndex(i);
            leftColumn.setColumnIndex(i);

            setupLink(leftColumn, rightColumn);
            generateColumnPropertiesChanges(leftColumn, rightColumn, localColumn, remoteColumn);
        }
    }

    /**
     * Pairs columns by position, not by label, so an inserted column shifts every later pair.
     * Example: local [id, name, age] against remote [id, age] pairs id with id and name with age,
     * then gives local age an unlabeled right element. Remote columns beyond the local count
     * continue the index: 2 local and 4 remote columns put the last two remote ones at indices 2
     * and 3. Always returns a JobDiff, never null.
     */
    private JobDiff generateMetadataTableChanges(SchemaDiffElement leftSchema, SchemaDiffElement rightSchema, INode localNode,
            IMetadataTable localMetadata, INode remoteNode, IMetadataTable remoteMetadata) {
        List<IMetadataColumn> localColumns = new ArrayList<>(localMetadata.getListColumns(true));
        List<IMetadataColumn> remoteColumns = remoteMetadata.getListColumns(true);
        // Paired remote columns are removed from this copy, and the ones still in it are reported
        // as remote-only.
        List<IMetadataColumn> copyOfRemoteColumns = new ArrayList<>(remoteColumns);
        List<MetadataColumnDiffElement> resolvedColumn = new ArrayList<MetadataColumnDiffElement>();

        // localIndex is declared outside the loop because afterwards it equals the local column
        // count, which is where remote-only indices start.
        int localIndex;
        for (localIndex = 0; localIndex < localColumns.size(); localIndex++) {
            IMetadataColumn localColumn = localColumns.get(localIndex);
            IMetadataColumn remoteColumn = null;
            if (localIndex < remoteColumns.size()) {
                remoteColumn = remoteColumns.get(localIndex);
            }

            if (remoteColumn != null) {
                copyOfRemoteColumns.remove(remoteColumn);

                MetadataColumnDiffElement leftColumn = new MetadataColumnDiffElement(leftSchema, localColumn.getLabel(),
                        CompareType.METADATA_COLUMN);
                leftColumn.setColumnIndex(localIndex);
                MetadataColumnDiffElement rightColumn = new MetadataColumnDiffElement(rightSchema, remoteColumn.getLabel(),
                        CompareType.METADATA_COLUMN);
                setupLink(leftColumn, rightColumn);
                rightColumn.setColumnIndex(localIndex);
                generateColumnPropertiesChanges(leftColumn, rightColumn, localColumn, remoteColumn);
                // Columns that sameMetacolumnAs reports equal are marked resolved only after every
                // column and its property elements have been built.
                boolean sameMetacolumnAs = localColumn.sameMetacolumnAs(remoteColumn);
                if (sameMetacolumnAs) {
                    resolvedColumn.add(leftColumn);
                    resolvedColumn.add(rightColumn);
                }
            } else {
                String columnLabel = localColumn.getLabel();
                MetadataColumnDiffElement leftColumn = new MetadataColumnDiffElement(leftSchema, columnLabel,
                        CompareType.METADATA_COLUMN);
                leftColumn.setColumnIndex(localIndex);

                MetadataColumnDiffElement fakeColumn = new MetadataColumnDiffElement(rightSchema, null, CompareType.METADATA_COLUMN);
                setupLink(leftColumn, fakeColumn);
                fakeColumn.setColumnIndex(localIndex);
                generateColumnPropertiesChanges(leftColumn, fakeColumn, localColumn, null);
            }
        }

        if (!copyOfRemoteColumns.isEmpty()) {
            for (int i = 0; i < copyOfRemoteColumns.size(); i++) {
                IMetadataColumn remoteColumn = copyOfRemoteColumns.get(i);
                String columnLabel = remoteColumn.getLabel();
                MetadataColumnDiffElement rightColumn = new MetadataColumnDiffElement(rightSchema, columnLabel,
                        CompareType.METADATA_COLUMN);
                // Offsetting by localIndex numbers these remote-only columns right after the last
                // local position.
                rightColumn.setColumnIndex(localIndex + i);

                MetadataColumnDiffElement fakeColumn = new MetadataColumnDiffElement(leftSchema, null, CompareType.METADATA_COLUMN);
                setupLink(fakeColumn, rightColumn);
                fakeColumn.setColumnIndex(localIndex + i);
                generateColumnPropertiesChanges(fakeColumn, rightColumn, null, remoteColumn);
            }
        }
        for (MetadataColumnDiffElement columnElement : resolvedColumn) {
            columnElement.setConflictResolved(true);
        }
        return new JobDiff(leftSchema, rightSchema);
    }

    /**
     * Creates a left and right pair of property elements for each of thirteen column properties,
     * in a fixed order. A pair is marked unresolved when exactly one column exists or when the
     * values differ. Strings use sameStringValue, so null and empty match; lengths, original
     * lengths and precisions use sameIntegerValue; key, nullable and useful flags compare
     * directly. Every caller passes at least one non-null column.
     */
    private void generateColumnPropertiesChanges(MetadataColumnDiffElement leftColumn, MetadataColumnDiffElement rightColumn,
            IMetadataColumn localColumn, IMetadataColumn remotColumn) {
        ColumnPropertyDiffElement leftProperty;
        ColumnPropertyDiffElement rightProperty;

        leftProperty = new ColumnPropertyDiffElement(leftColumn, ColumnProperty.LABEL, CompareType.COLUMN_PREOPERTY);
        rightProperty = new ColumnPropertyDiffElement(rightColumn, ColumnProperty.LABEL, CompareType.COLUMN_PREOPERTY);
        // && binds tighter than ||. When exactly one column is null, the first clause is true and
        // short-circuits, so the null column is never dereferenced; when both exist, only the
        // value test decides.
        if ((localColumn == null || remotColumn == null) && (localColumn != null || remotColumn != null)
                || !sameStringValue(localColumn.getLabel(), remotColumn.getLabel())) {
            leftProperty.setConflictResolved(false);
            rightProperty.setConflictResolved(false);
        }
        leftProperty = new ColumnPropertyDiffElement(leftColumn, ColumnProperty.DB_COLUMN_NAME, CompareType.COLUMN_PREOPERTY);
        rightProperty = new ColumnPropertyDiffElement(rightColumn, ColumnProperty.DB_COLUMN_NAME, CompareType.COLUMN_PREOPERTY);
        if ((localColumn == null || remotColumn == null) && (localColumn != null || remotColumn != null)
                || !sameStringValue(localColumn.getOriginalDbColumnName(), remotColumn.getOriginalDbColumnName())) {
            leftProperty.setConflictResolved(false);
            rightProperty.setConflictResolved(false);
        }
        leftProperty = new ColumnPropertyDiffElement(leftColumn, ColumnProperty.KEY, CompareType.COLUMN_PREOPERTY);
        rightProperty = new ColumnPropertyDiffElement(rightColumn, ColumnProperty.KEY, CompareType.COLUMN_PREOPERTY);
        if ((localColumn == null || remotColumn == null) && (localColumn != null || remotColumn != null)
                || localColumn.isKey() != remotColumn.isKey()) {
            leftProperty.setConflictResolved(false);
            rightProperty.setConflictResolved(false);
        }
        leftProperty = new ColumnPropertyDiffElement(leftColumn, ColumnProperty.TALEND_TYPE, CompareType.COLUMN_PREOPERTY);
        rightProperty = new ColumnPropertyDiffElement(rightColumn, ColumnProperty.TALEND_TYPE, CompareType.COLUMN_PREOPERTY);
        if ((localColumn == null || remotColumn == null) && (localColumn != null || remotColumn != null)
                || !sameStringValue(localColumn.getTalendType(), remotColumn.getTalendType())) {
            leftProperty.setConflictResolved(false);
            rightProperty.setConflictResolved(false);
        }
        leftProperty = new ColumnPropertyDiffElement(leftColumn, ColumnProperty.TYPE, CompareType.COLUMN_PREOPERTY);
        rightProperty = new ColumnPropertyDiffElement(rightColumn, ColumnProperty.TYPE, CompareType.COLUMN_PREOPERTY);
        if ((localColumn == null || remotColumn == null) && (localColumn != null || remotColumn != null)
                || !sameStringValue(localColumn.getType(), remotColumn.getType())) {
            leftProperty.setConflictResolved(false);
            rightProperty.setConflictResolved(false);
        }
        leftProperty = new ColumnPropertyDiffElement(leftColumn, ColumnProperty.NULLABLE, CompareType.COLUMN_PREOPERTY);
        rightProperty = new ColumnPropertyDiffElement(rightColumn, ColumnProperty.NULLABLE, CompareType.COLUMN_PREOPERTY);
        if ((localColumn == null || remotColumn == null) && (localColumn != null || remotColumn != null)
                || localColumn.isNullable() != remotColumn.isNullable()) {
            leftProperty.setConflictResolved(false);
            rightProperty.setConflictResolved(false);
        }
        leftProperty = new ColumnPropertyDiffElement(leftColumn, ColumnProperty.PATTERN, CompareType.COLUMN_PREOPERTY);
        rightProperty = new ColumnPropertyDiffElement(rightColumn, ColumnProperty.PATTERN, CompareType.COLUMN_PREOPERTY);
        if ((localColumn == null || remotColumn == null) && (localColumn != null || remotColumn != null)
                || !sameStringValue(localColumn.getPattern(), remotColumn.getPattern())) {
            leftProperty.setConflictResolved(false);
            rightProperty.setConflictResolved(false);
        }
        leftProperty = new ColumnPropertyDiffElement(leftColumn, ColumnProperty.LENGTH, CompareType.COLUMN_PREOPERTY);
        rightProperty = new ColumnPropertyDiffElement(rightColumn, ColumnProperty.LENGTH, CompareType.COLUMN_PREOPERTY);
        // Example: a null length on one side and -1 on the other match; 10 against null does not,
        // since null becomes -1.
        if ((localColumn == null || remotColumn == null) && (localColumn != null || remotColumn != null)
                || !sameIntegerValue(localColumn.getLength(), remotColumn.getLength())) {
            leftProperty.setConflictResolved(false);
            rightProperty.setConflictResolved(false);
        }
        leftProperty = new ColumnPropertyDiffElement(leftColumn, ColumnProperty.ORIGINAL_LENGTH, CompareType.COLUMN_PREOPERTY);
        rightProperty = new ColumnPropertyDiffElement(rightColumn, ColumnProperty.ORIGINAL_LENGTH, CompareType.COLUMN_PREOPERTY);
        if ((localColumn == null || remotColumn == null) && (localColumn != null || remotColumn != null)
                || !sameIntegerValue(localColumn.getOriginalLength(), remotColumn.getOriginalLength())) {
            leftProperty.setConflictResolved(false);
            rightProperty.setConflictResolved(false);
        }
        leftProperty = new ColumnPropertyDiffElement(leftColumn, ColumnProperty.PRECISION, CompareType.COLUMN_PREOPERTY);
        rightProperty = new ColumnPropertyDiffElement(rightColumn, ColumnProperty.PRECISION, CompareType.COLUMN_PREOPERTY);
        if ((localColumn == null || remotColumn == null) && (localColumn != null || remotColumn != null)
                || !sameIntegerValue(localColumn.getPrecision(), remotColumn.getPrecision())) {
            leftProperty.setConflictResolved(false);
            rightProperty.setConflictResolved(false);
        }
        leftProperty = new ColumnPropertyDiffElement(leftColumn, ColumnProperty.DEFAULT, CompareType.COLUMN_PREOPERTY);
        rightProperty = new ColumnPropertyDiffElement(rightColumn, ColumnProperty.DEFAULT, CompareType.COLUMN_PREOPERTY);
        if ((localColumn == null || remotColumn == null) && (localColumn != null || remotColumn != null)
                || !sameStringValue(localColumn.getDefault(), remotColumn.getDefault())) {
            leftProperty.setConflictResolved(false);
            rightProperty.setConflictResolved(false);
        }
        leftProperty = new ColumnPropertyDiffElement(leftColumn, ColumnProperty.COMMENT, CompareType.COLUMN_PREOPERTY);
        rightProperty = new ColumnPropertyDiffElement(rightColumn, ColumnProperty.COMMENT, CompareType.COLUMN_PREOPERTY);
        if ((localColumn == null || remotColumn == null) && (localColumn != null || remotColumn != null)
                || !sameStringValue(localColumn.getComment(), remotColumn.getComment())) {
            leftProperty.setConflictResolved(false);
            rightProperty.setConflictResolved(false);
        }
        leftProperty = new ColumnPropertyDiffElement(leftColumn, ColumnProperty.USEFUL_COLUMN, CompareType.COLUMN_PREOPERTY);
        rightProperty = new ColumnPropertyDiffElement(rightColumn, ColumnProperty.USEFUL_COLUMN, CompareType.COLUMN_PREOPERTY);
        if ((localColumn == null || remotColumn == null) && (localColumn != null || remotColumn != null)
                || localColumn.isUsefulColumn() != remotColumn.isUsefulColumn()) {
            leftProperty.setConflictResolved(false);
            rightProperty.setConflictResolved(false);
        }
    }

    /**
     * Treats null and the empty string as the same value, and otherwise equals decides. Examples:
     * null and empty match, empty and null match, null and "a" differ, "a" and "a" match.
     */
    static boolean sameStringValue(String value1, String value2) {
        if (value1 == null) {
            if (value2 == null) {
                return true;
            } else {
                return value2.equals(""); //$NON-NLS-1$
            }
        } else {
            if (value1.equals("") && value2 == null) { //$NON-NLS-1$
                return true;
            } else {
                return value1.equals(value2);
            }
        }
    }

    /**
     * Treats null as false, so null and false match while null and true differ.
     */
    static boolean sameBooleanValue(Boolean value1, Boolean value2) {
        if (value1 == null) {
            value1 = false;
        }
        if (value2 == null) {
            value2 = false;
        }

        if (value1 == value2) {
            return true;
        }
        return false;
    }

    /**
     * Maps null to -1 and treats any two negative values as equal. Examples: null and -5 match, -1
     * and -3 match, 0 and null differ because 0 is not negative, 7 and 7 match.
     */
    private boolean sameIntegerValue(Integer value1, Integer value2) {
        if (value1 == null) {
            value1 = -1;
        }
        if (value2 == null) {
            value2 = -1;
        }
        if ((value1 < 0 && value2 < 0) || value1.equals(value2)) {
            return true;
        }
        return false;
    }

    /**
     * Reports whether value1 is smaller than value2, with nulls handled specially. Null against a
     * positive value gives true, a negative value against null gives true, and two nulls give
     * false. Examples: 3 and 8 give true, 8 and 3 give false, null and 0 give false.
     */
    private boolean largeValue(Integer value1, Integer value2) {
        if (value1 == null) {
            if (value2 == null) {
                return false;
            } else {
                if (value2 > 0) {
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            if (value2 == null) {
                if (value1 < 0) {
                    return true;
                } else {
                    return false;
                }
            } else {
                if (value1 < value2) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * Pairs connections by unique name and line style, as the design step does, and compares only
     * their element parameters. Unpaired connections are not reported here. A pair's elements join
     * the connectors category, and the pair is listed, only when generateParameterChanges finds a
     * difference.
     */
    @SuppressWarnings("restriction")
    private JobDiff generateConnectionsChanges(LinkedDiffElement leftDiffParent, LinkedDiffElement rightDiffParent) {
        IProcess localProcess = leftDiffParent.getProcess();
        IProcess remoteProcess = rightDiffParent.getProcess();

        List<INode> localNodes = new ArrayList<>(localProcess.getGraphicalNodes());
        List<INode> remoteNodes = new ArrayList<>(remoteProcess.getGraphicalNodes());

        GenericDiffElement leftConnectors = new GenericDiffElement(null, CompareType.CONNECTORS);
        GenericDiffElement rightConnectors = new GenericDiffElement(null, CompareType.CONNECTORS);
        JobDiff connectorsDiff = new JobDiff(leftConnectors, rightConnectors);

        List<IConnection> localConnections = new ArrayList<>();
        List<IConnection> remoteConnections = new ArrayList<>();
        for (INode localNode : localNodes) {
            localConnections.addAll(localNode.getOutgoingConnections());
        }
        for (INode remoteNode : remoteNodes) {
            remoteConnections.addAll(remoteNode.getOutgoingConnections());
        }
        boolean connectionChanged = false;
        for (IConnection localConn : localConnections) {
            IConnection remoteConn = null;
            for (IConnection conn : remoteConnections) {
                if (localConn.getUniqueName().equals(conn.getUniqueName())
                        && localConn.getLineStyle() == conn.getLineStyle()) {
                    remoteConn = conn;
                    break;
                }
            }

            if (remoteConn != null) {
                remoteConnections.remove(remoteConn);
                ConnectionDiffElement leftConnection = new ConnectionDiffElement(null, localConn.getUniqueName(),
                        CompareType.CONNECITON);
                leftConnection.setShowImage(false);
                ConnectionDiffElement rightConnection = new ConnectionDiffElement(null, remoteConn.getUniqueName(),
                        CompareType.CONNECITON);
                rightConnection.setShowImage(false);

                JobDiff connDiff = new JobDiff(leftConnection, rightConnection);
                // connDiff gains a child only through this parameter diff, so the children check
                // below is true exactly when the parameters differ.
                JobDiff paramDiff = generateParameterChanges(leftConnection, rightConnection, localConn, remoteConn);
                if (paramDiff != null) {
                    connDiff.add(paramDiff);
                    leftConnectors.addChild(leftConnection);
                    rightConnectors.addChild(rightConnection);
                }
                if (connDiff.getChildren().length > 0) {
                    connectorsDiff.add(connDiff);
                    connectionChanged = true;
                }
            }
        }
        if (connectionChanged) {
            leftDiffParent.addChild(leftConnectors);
            rightDiffParent.addChild(rightConnectors);
        }
        return connectionChanged ? connectorsDiff : null;
    }

    /**
     * Links the two elements to each other in both directions, so each side can reach its
     * counterpart.
     */
    static void setupLink(LinkedDiffElement leftDiffParent, LinkedDiffElement rightDiffParent) {
        leftDiffParent.setLinkedElement(rightDiffParent);
        rightDiffParent.setLinkedElement(leftDiffParent);
    }

    /**
     * Responds to content changes on a parameter diff. When the left element is a schema-type or
     * property-type parameter and the selected diff's grandparent is the components category, it
     * rebuilds the schema diffs of every component there and then notifies the root. Every other
     * compare type does nothing.
     */
    @SuppressWarnings("restriction")
    public void updateContentDifference(JobDiff structureSelectedDiff, JobDiff currentDiff) {
        CompareType compareType = currentDiff.getCompareType();
        switch (compareType) {
        case PARAMETERS:
            // The cast relies on a PARAMETERS diff always holding an ElementParameter on its left
            // side.
            ElementParameter element = (ElementParameter) currentDiff.getLeft().getElement();
            if (element.getFieldType() == EParameterFieldType.SCHEMA_TYPE
                    || element.getFieldType() == EParameterFieldType.PROPERTY_TYPE) {
                // The rebuild happens only when this grandparent's compare type is COMPONENTS; any
                // other position in the tree leaves everything as it is.
                JobDiff componentsDiff = structureSelectedDiff.getParent().getParent();
                if (componentsDiff.getCompareType() == CompareType.COMPONENTS) {
                    for (IDiffElement nodeElement : componentsDiff.getChildren()) {
                        JobDiff nodeDiff = (JobDiff) nodeElement;
                        // getChildren returns an array, so schema children can be removed while
                        // walking it. Other children, such as parameter and external data diffs,
                        // stay in place.
                        for (IDiffElement child : nodeDiff.getChildren()) {
                            JobDiff childDiff = (JobDiff) child;
                            if (childDiff.getCompareType() == CompareType.SCHEMA) {
                                nodeDiff.remove(child);
                            }
                        }

                        NodeDiffElement leftParentDiff = (NodeDiffElement) nodeDiff.getLeft();
                        NodeDiffElement rightParentDiff = (NodeDiffElement) nodeDiff.getRight();
                        INode localElement = leftParentDiff.getElement();
                        INode remoteElement = rightParentDiff.getElement();
                        // Schema diffs are recomputed from the nodes' current metadata and
                        // appended after the children that were kept.
                        List<JobDiff> schemasDiff = generateSchemasChanges(leftParentDiff, rightParentDiff, localElement,
                                remoteElement);
                        if (!schemasDiff.isEmpty()) {
                            for (JobDiff schemaDiff : schemasDiff) {
                                nodeDiff.add(schemaDiff);
                            }
                        }
                    }
                    // A single change event is fired for the whole rebuild, after every component
                    // is done.
                    structureSelectedDiff.getRootDiff().fireChange();
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Recursively mirrors the paired element trees into JobDiff nodes. The i-th left child is
     * paired with the i-th right child, and each pair is expanded before being added to subRoot.
     * Returns at once when either side is missing.
     */
    @Override
    public void generateContentDifference(JobDiff subRoot) {
        if (subRoot.getLeft() == null || subRoot.getRight() == null) {
            return;
        }
        LinkedDiffElement[] leftChildren = subRoot.getLeft().getChildren();
        LinkedDiffElement[] rightChildren = subRoot.getRight().getChildren();
        // Pairing by index needs both sides to have the same number of children. The generators
        // keep this by always adding children in left and right pairs, and a mismatch fails this
        // assertion.
        Assert.isLegal(leftChildren.length == rightChildren.length, "Children Size for the properties compare must be the same"); //$NON-NLS-1$
        for (int i = 0; i < leftChildren.length; i++) {
            LinkedDiffElement leftChild = leftChildren[i];
            JobDiff diff = new JobDiff(leftChild, rightChildren[i]);
            generateContentDifference(diff);
            subRoot.add(diff);
        }
    }
}
