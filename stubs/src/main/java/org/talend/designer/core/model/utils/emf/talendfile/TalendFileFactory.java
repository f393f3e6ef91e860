// Stand-in for the host's job model (EMF "talendfile"): the process a job item holds.
package org.talend.designer.core.model.utils.emf.talendfile;

import org.eclipse.emf.ecore.EFactory;
import org.talend.designer.core.model.utils.emf.talendfile.impl.TalendFileFactoryImpl;

public interface TalendFileFactory extends EFactory {

    TalendFileFactory eINSTANCE = TalendFileFactoryImpl.init();

    ProcessType createProcessType();

    NodeType createNodeType();

    ConnectionType createConnectionType();

    MetadataType createMetadataType();

    ColumnType createColumnType();

    ElementParameterType createElementParameterType();

    ElementValueType createElementValueType();

    ContextType createContextType();

    ContextParameterType createContextParameterType();

    ParametersType createParametersType();

    RoutinesParameterType createRoutinesParameterType();

    TalendFilePackage getTalendFilePackage();

    NoteType createNoteType();
}
