package org.talend.repository.model.datalineage.impl;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.metadata.builder.connection.MetadataTable;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.ui.images.CoreImageProvider;
import org.talend.repository.model.datalineage.ColumnDataElement;
import org.talend.repository.model.datalineage.DatalineagePackage;
import org.talend.repository.model.datalineage.SchemaDataElement;

/**
 * <!-- begin-user-doc --> An implementation of the model object ' <em><b>Schema Data Element</b></em>'. <!--
 * end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 * <li>{@link org.talend.repository.model.datalineage.impl.SchemaDataElementImpl#getMetadataTable <em>Metadata Table</em>}</li>
 * <li>{@link org.talend.repository.model.datalineage.impl.SchemaDataElementImpl#getJobTable <em>Job Table</em>}</li>
 * <li>{@link org.talend.repository.model.datalineage.impl.SchemaDataElementImpl#getColumns <em>Columns</em>}</li>
 * <li>{@link org.talend.repository.model.datalineage.impl.SchemaDataElementImpl#isAnalysisColumn <em>Analysis Column</em>}</li>
 * </ul>
 * 
 */
public class SchemaDataElementImpl extends RepositoryDataElementImpl implements SchemaDataElement {

    /**
     * The default value of the '{@link #getMetadataTable() <em>Metadata Table</em>}' attribute. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @see #getMetadataTable()
     * @generated
     * @ordered
     */
    protected static final Object METADATA_TABLE_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getMetadataTable() <em>Metadata Table</em>}' attribute. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @see #getMetadataTable()
     * @generated
     * @ordered
     */
    protected Object metadataTable = METADATA_TABLE_EDEFAULT;

    /**
     * The default value of the '{@link #getJobTable() <em>Job Table</em>}' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @see #getJobTable()
     * @generated
     * @ordered
     */
    protected static final Object JOB_TABLE_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getJobTable() <em>Job Table</em>}' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @see #getJobTable()
     * @generated
     * @ordered
     */
    protected Object jobTable = JOB_TABLE_EDEFAULT;

    /**
     * The cached value of the '{@link #getColumns() <em>Columns</em>}' containment reference list. <!-- begin-user-doc
     * --> <!-- end-user-doc -->
     * 
     * @see #getColumns()
     * @generated
     * @ordered
     */
    protected EList<ColumnDataElement> columns;

    /**
     * The default value of the '{@link #isAnalysisColumn() <em>Analysis Column</em>}' attribute. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @see #isAnalysisColumn()
     * @generated
     * @ordered
     */
    protected static final boolean ANALYSIS_COLUMN_EDEFAULT = false;

    /**
     * The cached value of the '{@link #isAnalysisColumn() <em>Analysis Column</em>}' attribute. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @see #isAnalysisColumn()
     * @generated
     * @ordered
     */
    protected boolean analysisColumn = ANALYSIS_COLUMN_EDEFAULT;

    protected SchemaDataElementImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return DatalineagePackage.Literals.SCHEMA_DATA_ELEMENT;
    }

    public Object getMetadataTable() {
        return metadataTable;
    }

    public void setMetadataTable(Object newMetadataTable) {
        Object oldMetadataTable = metadataTable;
        metadataTable = newMetadataTable;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 12,
                    oldMetadataTable, metadataTable));
        }
    }

    public Object getJobTable() {
        return jobTable;
    }

    public void setJobTable(Object newJobTable) {
        Object oldJobTable = jobTable;
        jobTable = newJobTable;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 13,
                    oldJobTable, jobTable));
        }
    }

    public EList<ColumnDataElement> getColumns() {
        if (columns == null) {
            columns = new EObjectContainmentEList<ColumnDataElement>(ColumnDataElement.class, this,
                    14);
        }
        return columns;
    }

    public boolean isAnalysisColumn() {
        return analysisColumn;
    }

    public void setAnalysisColumn(boolean newAnalysisColumn) {
        boolean oldAnalysisColumn = analysisColumn;
        analysisColumn = newAnalysisColumn;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET,
                    15, oldAnalysisColumn, analysisColumn));
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.talend.repository.model.datalineage.SchemaDataElement#setParameters(java.lang.Object,
     * java.lang.Object, boolean)
     */
    public void setParameters(Object metadataTable, Object jobTable, boolean analysisColumn) {
        setMetadataTable(metadataTable);
        setJobTable(jobTable);
        setAnalysisColumn(analysisColumn);
        String name = null;
        if (metadataTable instanceof MetadataTable) {
            name = ((MetadataTable) metadataTable).getLabel();
            if (name == null) {
                name = ((MetadataTable) metadataTable).getName();
            }
        } else if (jobTable instanceof IMetadataTable) {
            name = ((IMetadataTable) jobTable).getLabel();
            if (name == null) {
                name = ((IMetadataTable) jobTable).getTableName();
            }
        }
        setName(name);
        setTitle(getName());
        setImage(CoreImageProvider.getImage(ERepositoryObjectType.METADATA_CON_TABLE));
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.talend.repository.model.datalineage.SchemaDataElement#addColumns(org.talend.repository
     * .model.datalineage.ColumnDataElement)
     */
    public void addColumns(ColumnDataElement colElement) {
        if (colElement != null) {
            colElement.setEnableHover(true);
            getColumns().add(colElement);
        }
    }

    @Override
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        switch (featureID) {
        case 14:
            return ((InternalEList<?>) getColumns()).basicRemove(otherEnd, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
        case 12:
            return getMetadataTable();
        case 13:
            return getJobTable();
        case 14:
            return getColumns();
        case 15:
            return isAnalysisColumn();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
        case 12:
            setMetadataTable(newValue);
            return;
        case 13:
            setJobTable(newValue);
            return;
        case 14:
            getColumns().clear();
            getColumns().addAll((Collection<? extends ColumnDataElement>) newValue);
            return;
        case 15:
            setAnalysisColumn((Boolean) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
        case 12:
            setMetadataTable(METADATA_TABLE_EDEFAULT);
            return;
        case 13:
            setJobTable(JOB_TABLE_EDEFAULT);
            return;
        case 14:
            getColumns().clear();
            return;
        case 15:
            setAnalysisColumn(ANALYSIS_COLUMN_EDEFAULT);
            return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
        case 12:
            return METADATA_TABLE_EDEFAULT == null ? metadataTable != null : !METADATA_TABLE_EDEFAULT.equals(metadataTable);
        case 13:
            return JOB_TABLE_EDEFAULT == null ? jobTable != null : !JOB_TABLE_EDEFAULT.equals(jobTable);
        case 14:
            return columns != null && !columns.isEmpty();
        case 15:
            return analysisColumn != ANALYSIS_COLUMN_EDEFAULT;
        }
        return super.eIsSet(featureID);
    }

    @Override
    public String toString() {
        if (eIsProxy()) {
            return super.toString();
        }

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (metadataTable: "); //$NON-NLS-1$
        result.append(metadataTable);
        result.append(", jobTable: "); //$NON-NLS-1$
        result.append(jobTable);
        result.append(", analysisColumn: "); //$NON-NLS-1$
        result.append(analysisColumn);
        result.append(')');
        return result.toString();
    }

} //SchemaDataElementImpl
