package org.talend.repository.model.datalineage.util;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.util.Switch;
import org.talend.repository.model.datalineage.CodeJarDataElement;
import org.talend.repository.model.datalineage.ColumnDataElement;
import org.talend.repository.model.datalineage.ConnectionDataElement;
import org.talend.repository.model.datalineage.ContextDataElement;
import org.talend.repository.model.datalineage.ContextGroupDataElement;
import org.talend.repository.model.datalineage.ContextParameterDataElement;
import org.talend.repository.model.datalineage.DataElement;
import org.talend.repository.model.datalineage.DatalineagePackage;
import org.talend.repository.model.datalineage.JobDataElement;
import org.talend.repository.model.datalineage.JobSettingParameterDataElement;
import org.talend.repository.model.datalineage.MapperColumnDataElement;
import org.talend.repository.model.datalineage.MultiColumnsDataElement;
import org.talend.repository.model.datalineage.NodeDataElement;
import org.talend.repository.model.datalineage.ParameterDataElement;
import org.talend.repository.model.datalineage.PropertyDataElement;
import org.talend.repository.model.datalineage.QueryDataElement;
import org.talend.repository.model.datalineage.ReferenceContextDataElement;
import org.talend.repository.model.datalineage.RepositoryDataElement;
import org.talend.repository.model.datalineage.ResourceDataElement;
import org.talend.repository.model.datalineage.RootDataElement;
import org.talend.repository.model.datalineage.RoutineDataElement;
import org.talend.repository.model.datalineage.SchemaDataElement;

/**
 * <!-- begin-user-doc -->
 * The <b>Switch</b> for the model's inheritance hierarchy.
 * It supports the call {@link #doSwitch(EObject) doSwitch(object)}
 * to invoke the <code>caseXXX</code> method for each class of the model,
 * starting with the actual class of the object
 * and proceeding up the inheritance hierarchy
 * until a non-null result is returned,
 * which is the result of the switch.
 * <!-- end-user-doc -->
 * @see org.talend.repository.model.datalineage.DatalineagePackage
 * @generated
 */
public class DatalineageSwitch<T> extends Switch<T> {

