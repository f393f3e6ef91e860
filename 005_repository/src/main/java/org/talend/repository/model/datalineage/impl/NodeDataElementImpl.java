/*
 * Models one component of a job as a lineage element. It can be built from a live INode or from a
 * stored NodeType, and it owns the column elements found for that component. setParameters stores
 * the source and reads its unique name and label, from the node directly or by scanning its
 * element parameters. It then uses the unique name as both name and title. getTypeString and
 * createLabelString turn the stored state into display text for a label. The reflective methods
 * cover four features: node, uniqueName, label and the contained columns list. All other IDs go to
 * DataElementImpl.
 */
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
import org.talend.core.model.process.INode;
import org.talend.designer.core.model.components.EParameterName;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;
import org.talend.repository.datalineage.analysis.tools.HtmlManager;
import org.talend.repository.model.datalineage.ColumnDataElement;
import org.talend.repository.model.datalineage.DatalineagePackage;
import org.talend.repository.model.datalineage.NodeDataElement;

/**
 * An implementation of the model object '<em><b>Node Data Element</b></em>'. The title is the unique name of the
 * component and the type is the component name, e.g. "tMap tMap_1".
 */
public class NodeDataElementImpl extends DataElementImpl implements NodeDataElement {

    protected static final Object NODE_EDEFAULT = null;

    /**
     * The source object given to setParameters; INode and NodeType are the types read for names
     * and the component type.
     */
    protected Object node = NODE_EDEFAULT;

    protected static final String UNIQUE_NAME_EDEFAULT = null;

    /**
     * Becomes both the name and the title, for example "tMap_1".
     */
    protected String uniqueName = UNIQUE_NAME_EDEFAULT;

    protected static final String LABEL_EDEFAULT = null;

    /**
     * The label shown in parentheses by createLabelString.
     */
    protected String label = LABEL_EDEFAULT;

    /**
     * Created lazily by getColumns as a containment list, so each added column is owned by this
     * element.
     */
    protected EList<ColumnDataElement> columns;

