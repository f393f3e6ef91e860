/*
 * Models one node of a data-lineage tree: display attributes, a containment list of children and a
 * separate back-reference to the parent. addChildren appends a child and also sets its parent, and
 * getAnalysisItem and getJobItem follow that parent link upward to the nearest root or job element
 * that holds the value. createTitle, createTypeString and createAliasString build labels, adding
 * HtmlManager markup when asked, with getTypeString supplying the type prefix. The reflective
 * eGet, eSet, eUnset and eIsSet map DatalineagePackage feature IDs onto the typed accessors, and
 * dispose walks the subtree releasing images the element may free.
 */
package org.talend.repository.model.datalineage.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;
import org.eclipse.swt.graphics.Image;
import org.talend.repository.datalineage.analysis.tools.HtmlManager;
import org.talend.repository.model.datalineage.DataElement;
import org.talend.repository.model.datalineage.DatalineagePackage;
import org.talend.repository.model.datalineage.JobDataElement;
import org.talend.repository.model.datalineage.RootDataElement;

/**
 * An implementation of the model object '<em><b>Data Element</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 * <li>{@link org.talend.repository.model.datalineage.impl.DataElementImpl#getTitle <em>Title</em>}</li>
 * <li>{@link org.talend.repository.model.datalineage.impl.DataElementImpl#getImage <em>Image</em>}</li>
 * <li>{@link org.talend.repository.model.datalineage.impl.DataElementImpl#getChildren <em>Children</em>}</li>
 * <li>{@link org.talend.repository.model.datalineage.impl.DataElementImpl#getParent <em>Parent</em>}</li>
 * <li>{@link org.talend.repository.model.datalineage.impl.DataElementImpl#getAnalysisItem <em>Analysis Item</em>}</li>
 * <li>{@link org.talend.repository.model.datalineage.impl.DataElementImpl#getJobItem <em>Job Item</em>}</li>
 * <li>{@link org.talend.repository.model.datalineage.impl.DataElementImpl#isNeedDisposeImage <em>Need Dispose
 * Image</em>}</li>
 * <li>{@link org.talend.repository.model.datalineage.impl.DataElementImpl#isEnableHover <em>Enable Hover</em>}</li>
 * <li>{@link org.talend.repository.model.datalineage.impl.DataElementImpl#getName <em>Name</em>}</li>
 * <li>{@link org.talend.repository.model.datalineage.impl.DataElementImpl#getId <em>Id</em>}</li>
 * <li>{@link org.talend.repository.model.datalineage.impl.DataElementImpl#getAliasName <em>Alias Name</em>}</li>
 * </ul>
 */
public class DataElementImpl extends EObjectImpl implements DataElement {