	/**
	 * The cached model package
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected static DatalineagePackage modelPackage;

	/**
	 * Creates an instance of the switch.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public DatalineageSwitch() {
		if (modelPackage == null) {
			modelPackage = DatalineagePackage.eINSTANCE;
		}
	}

	/**
	 * Checks whether this is a switch for the given package.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @parameter ePackage the package in question.
	 * @return whether this is a switch for the given package.
	 * @generated
	 */
	@Override
	protected boolean isSwitchFor(EPackage ePackage) {
		if (ePackage == modelPackage) {
			return true;
		}
		return false;
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the first non-null result returned by a <code>caseXXX</code> call.
	 * @generated
	 */
	@Override
	protected T doSwitch(int classifierID, EObject theEObject) {
		// case labels are the classifier IDs of the model package
		switch (classifierID) {
			case 0: {
				RootDataElement rootDataElement = (RootDataElement)theEObject;
				T result = caseRootDataElement(rootDataElement);
				if (result == null) result = caseDataElement(rootDataElement);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 1: {
				DataElement dataElement = (DataElement)theEObject;
				T result = caseDataElement(dataElement);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 2: {
				RepositoryDataElement repositoryDataElement = (RepositoryDataElement)theEObject;
				T result = caseRepositoryDataElement(repositoryDataElement);
				if (result == null) result = caseDataElement(repositoryDataElement);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 3: {
				JobSettingParameterDataElement jobSettingParameterDataElement = (JobSettingParameterDataElement)theEObject;
				T result = caseJobSettingParameterDataElement(jobSettingParameterDataElement);
				if (result == null) result = caseDataElement(jobSettingParameterDataElement);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 4: {
				JobDataElement jobDataElement = (JobDataElement)theEObject;
				T result = caseJobDataElement(jobDataElement);
				if (result == null) result = caseDataElement(jobDataElement);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 5: {
				ContextDataElement contextDataElement = (ContextDataElement)theEObject;
				T result = caseContextDataElement(contextDataElement);
				if (result == null) result = caseDataElement(contextDataElement);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 6: {
				ContextGroupDataElement contextGroupDataElement = (ContextGroupDataElement)theEObject;
				T result = caseContextGroupDataElement(contextGroupDataElement);
				if (result == null) result = caseDataElement(contextGroupDataElement);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 7: {
				ReferenceContextDataElement referenceContextDataElement = (ReferenceContextDataElement)theEObject;
				T result = caseReferenceContextDataElement(referenceContextDataElement);
				if (result == null) result = caseDataElement(referenceContextDataElement);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 8: {
				ContextParameterDataElement contextParameterDataElement = (ContextParameterDataElement)theEObject;
				T result = caseContextParameterDataElement(contextParameterDataElement);
				if (result == null) result = caseDataElement(contextParameterDataElement);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 9: {
				RoutineDataElement routineDataElement = (RoutineDataElement)theEObject;
				T result = caseRoutineDataElement(routineDataElement);
				if (result == null) result = caseDataElement(routineDataElement);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 10: {
				NodeDataElement nodeDataElement = (NodeDataElement)theEObject;
				T result = caseNodeDataElement(nodeDataElement);
				if (result == null) result = caseDataElement(nodeDataElement);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 11: {
				MultiColumnsDataElement multiColumnsDataElement = (MultiColumnsDataElement)theEObject;
				T result = caseMultiColumnsDataElement(multiColumnsDataElement);
				if (result == null) result = caseDataElement(multiColumnsDataElement);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 12: {
				ColumnDataElement columnDataElement = (ColumnDataElement)theEObject;
				T result = caseColumnDataElement(columnDataElement);
				if (result == null) result = caseDataElement(columnDataElement);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 13: {
				ParameterDataElement parameterDataElement = (ParameterDataElement)theEObject;
				T result = caseParameterDataElement(parameterDataElement);
				if (result == null) result = caseDataElement(parameterDataElement);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 14: {
				PropertyDataElement propertyDataElement = (PropertyDataElement)theEObject;
				T result = casePropertyDataElement(propertyDataElement);
				if (result == null) result = caseRepositoryDataElement(propertyDataElement);
				if (result == null) result = caseDataElement(propertyDataElement);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 15: {
				QueryDataElement queryDataElement = (QueryDataElement)theEObject;
				T result = caseQueryDataElement(queryDataElement);
				if (result == null) result = caseRepositoryDataElement(queryDataElement);
				if (result == null) result = caseDataElement(queryDataElement);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 16: {
				SchemaDataElement schemaDataElement = (SchemaDataElement)theEObject;
				T result = caseSchemaDataElement(schemaDataElement);
				if (result == null) result = caseRepositoryDataElement(schemaDataElement);
				if (result == null) result = caseDataElement(schemaDataElement);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 17: {
				MapperColumnDataElement mapperColumnDataElement = (MapperColumnDataElement)theEObject;
				T result = caseMapperColumnDataElement(mapperColumnDataElement);
				if (result == null) result = caseColumnDataElement(mapperColumnDataElement);
				if (result == null) result = caseDataElement(mapperColumnDataElement);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 18: {
				ConnectionDataElement connectionDataElement = (ConnectionDataElement)theEObject;
				T result = caseConnectionDataElement(connectionDataElement);
				if (result == null) result = caseDataElement(connectionDataElement);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 19: {
				ResourceDataElement resourceDataElement = (ResourceDataElement)theEObject;
				T result = caseResourceDataElement(resourceDataElement);
				if (result == null) result = caseDataElement(resourceDataElement);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}	
			case 20: {
				CodeJarDataElement codeJarDataElement = (CodeJarDataElement)theEObject;
				T result = caseCodeJarDataElement(codeJarDataElement);
				if (result == null) result = caseDataElement(codeJarDataElement);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}			
			default: return defaultCase(theEObject);
		}
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Data Element</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch, but this is the last case anyway.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Data Element</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseDataElement(DataElement object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Repository Data Element</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch, but this is the last case anyway.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Repository Data Element</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseRepositoryDataElement(RepositoryDataElement object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Root Data Element</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch, but this is the last case anyway.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Root Data Element</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseRootDataElement(RootDataElement object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Job Setting Parameter Data Element</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch, but this is the last case anyway.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Job Setting Parameter Data Element</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseJobSettingParameterDataElement(JobSettingParameterDataElement object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Job Data Element</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch, but this is the last case anyway.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Job Data Element</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseJobDataElement(JobDataElement object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Context Data Element</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch, but this is the last case anyway.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Context Data Element</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseContextDataElement(ContextDataElement object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Context Group Data Element</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch, but this is the last case anyway.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Context Group Data Element</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseContextGroupDataElement(ContextGroupDataElement object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Reference Context Data Element</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch, but this is the last case anyway.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Reference Context Data Element</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseReferenceContextDataElement(ReferenceContextDataElement object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Context Parameter Data Element</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch, but this is the last case anyway.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Context Parameter Data Element</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseContextParameterDataElement(ContextParameterDataElement object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Routine Data Element</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch, but this is the last case anyway.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Routine Data Element</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseRoutineDataElement(RoutineDataElement object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Node Data Element</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch, but this is the last case anyway.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Node Data Element</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseNodeDataElement(NodeDataElement object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Column Data Element</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch, but this is the last case anyway.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Column Data Element</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseColumnDataElement(ColumnDataElement object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Parameter Data Element</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch, but this is the last case anyway.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Parameter Data Element</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseParameterDataElement(ParameterDataElement object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Property Data Element</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch, but this is the last case anyway.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Property Data Element</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T casePropertyDataElement(PropertyDataElement object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Query Data Element</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch, but this is the last case anyway.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Query Data Element</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseQueryDataElement(QueryDataElement object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Schema Data Element</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch, but this is the last case anyway.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Schema Data Element</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseSchemaDataElement(SchemaDataElement object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Mapper Column Data Element</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch, but this is the last case anyway.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Mapper Column Data Element</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseMapperColumnDataElement(MapperColumnDataElement object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Connection Data Element</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch, but this is the last case anyway.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Connection Data Element</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseConnectionDataElement(ConnectionDataElement object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Resource Data Element</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch, but this is the last case anyway.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Resource Data Element</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseResourceDataElement(ResourceDataElement object) {
		return null;
	}
	
	/**
	 * Returns the result of interpreting the object as an instance of '<em>Code Jar Data Element</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch, but this is the last case anyway.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Code Jar Data Element</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseCodeJarDataElement(CodeJarDataElement object) {
		return null;
	}	

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Multi Columns Data Element</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch, but this is the last case anyway.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Multi Columns Data Element</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseMultiColumnsDataElement(MultiColumnsDataElement object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>EObject</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>EObject</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	@Override
	public T defaultCase(EObject object) {
		return null;
	}

}
