package org.talend.repository.model.datalineage.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.talend.core.model.metadata.QueryUtil;
import org.talend.core.model.metadata.builder.connection.Query;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.ui.images.CoreImageProvider;
import org.talend.repository.datalineage.analysis.tools.FormatManager;
import org.talend.repository.model.datalineage.DatalineagePackage;
import org.talend.repository.model.datalineage.QueryDataElement;
import org.talend.repository.model.datalineage.RepositoryState;

/**
 * <!-- begin-user-doc --> An implementation of the model object ' <em><b>Query Data Element</b></em>'. <!-- end-user-doc
 * -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 * <li>{@link org.talend.repository.model.datalineage.impl.QueryDataElementImpl#getQuery <em>Query</em>}</li>
 * <li>{@link org.talend.repository.model.datalineage.impl.QueryDataElementImpl#getParamValue <em>Param Value</em>}</li>
 * <li>{@link org.talend.repository.model.datalineage.impl.QueryDataElementImpl#getSql <em>Sql</em>}</li>
 * </ul>
 * 
 */
public class QueryDataElementImpl extends RepositoryDataElementImpl implements QueryDataElement {

    /**
     * The default value of the '{@link #getQuery() <em>Query</em>}' attribute.
     * 
     * @see #getQuery()
     */
    protected static final Object QUERY_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getQuery() <em>Query</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc
     * -->
     * 
     * @see #getQuery()
     * @generated
     * @ordered
     */
    protected Object query = QUERY_EDEFAULT;

    /**
     * The default value of the '{@link #getParamValue() <em>Param Value</em>}' attribute. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @see #getParamValue()
     * @generated
     * @ordered
     */
    protected static final String PARAM_VALUE_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getParamValue() <em>Param Value</em>}' attribute. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @see #getParamValue()
     * @generated
     * @ordered
     */
    protected String paramValue = PARAM_VALUE_EDEFAULT;

    /**
     * The default value of the '{@link #getSql() <em>Sql</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc
     * -->
     * 
     * @see #getSql()
     * @generated
     * @ordered
     */
    protected static final String SQL_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getSql() <em>Sql</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc
     * -->
     * 
     * @see #getSql()
     * @generated
     * @ordered
     */
    protected String sql = SQL_EDEFAULT;

    protected QueryDataElementImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return DatalineagePackage.Literals.QUERY_DATA_ELEMENT;
    }

    public Object getQuery() {
        return query;
    }

    public void setQuery(Object newQuery) {
        Object oldQuery = query;
        query = newQuery;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 12, oldQuery,
                    query));
        }
    }

    public String getParamValue() {
        return paramValue;
    }

    public void setParamValue(String newParamValue) {
        String oldParamValue = paramValue;
        paramValue = newParamValue;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 13,
                    oldParamValue, paramValue));
        }
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String newSql) {
        String oldSql = sql;
        sql = newSql;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 14, oldSql, sql));
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @seeorg.talend.repository.model.datalineage.QueryDataElement#setParameters(java.lang.Object,
     * java.lang.String)
     */
    public void setParameters(Object query, String paramValue) {
        setQuery(query);
        setParamValue(paramValue);
        if (query instanceof Query) {
            setName(((Query) query).getLabel());
            setSql(((Query) query).getValue());
            setState(RepositoryState.REPOSITORY);
            setTitle(getName());
            setImage(CoreImageProvider.getImage(ERepositoryObjectType.METADATA_CON_QUERY));
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.talend.repository.model.datalineage.impl.RepositoryDataElementImpl#getTypeString()
     */
    @Override
    public String getTypeString() {
        return "Query";
    }

    /*
     * 
     * @see
     * org.talend.repository.model.datalineage.impl.RepositoryDataElementImpl#getToolTipText()
     */
    @Override
    public String getToolTipText() {
        StringBuffer sb = new StringBuffer();
        String str = createTypeString(false);
        if (str != null) {
            sb.append(str);
            sb.append(":");
            sb.append(" ");
            sb.append(getTitle());
            sb.append("\n");
        }
        if (getQuery() != null && getQuery() instanceof Query) {
            Query query = (Query) getQuery();
            String queryStr = query.getValue();
            if (!query.isContextMode()) {
                queryStr = QueryUtil.checkAndAddQuotes(queryStr);
            }
            // show the repository value separately only when it differs from the parameter value
            if (queryStr.equals(getParamValue())) {
                sb.append("Value(Same)");
            } else {
                sb.append("Repository Value");
                sb.append(":");
                sb.append(" ");
                sb.append("\n");
                sb.append(FormatManager.formatString(queryStr, 2));
                sb.append("\n");
                sb.append("Parameter Value");
            }
            sb.append(":");
            sb.append(" ");
            sb.append("\n");
            sb.append(FormatManager.formatString(getParamValue(), 2));
            sb.append("\n");
        }
        return sb.toString();
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
        case 12:
            return getQuery();
        case 13:
            return getParamValue();
        case 14:
            return getSql();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
        case 12:
            setQuery(newValue);
            return;
        case 13:
            setParamValue((String) newValue);
            return;
        case 14:
            setSql((String) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
        case 12:
            setQuery(QUERY_EDEFAULT);
            return;
        case 13:
            setParamValue(PARAM_VALUE_EDEFAULT);
            return;
        case 14:
            setSql(SQL_EDEFAULT);
            return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
        case 12:
            return QUERY_EDEFAULT == null ? query != null : !QUERY_EDEFAULT.equals(query);
        case 13:
            return PARAM_VALUE_EDEFAULT == null ? paramValue != null : !PARAM_VALUE_EDEFAULT.equals(paramValue);
        case 14:
            return SQL_EDEFAULT == null ? sql != null : !SQL_EDEFAULT.equals(sql);
        }
        return super.eIsSet(featureID);
    }

    @Override
    public String toString() {
        if (eIsProxy()) {
            return super.toString();
        }

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (query: "); //$NON-NLS-1$
        result.append(query);
        result.append(", paramValue: "); //$NON-NLS-1$
        result.append(paramValue);
        result.append(", sql: "); //$NON-NLS-1$
        result.append(sql);
        result.append(')');
        return result.toString();
    }

} //QueryDataElementImpl