    /**
     * The default value of the '{@link #getTitle() <em>Title</em>}' attribute.
     *
     * @see #getTitle()
     */
    protected static final String TITLE_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getTitle() <em>Title</em>}' attribute.
     *
     * @see #getTitle()
     */
    protected String title = TITLE_EDEFAULT;

    /**
     * The default value of the '{@link #getImage() <em>Image</em>}' attribute.
     *
     * @see #getImage()
     */
    protected static final Object IMAGE_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getImage() <em>Image</em>}' attribute.
     *
     * @see #getImage()
     */
    protected Object image = IMAGE_EDEFAULT;

    /**
     * The cached value of the '{@link #getChildren() <em>Children</em>}' containment reference list.
     *
     * @see #getChildren()
     */
    protected EList<DataElement> children;

    /**
     * The cached value of the '{@link #getParent() <em>Parent</em>}' reference.
     *
     * @see #getParent()
     */
    protected DataElement parent;

    /**
     * The default value of the '{@link #getAnalysisItem() <em>Analysis Item</em>}' attribute.
     *
     * @see #getAnalysisItem()
     */
    protected static final Object ANALYSIS_ITEM_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getAnalysisItem() <em>Analysis Item</em>}' attribute.
     *
     * @see #getAnalysisItem()
     */
    protected Object analysisItem = ANALYSIS_ITEM_EDEFAULT;

    /**
     * The default value of the '{@link #getJobItem() <em>Job Item</em>}' attribute.
     *
     * @see #getJobItem()
     */
    protected static final Object JOB_ITEM_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getJobItem() <em>Job Item</em>}' attribute.
     *
     * @see #getJobItem()
     */
    protected Object jobItem = JOB_ITEM_EDEFAULT;

    /**
     * The default value of the '{@link #isNeedDisposeImage() <em>Need Dispose Image</em>}' attribute.
     *
     * @see #isNeedDisposeImage()
     */
    protected static final boolean NEED_DISPOSE_IMAGE_EDEFAULT = false;

    /**
     * The cached value of the '{@link #isNeedDisposeImage() <em>Need Dispose Image</em>}' attribute.
     *
     * @see #isNeedDisposeImage()
     */
    protected boolean needDisposeImage = NEED_DISPOSE_IMAGE_EDEFAULT;

    /**
     * The default value of the '{@link #isEnableHover() <em>Enable Hover</em>}' attribute.
     *
     * @see #isEnableHover()
     */
    protected static final boolean ENABLE_HOVER_EDEFAULT = false;

    /**
     * The cached value of the '{@link #isEnableHover() <em>Enable Hover</em>}' attribute.
     *
     * @see #isEnableHover()
     */
    protected boolean enableHover = ENABLE_HOVER_EDEFAULT;

    /**
     * The default value of the '{@link #getName() <em>Name</em>}' attribute.
     *
     * @see #getName()
     */
    protected static final String NAME_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
     *
     * @see #getName()
     */
    protected String name = NAME_EDEFAULT;

    /**
     * The default value of the '{@link #getId() <em>Id</em>}' attribute.
     *
     * @see #getId()
     */
    protected static final String ID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getId() <em>Id</em>}' attribute.
     *
     * @see #getId()
     */
    protected String id = ID_EDEFAULT;

    /**
     * The default value of the '{@link #getAliasName() <em>Alias Name</em>}' attribute.
     *
     * @see #getAliasName()
     */
    protected static final String ALIAS_NAME_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getAliasName() <em>Alias Name</em>}' attribute.
     *
     * @see #getAliasName()
     */
    protected String aliasName = ALIAS_NAME_EDEFAULT;

    /**
     * Protected, so instances come from the factory in the same package or from subclasses. Every
     * attribute starts at its default and the children list is not created yet.
     */
    protected DataElementImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        // EMF reads feature metadata for this object from the DATA_ELEMENT class returned here,
        // and reflective callers use that metadata to reach the feature IDs switched on in eGet,
        // eSet, eUnset and eIsSet.
        return DatalineagePackage.Literals.DATA_ELEMENT;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String newTitle) {
        // Each setter keeps the old value, assigns the new one, then sends a SET notification with
        // both values only when eNotificationRequired reports attached adapters, so unobserved
        // elements skip the notification cost. There is no equality check, so a notification fires
        // even when the value does not change.
        String oldTitle = title;
        title = newTitle;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DatalineagePackage.DATA_ELEMENT__TITLE, oldTitle,
                    title));
    }

    @Override
    public Object getImage() {
        return image;
    }

    @Override
    public void setImage(Object newImage) {
        // The image may be any object. dispose releases it only when it is an SWT Image and
        // needDisposeImage is true.
        Object oldImage = image;
        image = newImage;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DatalineagePackage.DATA_ELEMENT__IMAGE, oldImage,
                    image));
    }

    @Override
    public EList<DataElement> getChildren() {
        // The list is created lazily on first access, so an element that was never given children
        // keeps children == null, which eIsSet treats as unset. Because it is an
        // EObjectContainmentEList, adding an element here makes this object its EMF container and
        // takes it out of any previous container's list.
        if (children == null) {
            children = new EObjectContainmentEList<DataElement>(DataElement.class, this,
                    DatalineagePackage.DATA_ELEMENT__CHILDREN);
        }
        return children;
    }

    @Override
    public DataElement getParent() {
        // parent is a non-containment reference, so it may hold an unresolved proxy. Resolving
        // replaces the cached field, and a RESOLVE notification is sent only when the resolved
        // object differs from the proxy. If resolution fails, eResolveProxy hands back the proxy
        // itself, which stays cached.
        if (parent != null && parent.eIsProxy()) {
            InternalEObject oldParent = (InternalEObject) parent;
            parent = (DataElement) eResolveProxy(oldParent);
            if (parent != oldParent) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, DatalineagePackage.DATA_ELEMENT__PARENT,
                            oldParent, parent));
            }
        }
        return parent;
    }

    /**
     * Returns the raw field without resolving proxies. eGet uses this path when called with
     * resolve == false.
     */
    public DataElement basicGetParent() {
        return parent;
    }

    @Override
    public void setParent(DataElement newParent) {
        DataElement oldParent = parent;
        // Only this element's back-reference changes; the new parent's children list is not
        // touched. Callers building a tree therefore go through addChildren, which updates both
        // sides.
        parent = newParent;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DatalineagePackage.DATA_ELEMENT__PARENT, oldParent,
                    parent));
    }

    /**
     * Only a root element holds the analysis item; other elements look it up through their parents.
     */
    @Override
    public Object getAnalysisItem() {
        if (this instanceof RootDataElement) {
            return analysisItem;
        }
        // Example: for a column whose parent is a node whose parent is a root, the call recurses
        // column -> node -> root and returns the root's field. A chain that ends before any root,
        // as in a detached subtree, yields null. A value given to setAnalysisItem on a non-root
        // element is stored, and eIsSet sees it, but this method never returns it.
        DataElement parentElement = getParent();
        if (parentElement != null) {
            return parentElement.getAnalysisItem();
        }
        return null;
    }

    @Override
    public void setAnalysisItem(Object newAnalysisItem) {
        Object oldAnalysisItem = analysisItem;
        analysisItem = newAnalysisItem;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DatalineagePackage.DATA_ELEMENT__ANALYSIS_ITEM,
                    oldAnalysisItem, analysisItem));
    }

    /**
     * Only a job element holds the job item; other elements look it up through their parents.
     */
    @Override
    public Object getJobItem() {
        if (this instanceof JobDataElement) {
            return jobItem;
        }
        // This is the same upward walk as getAnalysisItem, but it stops at the first
        // JobDataElement. An element inside a job nested within another job therefore gets the job
        // item of its nearest enclosing job, not the outermost one.
        DataElement parentElement = getParent();
        if (parentElement != null) {
            return parentElement.getJobItem();
        }
        return null;
    }

    @Override
    public void setJobItem(Object newJobItem) {
        Object oldJobItem = jobItem;
        jobItem = newJobItem;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DatalineagePackage.DATA_ELEMENT__JOB_ITEM,
                    oldJobItem, jobItem));
    }

    @Override
    public boolean isNeedDisposeImage() {
        return needDisposeImage;
    }

    @Override
    public void setNeedDisposeImage(boolean newNeedDisposeImage) {
        boolean oldNeedDisposeImage = needDisposeImage;
        // dispose releases this element's own image only while this flag is true.
        needDisposeImage = newNeedDisposeImage;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DatalineagePackage.DATA_ELEMENT__NEED_DISPOSE_IMAGE,
                    oldNeedDisposeImage, needDisposeImage));
    }

    @Override
    public boolean isEnableHover() {
        return enableHover;
    }

    @Override
    public void setEnableHover(boolean newEnableHover) {
        boolean oldEnableHover = enableHover;
        enableHover = newEnableHover;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DatalineagePackage.DATA_ELEMENT__ENABLE_HOVER,
                    oldEnableHover, enableHover));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String newName) {
        String oldName = name;
        name = newName;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DatalineagePackage.DATA_ELEMENT__NAME, oldName, name));
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String newId) {
        String oldId = id;
        id = newId;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DatalineagePackage.DATA_ELEMENT__ID, oldId, id));
    }

    @Override
    public String getAliasName() {
        return aliasName;
    }

    @Override
    public void setAliasName(String newAliasName) {
        String oldAliasName = aliasName;
        aliasName = newAliasName;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DatalineagePackage.DATA_ELEMENT__ALIAS_NAME,
                    oldAliasName, aliasName));
    }

    @Override
    public void addChildren(final DataElement dataElement) {
        // A null child is ignored. The child first joins the containment list, which also makes
        // this element its EMF container, and then its parent back-reference is set, so both links
        // end up pointing here.
        if (dataElement != null) {
            getChildren().add(dataElement);
            dataElement.setParent(this);
        }
    }

    @Override
    public void addChildren(final EList<DataElement> dataElements) {
        if (dataElements != null) {
            // Each entry goes through the single-element overload, so null entries are skipped and
            // every added child gets its parent set. A null list adds nothing.
            for (DataElement element : dataElements) {
                addChildren(element);
            }
        }
    }

    @Override
    public void addChildren(final int index, final DataElement dataElement) {
        if (dataElement != null) {
            if (index < 0) {
                getChildren().add(index, dataElement);
            } else if (index > getChildren().size()) {
                getChildren().add(dataElement);
            } else {
                getChildren().add(index, dataElement);
            }
            dataElement.setParent(this);
        }
    }

    @Override
    public String getToolTipText() {
        // The tooltip is the plain title, without the type prefix that createTitle adds.
        return getTitle();
    }

    @Override
    public String createTitle(final boolean html) {
        // Example with html false: if getTypeString returns "Table" and the title is "orders", the
        // result is "Table orders". With no type string it is just "orders", and with neither part
        // it is the empty string, never null.
        final StringBuffer sb = new StringBuffer();
        final String typeString = createTypeString(html);
        if (typeString != null) {
            sb.append(typeString);
            sb.append(" ");
        }
        if (getTitle() != null) {
            sb.append(getTitle());
        }
        return sb.toString();
    }

    @Override
    public String createTypeString(final boolean html) {
        // Returns null whenever getTypeString does. In this class getTypeString always returns
        // null, so a type prefix appears only where that method yields a value.
        String typeString = getTypeString();
        if (typeString != null) {
            if (html) {
                typeString = HtmlManager.calcHtmlBold(typeString);
            }
            return typeString;
        }
        return null;
    }

    @Override
    public String createAliasString(final boolean html) {
        // The local variable shadows the aliasName field and reads through getAliasName. With html
        // true the alias is italicised by HtmlManager and wrapped in square brackets. With html
        // false it is returned bare, without brackets. A null alias gives null in both modes.
        String aliasName = getAliasName();
        if (aliasName != null) {
            if (html) {
                aliasName = "[" + HtmlManager.calcHtmlItalic(aliasName) + "]";
            }
            return aliasName;
        }
        return null;
    }

    @Override
    public String getTypeString() {
        // A null return means createTitle adds no type prefix and no separating space.
        return null;
    }

    @Override
    public void dispose() {
        // The image is released only when the flag is set and the value is an SWT Image not yet
        // disposed, so images left with the flag false survive; non-Image values are ignored.
        // Children are then disposed recursively whatever this element's flag is, and each child
        // checks its own flag. The element stays in the tree, and its image field is not cleared.
        if (isNeedDisposeImage()) {
            final Object imageObject = getImage();
            if (imageObject instanceof Image) {
                final Image image = (Image) imageObject;
                if (!image.isDisposed()) {
                    image.dispose();
                }
            }
        }
        for (DataElement child : getChildren()) {
            child.dispose();
        }
    }

    @Override
    public void sortChildren(final Object comparator) {
        // A non-Comparator argument, including null, leaves the order unchanged. Otherwise the
        // children are copied and sorted with the stable Collections.sort. The containment list is
        // then cleared and refilled in the new order, so listeners see a removal and an addition
        // rather than moves. Parent back-references are untouched.
        if (comparator != null && comparator instanceof Comparator) {
            List<DataElement> sortedChildren = new ArrayList<DataElement>(getChildren());
            Collections.sort(sortedChildren, (Comparator<DataElement>) comparator);
            getChildren().clear();
            getChildren().addAll(sortedChildren);
        }
    }

    @Override
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        // EMF calls this when a child is moved to another container or removed from this one.
        // basicRemove drops the child from the children list without starting another inverse
        // update. Other features fall through to the superclass.
        switch (featureID) {
        case DatalineagePackage.DATA_ELEMENT__CHILDREN:
            return ((InternalEList<?>) getChildren()).basicRemove(otherEnd, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // Every feature maps to its typed getter, so analysis item and job item here are the
        // values inherited from the nearest root or job, not the raw fields. For parent, the
        // resolve flag decides whether a proxy is resolved.
        switch (featureID) {
        case DatalineagePackage.DATA_ELEMENT__TITLE:
            return getTitle();
        case DatalineagePackage.DATA_ELEMENT__IMAGE:
            return getImage();
        case DatalineagePackage.DATA_ELEMENT__CHILDREN:
            return getChildren();
        case DatalineagePackage.DATA_ELEMENT__PARENT:
            if (resolve)
                return getParent();
            return basicGetParent();
        case DatalineagePackage.DATA_ELEMENT__ANALYSIS_ITEM:
            return getAnalysisItem();
        case DatalineagePackage.DATA_ELEMENT__JOB_ITEM:
            return getJobItem();
        case DatalineagePackage.DATA_ELEMENT__NEED_DISPOSE_IMAGE:
            return isNeedDisposeImage();
        case DatalineagePackage.DATA_ELEMENT__ENABLE_HOVER:
            return isEnableHover();
        case DatalineagePackage.DATA_ELEMENT__NAME:
            return getName();
        case DatalineagePackage.DATA_ELEMENT__ID:
            return getId();
        case DatalineagePackage.DATA_ELEMENT__ALIAS_NAME:
            return getAliasName();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
        case DatalineagePackage.DATA_ELEMENT__TITLE:
            setTitle((String) newValue);
            return;
        case DatalineagePackage.DATA_ELEMENT__IMAGE:
            setImage(newValue);
            return;
        // Replacing children clears the list and adds the new collection directly, bypassing
        // addChildren. The new children's parent references are therefore not set by this call.
        case DatalineagePackage.DATA_ELEMENT__CHILDREN:
            getChildren().clear();
            getChildren().addAll((Collection<? extends DataElement>) newValue);
            return;
        case DatalineagePackage.DATA_ELEMENT__PARENT:
            setParent((DataElement) newValue);
            return;
        case DatalineagePackage.DATA_ELEMENT__ANALYSIS_ITEM:
            setAnalysisItem(newValue);
            return;
        case DatalineagePackage.DATA_ELEMENT__JOB_ITEM:
            setJobItem(newValue);
            return;
        case DatalineagePackage.DATA_ELEMENT__NEED_DISPOSE_IMAGE:
            // Unboxing requires a non-null Boolean for the two flag features. The String features
            // accept a String or null.
            setNeedDisposeImage((Boolean) newValue);
            return;
        case DatalineagePackage.DATA_ELEMENT__ENABLE_HOVER:
            setEnableHover((Boolean) newValue);
            return;
        case DatalineagePackage.DATA_ELEMENT__NAME:
            setName((String) newValue);
            return;
        case DatalineagePackage.DATA_ELEMENT__ID:
            setId((String) newValue);
            return;
        case DatalineagePackage.DATA_ELEMENT__ALIAS_NAME:
            setAliasName((String) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
        case DatalineagePackage.DATA_ELEMENT__TITLE:
            setTitle(TITLE_EDEFAULT);
            return;
        case DatalineagePackage.DATA_ELEMENT__IMAGE:
            setImage(IMAGE_EDEFAULT);
            return;
        case DatalineagePackage.DATA_ELEMENT__CHILDREN:
            // Unsetting children empties the list, but each removed child's parent reference still
            // points here.
            getChildren().clear();
            return;
        case DatalineagePackage.DATA_ELEMENT__PARENT:
            setParent((DataElement) null);
            return;
        case DatalineagePackage.DATA_ELEMENT__ANALYSIS_ITEM:
            setAnalysisItem(ANALYSIS_ITEM_EDEFAULT);
            return;
        case DatalineagePackage.DATA_ELEMENT__JOB_ITEM:
            setJobItem(JOB_ITEM_EDEFAULT);
            return;
        case DatalineagePackage.DATA_ELEMENT__NEED_DISPOSE_IMAGE:
            setNeedDisposeImage(NEED_DISPOSE_IMAGE_EDEFAULT);
            return;
        case DatalineagePackage.DATA_ELEMENT__ENABLE_HOVER:
            setEnableHover(ENABLE_HOVER_EDEFAULT);
            return;
        case DatalineagePackage.DATA_ELEMENT__NAME:
            setName(NAME_EDEFAULT);
            return;
        case DatalineagePackage.DATA_ELEMENT__ID:
            setId(ID_EDEFAULT);
            return;
        case DatalineagePackage.DATA_ELEMENT__ALIAS_NAME:
            setAliasName(ALIAS_NAME_EDEFAULT);
            return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        // With null defaults, an attribute counts as set exactly when its field is non-null, and a
        // boolean counts as set when true. Analysis item and job item are tested on the raw
        // fields, so an element that only inherits these values through eGet reports them unset
        // here.
        switch (featureID) {
        case DatalineagePackage.DATA_ELEMENT__TITLE:
            return TITLE_EDEFAULT == null ? title != null : !TITLE_EDEFAULT.equals(title);
        case DatalineagePackage.DATA_ELEMENT__IMAGE:
            return IMAGE_EDEFAULT == null ? image != null : !IMAGE_EDEFAULT.equals(image);
        case DatalineagePackage.DATA_ELEMENT__CHILDREN:
            // children counts as set only once the lazily created list exists and holds at least
            // one element.
            return children != null && !children.isEmpty();
        case DatalineagePackage.DATA_ELEMENT__PARENT:
            return parent != null;
        case DatalineagePackage.DATA_ELEMENT__ANALYSIS_ITEM:
            return ANALYSIS_ITEM_EDEFAULT == null ? analysisItem != null : !ANALYSIS_ITEM_EDEFAULT.equals(analysisItem);
        case DatalineagePackage.DATA_ELEMENT__JOB_ITEM:
            return JOB_ITEM_EDEFAULT == null ? jobItem != null : !JOB_ITEM_EDEFAULT.equals(jobItem);
        case DatalineagePackage.DATA_ELEMENT__NEED_DISPOSE_IMAGE:
            return needDisposeImage != NEED_DISPOSE_IMAGE_EDEFAULT;
        case DatalineagePackage.DATA_ELEMENT__ENABLE_HOVER:
            return enableHover != ENABLE_HOVER_EDEFAULT;
        case DatalineagePackage.DATA_ELEMENT__NAME:
            return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
        case DatalineagePackage.DATA_ELEMENT__ID:
            return ID_EDEFAULT == null ? id != null : !ID_EDEFAULT.equals(id);
        case DatalineagePackage.DATA_ELEMENT__ALIAS_NAME:
            return ALIAS_NAME_EDEFAULT == null ? aliasName != null : !ALIAS_NAME_EDEFAULT.equals(aliasName);
        }
        return super.eIsSet(featureID);
    }

    @Override
    public String toString() {
        // Returns the title itself, so toString yields null for an element whose title was never
        // set.
        return getTitle();
    }
} // DataElementImpl
