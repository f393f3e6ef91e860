/*
 * Holds the IConnection behind a lineage element as an untyped EMF attribute, fills the element's
 * name, id and title from it, and turns the link's line style into a bracketed label in plain or
 * HTML form. Every change to the connection goes through setConnection, whether it comes from
 * setParameters or from the reflective eSet and eUnset, so listeners get one SET notification for
 * each change.
 */
package org.talend.repository.model.datalineage.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.talend.core.model.process.IConnection;
import org.talend.repository.datalineage.analysis.tools.ColorHelper;
import org.talend.repository.datalineage.analysis.tools.HtmlManager;
import org.talend.repository.model.datalineage.ConnectionDataElement;
import org.talend.repository.model.datalineage.DatalineagePackage;

/**
 * An implementation of the model object '<em><b>Connection Data Element</b></em>'.
 */
public class ConnectionDataElementImpl extends DataElementImpl implements ConnectionDataElement {

    protected static final Object CONNECTION_EDEFAULT = null;

    /**
     * Typed Object so the reflective eSet can store any value; createConnInfor only uses the value
     * when it is an IConnection.
     */
    protected Object connection = CONNECTION_EDEFAULT;

    protected ConnectionDataElementImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return DatalineagePackage.Literals.CONNECTION_DATA_ELEMENT;
    }

    @Override
    public Object getConnection() {
        return connection;
    }

    @Override
    public void setConnection(Object newConnection) {
        // The old value is kept so the notification carries both values; the notification is sent
        // even when the new value equals the old one.
        Object oldConnection = connection;
        connection = newConnection;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, DatalineagePackage.CONNECTION_DATA_ELEMENT__CONNECTION,
                    oldConnection, connection));
        }
    }

    @Override
    public void setParameters(IConnection connection) {
        setConnection(connection);
        // With a null connection the field is cleared, but the name, id and title keep their
        // previous values.
        if (connection != null) {
            setName(connection.getName());
            setId(connection.getUniqueName());
            // The title copies the name just set, so both show the connection name.
            setTitle(getName());
        }
    }

    /**
     * The kind of link, e.g. "(Main)".
     */
    @Override
    public String createConnInfor(boolean html) {
        // A null connection also fails the instanceof test, so an empty element and a connection
        // without a line style both give null.
        if (!(getConnection() instanceof IConnection) || ((IConnection) getConnection()).getLineStyle() == null) {
            return null;
        }
        String str = "(" + ((IConnection) getConnection()).getLineStyle().getDefaultMenuName() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
        // In HTML form the bracketed text is wrapped by HtmlManager.calcHtmlFont with the colour
        // from ColorHelper; otherwise it is returned bare.
        return html ? HtmlManager.calcHtmlFont(str, ColorHelper.getDakeColor()) : str;
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        if (featureID == DatalineagePackage.CONNECTION_DATA_ELEMENT__CONNECTION) {
            return getConnection();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        if (featureID == DatalineagePackage.CONNECTION_DATA_ELEMENT__CONNECTION) {
            setConnection(newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        if (featureID == DatalineagePackage.CONNECTION_DATA_ELEMENT__CONNECTION) {
            setConnection(CONNECTION_EDEFAULT);
            return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        if (featureID == DatalineagePackage.CONNECTION_DATA_ELEMENT__CONNECTION) {
            // Set means non-null, which matches the null default, so eUnset and eIsSet agree.
            return connection != null;
        }
        return super.eIsSet(featureID);
    }

} // ConnectionDataElementImpl
