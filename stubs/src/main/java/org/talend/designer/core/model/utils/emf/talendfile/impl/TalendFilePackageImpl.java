// Stand-in for the host's job model (EMF "talendfile"): the process a job item holds.
package org.talend.designer.core.model.utils.emf.talendfile.impl;

import host.model.HostEPackageImpl;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcorePackage;
import org.talend.designer.core.model.utils.emf.talendfile.AbstractExternalData;
import org.talend.designer.core.model.utils.emf.talendfile.ColumnType;
import org.talend.designer.core.model.utils.emf.talendfile.ConnectionType;
import org.talend.designer.core.model.utils.emf.talendfile.ContextParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.ContextType;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.ElementValueType;
import org.talend.designer.core.model.utils.emf.talendfile.MetadataType;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;
import org.talend.designer.core.model.utils.emf.talendfile.NoteType;
import org.talend.designer.core.model.utils.emf.talendfile.ParametersType;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;
import org.talend.designer.core.model.utils.emf.talendfile.RoutinesParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFileFactory;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFilePackage;

/**
 * Builds the model's classes, references and attributes at run time through createClass,
 * addReference and addAttribute, run once from init by way of initialize. The generated EMF
 * package instead creates them in generated createPackageContents and initializePackageContents
 * methods.
 */
public class TalendFilePackageImpl extends HostEPackageImpl implements TalendFilePackage {

    private static boolean isInited;

    private EClass processTypeClass;

    private EClass nodeTypeClass;

    private EClass connectionTypeClass;

    private EClass metadataTypeClass;

    private EClass columnTypeClass;

    private EClass elementParameterTypeClass;

    private EClass elementValueTypeClass;

    private EClass contextTypeClass;

    private EClass contextParameterTypeClass;

    private EClass parametersTypeClass;

    private EClass routinesParameterTypeClass;

    private EClass abstractExternalDataClass;

    private EClass noteTypeClass;

    private TalendFilePackageImpl() {
        super(eNS_URI, TalendFileFactory.eINSTANCE);
    }

    public static TalendFilePackage init() {
        if (isInited) {
            return (TalendFilePackage) EPackage.Registry.INSTANCE.getEPackage(TalendFilePackage.eNS_URI);
        }
        TalendFilePackageImpl thePackage = new TalendFilePackageImpl();
        isInited = true;
        thePackage.initialize(eNAME, eNS_PREFIX, eNS_URI, thePackage::build);
        return thePackage;
    }