    protected NodeDataElementImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return DatalineagePackage.Literals.NODE_DATA_ELEMENT;
    }

    @Override
    public Object getNode() {
        return node;
    }

    @Override
    public void setNode(Object newNode) {
        // The old value is captured so the SET notification carries both values when listeners are
        // attached.
        Object oldNode = node;
        node = newNode;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, DatalineagePackage.NODE_DATA_ELEMENT__NODE, oldNode, node));
        }
    }

    @Override
    public String getUniqueName() {
        return uniqueName;
    }

    @Override
    public void setUniqueName(String newUniqueName) {
        String oldUniqueName = uniqueName;
        uniqueName = newUniqueName;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, DatalineagePackage.NODE_DATA_ELEMENT__UNIQUE_NAME,
                    oldUniqueName, uniqueName));
        }
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public void setLabel(String newLabel) {
        String oldLabel = label;
        label = newLabel;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, DatalineagePackage.NODE_DATA_ELEMENT__LABEL, oldLabel, label));
        }
    }

    @Override
    public EList<ColumnDataElement> getColumns() {
        if (columns == null) {
            columns = new EObjectContainmentEList<ColumnDataElement>(ColumnDataElement.class, this,
                    DatalineagePackage.NODE_DATA_ELEMENT__COLUMNS);
        }
        return columns;
    }

    @Override
    public void setParameters(Object node) {
        // The source is stored even when it is of neither supported type.
        setNode(node);
        if (node instanceof INode) {
            INode iNode = (INode) node;
            setUniqueName(iNode.getUniqueName());
            setLabel(iNode.getLabel());
        } else if (node instanceof NodeType) {
            // Every element parameter is scanned. If a name occurs more than once, the last match
            // wins, and a missing parameter leaves that field as it was.
            for (Object o : ((NodeType) node).getElementParameter()) {
                // Each element of the parameter list must be an ElementParameterType, or the cast
                // throws a ClassCastException.
                ElementParameterType param = (ElementParameterType) o;
                if (EParameterName.UNIQUE_NAME.getName().equals(param.getName())) {
                    setUniqueName(param.getValue());
                } else if (EParameterName.LABEL.getName().equals(param.getName())) {
                    setLabel(param.getValue());
                }
            }
        }
        // When no unique name was found, because the source is of another type or lacks the
        // parameter, the name and title take whatever uniqueName already held, which may be null
        // or a value from an earlier call.
        setName(getUniqueName());
        setTitle(getUniqueName());
    }

    @Override
    public String getTypeString() {
        // An INode without a component reports null, just like an unsupported source.
        if (node instanceof INode && ((INode) node).getComponent() != null) {
            return ((INode) node).getComponent().getName();
        } else if (node instanceof NodeType) {
            return ((NodeType) node).getComponentName();
        }
        return null;
    }

    @Override
    public String createLabelString(boolean html) {
        if (getLabel() == null) {
            return null;
        }
        // For example, label "lookup" gives "(lookup)", or italic text when html is true; without
        // a label there is no fragment.
        String str = "(" + getLabel() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
        return html ? HtmlManager.calcHtmlItalic(str) : str;
    }

    @Override
    public void addColumnElement(ColumnDataElement colElement) {
        // A null column is ignored; hover is turned on before the column joins the list.
        if (colElement != null) {
            colElement.setEnableHover(true);
            getColumns().add(colElement);
        }
    }

    @Override
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        if (featureID == DatalineagePackage.NODE_DATA_ELEMENT__COLUMNS) {
            // EMF calls this when a contained column moves to another container; basicRemove takes
            // it out without a further inverse call.
            return ((InternalEList<?>) getColumns()).basicRemove(otherEnd, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
        case DatalineagePackage.NODE_DATA_ELEMENT__NODE:
            return getNode();
        case DatalineagePackage.NODE_DATA_ELEMENT__UNIQUE_NAME:
            return getUniqueName();
        case DatalineagePackage.NODE_DATA_ELEMENT__LABEL:
            return getLabel();
        case DatalineagePackage.NODE_DATA_ELEMENT__COLUMNS:
            return getColumns();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
        case DatalineagePackage.NODE_DATA_ELEMENT__NODE:
            setNode(newValue);
            return;
        case DatalineagePackage.NODE_DATA_ELEMENT__UNIQUE_NAME:
            setUniqueName((String) newValue);
            return;
        case DatalineagePackage.NODE_DATA_ELEMENT__LABEL:
            setLabel((String) newValue);
            return;
        case DatalineagePackage.NODE_DATA_ELEMENT__COLUMNS:
            // Replacing the columns clears the list first, and newValue must be a Collection of
            // ColumnDataElement.
            getColumns().clear();
            getColumns().addAll((Collection<? extends ColumnDataElement>) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
        case DatalineagePackage.NODE_DATA_ELEMENT__NODE:
            setNode(NODE_EDEFAULT);
            return;
        case DatalineagePackage.NODE_DATA_ELEMENT__UNIQUE_NAME:
            setUniqueName(UNIQUE_NAME_EDEFAULT);
            return;
        case DatalineagePackage.NODE_DATA_ELEMENT__LABEL:
            setLabel(LABEL_EDEFAULT);
            return;
        case DatalineagePackage.NODE_DATA_ELEMENT__COLUMNS:
            getColumns().clear();
            return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
        case DatalineagePackage.NODE_DATA_ELEMENT__NODE:
            return node != null;
        case DatalineagePackage.NODE_DATA_ELEMENT__UNIQUE_NAME:
            return uniqueName != null;
        case DatalineagePackage.NODE_DATA_ELEMENT__LABEL:
            return label != null;
        case DatalineagePackage.NODE_DATA_ELEMENT__COLUMNS:
            // An existing but empty list counts as unset, and this check does not create the list.
            return columns != null && !columns.isEmpty();
        }
        return super.eIsSet(featureID);
    }

} // NodeDataElementImpl
