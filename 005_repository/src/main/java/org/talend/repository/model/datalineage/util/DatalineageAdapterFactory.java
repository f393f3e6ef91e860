package org.talend.repository.model.datalineage.util;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;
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
 * <!-- begin-user-doc --> The <b>Adapter Factory</b> for the model.
 * It provides an adapter <code>createXXX</code> method for each class of the model.
 * <!-- end-user-doc -->
 * @see org.talend.repository.model.datalineage.DatalineagePackage
 * @generated
 */
public class DatalineageAdapterFactory extends AdapterFactoryImpl {

	/**
	 * The cached model package.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected static DatalineagePackage modelPackage;

	/**
	 * Creates an instance of the adapter factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public DatalineageAdapterFactory() {
		if (modelPackage == null) {
			modelPackage = DatalineagePackage.eINSTANCE;
		}
	}

	/**
	 * Returns whether this factory is applicable for the type of the object.
	 * <!-- begin-user-doc -->
	 * This implementation returns <code>true</code> if the object is either the model's package or is an instance object of the model.
	 * <!-- end-user-doc -->
	 * @return whether this factory is applicable for the type of the object.
	 * @generated
	 */
	@Override
	public boolean isFactoryForType(Object object) {
		if (object == modelPackage) {
			return true;
		}
		if (object instanceof EObject) {
			if (((EObject)object).eClass().getEPackage() == modelPackage) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * The switch that delegates to the <code>createXXX</code> methods.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected DatalineageSwitch<Adapter> modelSwitch =
		new DatalineageSwitch<Adapter>() {
			@Override
			public Adapter caseRootDataElement(RootDataElement object) {
				return createRootDataElementAdapter();
			}
			@Override
			public Adapter caseDataElement(DataElement object) {
				return createDataElementAdapter();
			}
			@Override
			public Adapter caseRepositoryDataElement(RepositoryDataElement object) {
				return createRepositoryDataElementAdapter();
			}
			@Override
			public Adapter caseJobSettingParameterDataElement(JobSettingParameterDataElement object) {
				return createJobSettingParameterDataElementAdapter();
			}
			@Override
			public Adapter caseJobDataElement(JobDataElement object) {
				return createJobDataElementAdapter();
			}
			@Override
			public Adapter caseContextDataElement(ContextDataElement object) {
				return createContextDataElementAdapter();
			}
			@Override
			public Adapter caseContextGroupDataElement(ContextGroupDataElement object) {
				return createContextGroupDataElementAdapter();
			}
			@Override
			public Adapter caseReferenceContextDataElement(ReferenceContextDataElement object) {
				return createReferenceContextDataElementAdapter();
			}
			@Override
			public Adapter caseContextParameterDataElement(ContextParameterDataElement object) {
				return createContextParameterDataElementAdapter();
			}
			@Override
			public Adapter caseRoutineDataElement(RoutineDataElement object) {
				return createRoutineDataElementAdapter();
			}
			@Override
			public Adapter caseNodeDataElement(NodeDataElement object) {
				return createNodeDataElementAdapter();
			}
			@Override
			public Adapter caseMultiColumnsDataElement(MultiColumnsDataElement object) {
				return createMultiColumnsDataElementAdapter();
			}
			@Override
			public Adapter caseColumnDataElement(ColumnDataElement object) {
				return createColumnDataElementAdapter();
			}
			@Override
			public Adapter caseParameterDataElement(ParameterDataElement object) {
				return createParameterDataElementAdapter();
			}
			@Override
			public Adapter casePropertyDataElement(PropertyDataElement object) {
				return createPropertyDataElementAdapter();
			}
			@Override
			public Adapter caseQueryDataElement(QueryDataElement object) {
				return createQueryDataElementAdapter();
			}
			@Override
			public Adapter caseSchemaDataElement(SchemaDataElement object) {
				return createSchemaDataElementAdapter();
			}
			@Override
			public Adapter caseMapperColumnDataElement(MapperColumnDataElement object) {
				return createMapperColumnDataElementAdapter();
			}
			@Override
			public Adapter caseConnectionDataElement(ConnectionDataElement object) {
				return createConnectionDataElementAdapter();
			}
			@Override
			public Adapter caseResourceDataElement(ResourceDataElement object) {
				return createResourceDataElementAdapter();
			}	
			@Override
			public Adapter caseCodeJarDataElement(CodeJarDataElement object) {
				return createCodeJarDataElementAdapter();
			}			
			@Override
			public Adapter defaultCase(EObject object) {
				return createEObjectAdapter();
			}
		};

	/**
	 * Creates an adapter for the <code>target</code>.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param target the object to adapt.
	 * @return the adapter for the <code>target</code>.
	 * @generated
	 */
	@Override
	public Adapter createAdapter(Notifier target) {
		return modelSwitch.doSwitch((EObject)target);
	}


	/**
	 * Creates a new adapter for an object of class '{@link org.talend.repository.model.datalineage.DataElement <em>Data Element</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see org.talend.repository.model.datalineage.DataElement
	 * @generated
	 */
	public Adapter createDataElementAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link org.talend.repository.model.datalineage.RepositoryDataElement <em>Repository Data Element</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see org.talend.repository.model.datalineage.RepositoryDataElement
	 * @generated
	 */
	public Adapter createRepositoryDataElementAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link org.talend.repository.model.datalineage.RootDataElement <em>Root Data Element</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see org.talend.repository.model.datalineage.RootDataElement
	 * @generated
	 */
	public Adapter createRootDataElementAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link org.talend.repository.model.datalineage.JobSettingParameterDataElement <em>Job Setting Parameter Data Element</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see org.talend.repository.model.datalineage.JobSettingParameterDataElement
	 * @generated
	 */
	public Adapter createJobSettingParameterDataElementAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link org.talend.repository.model.datalineage.JobDataElement <em>Job Data Element</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see org.talend.repository.model.datalineage.JobDataElement
	 * @generated
	 */
	public Adapter createJobDataElementAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link org.talend.repository.model.datalineage.ContextDataElement <em>Context Data Element</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see org.talend.repository.model.datalineage.ContextDataElement
	 * @generated
	 */
	public Adapter createContextDataElementAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link org.talend.repository.model.datalineage.ContextGroupDataElement <em>Context Group Data Element</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see org.talend.repository.model.datalineage.ContextGroupDataElement
	 * @generated
	 */
	public Adapter createContextGroupDataElementAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link org.talend.repository.model.datalineage.ReferenceContextDataElement <em>Reference Context Data Element</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see org.talend.repository.model.datalineage.ReferenceContextDataElement
	 * @generated
	 */
	public Adapter createReferenceContextDataElementAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link org.talend.repository.model.datalineage.ContextParameterDataElement <em>Context Parameter Data Element</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see org.talend.repository.model.datalineage.ContextParameterDataElement
	 * @generated
	 */
	public Adapter createContextParameterDataElementAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link org.talend.repository.model.datalineage.RoutineDataElement <em>Routine Data Element</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see org.talend.repository.model.datalineage.RoutineDataElement
	 * @generated
	 */
	public Adapter createRoutineDataElementAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link org.talend.repository.model.datalineage.NodeDataElement <em>Node Data Element</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see org.talend.repository.model.datalineage.NodeDataElement
	 * @generated
	 */
	public Adapter createNodeDataElementAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link org.talend.repository.model.datalineage.ColumnDataElement <em>Column Data Element</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see org.talend.repository.model.datalineage.ColumnDataElement
	 * @generated
	 */
	public Adapter createColumnDataElementAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link org.talend.repository.model.datalineage.ParameterDataElement <em>Parameter Data Element</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see org.talend.repository.model.datalineage.ParameterDataElement
	 * @generated
	 */
	public Adapter createParameterDataElementAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link org.talend.repository.model.datalineage.PropertyDataElement <em>Property Data Element</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see org.talend.repository.model.datalineage.PropertyDataElement
	 * @generated
	 */
	public Adapter createPropertyDataElementAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link org.talend.repository.model.datalineage.QueryDataElement <em>Query Data Element</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see org.talend.repository.model.datalineage.QueryDataElement
	 * @generated
	 */
	public Adapter createQueryDataElementAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link org.talend.repository.model.datalineage.SchemaDataElement <em>Schema Data Element</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see org.talend.repository.model.datalineage.SchemaDataElement
	 * @generated
	 */
	public Adapter createSchemaDataElementAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link org.talend.repository.model.datalineage.MapperColumnDataElement <em>Mapper Column Data Element</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see org.talend.repository.model.datalineage.MapperColumnDataElement
	 * @generated
	 */
	public Adapter createMapperColumnDataElementAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link org.talend.repository.model.datalineage.ConnectionDataElement <em>Connection Data Element</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see org.talend.repository.model.datalineage.ConnectionDataElement
	 * @generated
	 */
	public Adapter createConnectionDataElementAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link org.talend.repository.model.datalineage.ResourceDataElement <em>Resource Data Element</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see org.talend.repository.model.datalineage.ResourceDataElement
	 * @generated
	 */
	public Adapter createResourceDataElementAdapter() {
		return null;
	}
	
	/**
	 * Creates a new adapter for an object of class '{@link org.talend.repository.model.datalineage.CodeJarDataElement <em>Code Jar Data Element</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see org.talend.repository.model.datalineage.CodeJarDataElement
	 * @generated
	 */
	public Adapter createCodeJarDataElementAdapter() {
		return null;
	}	
	

	/**
	 * Creates a new adapter for an object of class '{@link org.talend.repository.model.datalineage.MultiColumnsDataElement <em>Multi Columns Data Element</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see org.talend.repository.model.datalineage.MultiColumnsDataElement
	 * @generated
	 */
	public Adapter createMultiColumnsDataElementAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for the default case.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @generated
	 */
	public Adapter createEObjectAdapter() {
		return null;
	}

}