    private void build() {
        processTypeClass = createClass("ProcessType", ProcessType.class, false);
        nodeTypeClass = createClass("NodeType", NodeType.class, false);
        connectionTypeClass = createClass("ConnectionType", ConnectionType.class, false);
        metadataTypeClass = createClass("MetadataType", MetadataType.class, false);
        columnTypeClass = createClass("ColumnType", ColumnType.class, false);
        elementParameterTypeClass = createClass("ElementParameterType", ElementParameterType.class, false);
        elementValueTypeClass = createClass("ElementValueType", ElementValueType.class, false);
        contextTypeClass = createClass("ContextType", ContextType.class, false);
        contextParameterTypeClass = createClass("ContextParameterType", ContextParameterType.class, false);
        parametersTypeClass = createClass("ParametersType", ParametersType.class, false);
        routinesParameterTypeClass = createClass("RoutinesParameterType", RoutinesParameterType.class, false);
        abstractExternalDataClass = createClass("AbstractExternalData", AbstractExternalData.class, true);
        addReference(processTypeClass, "node", nodeTypeClass, true, true);
        addReference(processTypeClass, "connection", connectionTypeClass, true, true);
        addReference(processTypeClass, "context", contextTypeClass, true, true);
        addReference(processTypeClass, "parameters", parametersTypeClass, true, false);
        addAttribute(processTypeClass, "defaultContext", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(processTypeClass, "jobType", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(processTypeClass, "screenshot", EcorePackage.Literals.EBYTE_ARRAY, false, null);
        EClass screenshotEntry = createClass("ScreenshotsMapEntry", java.util.Map.Entry.class, false);
        addAttribute(screenshotEntry, "key", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(screenshotEntry, "value", EcorePackage.Literals.EBYTE_ARRAY, false, null);
        addReference(processTypeClass, "screenshots", screenshotEntry, true, true);
        addAttribute(processTypeClass, "name", EcorePackage.Literals.ESTRING, false, null);
        addReference(nodeTypeClass, "elementParameter", elementParameterTypeClass, true, true);
        addReference(nodeTypeClass, "metadata", metadataTypeClass, true, true);
        addReference(nodeTypeClass, "nodeData", abstractExternalDataClass, true, false);
        addAttribute(nodeTypeClass, "binaryData", EcorePackage.Literals.EBYTE_ARRAY, false, null);
        addAttribute(nodeTypeClass, "componentName", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(nodeTypeClass, "componentVersion", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(nodeTypeClass, "posX", EcorePackage.Literals.EINT, false, "0");
        addAttribute(nodeTypeClass, "posY", EcorePackage.Literals.EINT, false, "0");
        addReference(connectionTypeClass, "elementParameter", elementParameterTypeClass, true, true);
        addAttribute(connectionTypeClass, "connectorName", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(connectionTypeClass, "label", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(connectionTypeClass, "lineStyle", EcorePackage.Literals.EINT, false, "0");
        addAttribute(connectionTypeClass, "metaname", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(connectionTypeClass, "source", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(connectionTypeClass, "target", EcorePackage.Literals.ESTRING, false, null);
        addReference(metadataTypeClass, "column", columnTypeClass, true, true);
        addAttribute(metadataTypeClass, "connector", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(metadataTypeClass, "label", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(metadataTypeClass, "name", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(metadataTypeClass, "comment", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(metadataTypeClass, "source", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(columnTypeClass, "comment", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(columnTypeClass, "defaultValue", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(columnTypeClass, "key", EcorePackage.Literals.EBOOLEAN, false, "false");
        addAttribute(columnTypeClass, "length", EcorePackage.Literals.EINT, false, "0");
        addAttribute(columnTypeClass, "name", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(columnTypeClass, "nullable", EcorePackage.Literals.EBOOLEAN, false, "false");
        addAttribute(columnTypeClass, "originalDbColumnName", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(columnTypeClass, "pattern", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(columnTypeClass, "precision", EcorePackage.Literals.EINT, false, "0");
        addAttribute(columnTypeClass, "sourceType", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(columnTypeClass, "type", EcorePackage.Literals.ESTRING, false, null);
        addReference(elementParameterTypeClass, "elementValue", elementValueTypeClass, true, true);
        addAttribute(elementParameterTypeClass, "field", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(elementParameterTypeClass, "name", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(elementParameterTypeClass, "value", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(elementParameterTypeClass, "show", EcorePackage.Literals.EBOOLEAN, false, "false");
        addAttribute(elementValueTypeClass, "elementRef", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(elementValueTypeClass, "value", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(elementValueTypeClass, "type", EcorePackage.Literals.ESTRING, false, null);
        addReference(contextTypeClass, "contextParameter", contextParameterTypeClass, true, true);
        addAttribute(contextTypeClass, "confirmationNeeded", EcorePackage.Literals.EBOOLEAN, false, "false");
        addAttribute(contextTypeClass, "name", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(contextParameterTypeClass, "comment", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(contextParameterTypeClass, "name", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(contextParameterTypeClass, "prompt", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(contextParameterTypeClass, "promptNeeded", EcorePackage.Literals.EBOOLEAN, false, "false");
        addAttribute(contextParameterTypeClass, "type", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(contextParameterTypeClass, "value", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(contextParameterTypeClass, "repositoryContextId", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(contextParameterTypeClass, "internalId", EcorePackage.Literals.ESTRING, false, null);
        addReference(parametersTypeClass, "elementParameter", elementParameterTypeClass, true, true);
        addReference(parametersTypeClass, "routinesParameter", routinesParameterTypeClass, true, true);
        addAttribute(routinesParameterTypeClass, "id", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(routinesParameterTypeClass, "name", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(routinesParameterTypeClass, "type", EcorePackage.Literals.ESTRING, false, null);
        noteTypeClass = createClass("NoteType", NoteType.class, false);
        addReference(noteTypeClass, "elementParameter", elementParameterTypeClass, true, true);
        addAttribute(noteTypeClass, "opaque", EcorePackage.Literals.EBOOLEAN, false, "false");
        addAttribute(noteTypeClass, "posX", EcorePackage.Literals.EINT, false, "0");
        addAttribute(noteTypeClass, "posY", EcorePackage.Literals.EINT, false, "0");
        addAttribute(noteTypeClass, "sizeHeight", EcorePackage.Literals.EINT, false, "0");
        addAttribute(noteTypeClass, "sizeWidth", EcorePackage.Literals.EINT, false, "0");
        addAttribute(noteTypeClass, "text", EcorePackage.Literals.ESTRING, false, null);
        addReference(processTypeClass, "note", noteTypeClass, true, true);
    }

    @Override
    public EClass getNoteType() {
        return noteTypeClass;
    }

    @Override
    public EClass getProcessType() {
        return processTypeClass;
    }

    @Override
    public EClass getNodeType() {
        return nodeTypeClass;
    }

    @Override
    public EClass getConnectionType() {
        return connectionTypeClass;
    }

    @Override
    public EClass getMetadataType() {
        return metadataTypeClass;
    }

    @Override
    public EClass getColumnType() {
        return columnTypeClass;
    }

    @Override
    public EClass getElementParameterType() {
        return elementParameterTypeClass;
    }

    @Override
    public EClass getElementValueType() {
        return elementValueTypeClass;
    }

    @Override
    public EClass getContextType() {
        return contextTypeClass;
    }

    @Override
    public EClass getContextParameterType() {
        return contextParameterTypeClass;
    }

    @Override
    public EClass getParametersType() {
        return parametersTypeClass;
    }

    @Override
    public EClass getRoutinesParameterType() {
        return routinesParameterTypeClass;
    }

    @Override
    public EClass getAbstractExternalData() {
        return abstractExternalDataClass;
    }

    @Override
    public TalendFileFactory getTalendFileFactory() {
        return (TalendFileFactory) getEFactoryInstance();
    }
}
