// Stand-in for the host's job model (EMF "talendfile"): the process a job item holds.
package org.talend.designer.core.model.utils.emf.talendfile.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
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

public class TalendFileFactoryImpl extends EFactoryImpl implements TalendFileFactory {

    /** Made here, not asked of the registry: the package is declared there and is built with this factory. */
    public static TalendFileFactory init() {
        return new TalendFileFactoryImpl();
    }

    @Override
    public EObject create(EClass eClass) {
        if (eClass.getEPackage() != getTalendFilePackage()) {
            return super.create(eClass);
        }
        switch (eClass.getClassifierID()) {
        case TalendFilePackage.PROCESS_TYPE:
            return createProcessType();
        case TalendFilePackage.NODE_TYPE:
            return createNodeType();
        case TalendFilePackage.CONNECTION_TYPE:
            return createConnectionType();
        case TalendFilePackage.METADATA_TYPE:
            return createMetadataType();
        case TalendFilePackage.COLUMN_TYPE:
            return createColumnType();
        case TalendFilePackage.ELEMENT_PARAMETER_TYPE:
            return createElementParameterType();
        case TalendFilePackage.ELEMENT_VALUE_TYPE:
            return createElementValueType();
        case TalendFilePackage.CONTEXT_TYPE:
            return createContextType();
        case TalendFilePackage.CONTEXT_PARAMETER_TYPE:
            return createContextParameterType();
        case TalendFilePackage.PARAMETERS_TYPE:
            return createParametersType();
        case TalendFilePackage.ROUTINES_PARAMETER_TYPE:
            return createRoutinesParameterType();
        case TalendFilePackage.SCREENSHOTS_MAP_ENTRY:
            // A screenshots entry comes from EMF's generic factory here, which builds a dynamic
            // map entry for a class whose instance class is Map.Entry; the generated Talend
            // factory instead returns its own generated entry class for this case.
            return super.create(eClass);
        case TalendFilePackage.NOTE_TYPE:
            return createNoteType();
        default:
            throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    @Override
    public ProcessType createProcessType() {
        return new ProcessTypeImpl();
    }

    @Override
    public NodeType createNodeType() {
        return new NodeTypeImpl();
    }

    @Override
    public ConnectionType createConnectionType() {
        return new ConnectionTypeImpl();
    }

    @Override
    public MetadataType createMetadataType() {
        return new MetadataTypeImpl();
    }

    @Override
    public ColumnType createColumnType() {
        return new ColumnTypeImpl();
    }

    @Override
    public ElementParameterType createElementParameterType() {
        return new ElementParameterTypeImpl();
    }

    @Override
    public ElementValueType createElementValueType() {
        return new ElementValueTypeImpl();
    }

    @Override
    public ContextType createContextType() {
        return new ContextTypeImpl();
    }

    @Override
    public ContextParameterType createContextParameterType() {
        return new ContextParameterTypeImpl();
    }

    @Override
    public ParametersType createParametersType() {
        return new ParametersTypeImpl();
    }

    @Override
    public RoutinesParameterType createRoutinesParameterType() {
        return new RoutinesParameterTypeImpl();
    }

    @Override
    public TalendFilePackage getTalendFilePackage() {
        return (TalendFilePackage) getEPackage();
    }

    @Override
    public NoteType createNoteType() {
        return new NoteTypeImpl();
    }
}
