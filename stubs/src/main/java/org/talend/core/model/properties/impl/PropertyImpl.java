// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties.impl;

import host.model.HostEObjectImpl;
import java.util.Date;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.core.model.properties.Property;
import org.talend.core.model.properties.User;

public class PropertyImpl extends HostEObjectImpl implements Property {

    protected PropertyImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return PropertiesPackage.Literals.PROPERTY;
    }

    @Override
    public String getId() {
        return (String) eGet(PropertiesPackage.PROPERTY__ID, true, true);
    }

    @Override
    public void setId(String value) {
        eSet(PropertiesPackage.PROPERTY__ID, value);
    }

    @Override
    public String getLabel() {
        return (String) eGet(PropertiesPackage.PROPERTY__LABEL, true, true);
    }

    @Override
    public void setLabel(String value) {
        eSet(PropertiesPackage.PROPERTY__LABEL, value);
    }

    @Override
    public String getDisplayName() {
        return (String) eGet(PropertiesPackage.PROPERTY__DISPLAY_NAME, true, true);
    }

    @Override
    public void setDisplayName(String value) {
        eSet(PropertiesPackage.PROPERTY__DISPLAY_NAME, value);
    }

    @Override
    public String getPurpose() {
        return (String) eGet(PropertiesPackage.PROPERTY__PURPOSE, true, true);
    }

    @Override
    public void setPurpose(String value) {
        eSet(PropertiesPackage.PROPERTY__PURPOSE, value);
    }

    @Override
    public String getDescription() {
        return (String) eGet(PropertiesPackage.PROPERTY__DESCRIPTION, true, true);
    }

    @Override
    public void setDescription(String value) {
        eSet(PropertiesPackage.PROPERTY__DESCRIPTION, value);
    }

    @Override
    public Date getCreationDate() {
        return (Date) eGet(PropertiesPackage.PROPERTY__CREATION_DATE, true, true);
    }

    @Override
    public void setCreationDate(Date value) {
        eSet(PropertiesPackage.PROPERTY__CREATION_DATE, value);
    }

    @Override
    public Date getModificationDate() {
        return (Date) eGet(PropertiesPackage.PROPERTY__MODIFICATION_DATE, true, true);
    }

    @Override
    public void setModificationDate(Date value) {
        eSet(PropertiesPackage.PROPERTY__MODIFICATION_DATE, value);
    }

    @Override
    public String getVersion() {
        return (String) eGet(PropertiesPackage.PROPERTY__VERSION, true, true);
    }

    @Override
    public void setVersion(String value) {
        eSet(PropertiesPackage.PROPERTY__VERSION, value);
    }

    @Override
    public String getStatusCode() {
        return (String) eGet(PropertiesPackage.PROPERTY__STATUS_CODE, true, true);
    }

    @Override
    public void setStatusCode(String value) {
        eSet(PropertiesPackage.PROPERTY__STATUS_CODE, value);
    }

    @Override
    public String getOldStatusCode() {
        return (String) eGet(PropertiesPackage.PROPERTY__OLD_STATUS_CODE, true, true);
    }

    @Override
    public void setOldStatusCode(String value) {
        eSet(PropertiesPackage.PROPERTY__OLD_STATUS_CODE, value);
    }

    @Override
    public Item getItem() {
        return (Item) eGet(PropertiesPackage.PROPERTY__ITEM, true, true);
    }

    @Override
    public void setItem(Item value) {
        eSet(PropertiesPackage.PROPERTY__ITEM, value);
    }

    @Override
    public User getAuthor() {
        return (User) eGet(PropertiesPackage.PROPERTY__AUTHOR, true, true);
    }

    @Override
    public void setAuthor(User value) {
        eSet(PropertiesPackage.PROPERTY__AUTHOR, value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public EMap<String, String> getAdditionalProperties() {
        return (EMap<String, String>) eGet(PropertiesPackage.PROPERTY__ADDITIONAL_PROPERTIES, true, true);
    }

    @Override
    public String getMaxInformationLevel() {
        return (String) eGet(PropertiesPackage.PROPERTY__MAX_INFORMATION_LEVEL, true, true);
    }

    @Override
    public void setMaxInformationLevel(String value) {
        eSet(PropertiesPackage.PROPERTY__MAX_INFORMATION_LEVEL, value);
    }
}
