// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties.impl;

import host.model.HostEObjectImpl;
import java.util.Date;
import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.properties.ItemState;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.core.model.properties.User;

public class ItemStateImpl extends HostEObjectImpl implements ItemState {

    protected ItemStateImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return PropertiesPackage.Literals.ITEM_STATE;
    }

    @Override
    public String getPath() {
        return (String) eGet(PropertiesPackage.ITEM_STATE__PATH, true, true);
    }

    @Override
    public void setPath(String value) {
        eSet(PropertiesPackage.ITEM_STATE__PATH, value);
    }

    @Override
    public boolean isDeleted() {
        Object value = eGet(PropertiesPackage.ITEM_STATE__DELETED, true, true);
        return value == null ? false : (Boolean) value;
    }

    @Override
    public void setDeleted(boolean value) {
        eSet(PropertiesPackage.ITEM_STATE__DELETED, value);
    }

    @Override
    public boolean isLocked() {
        Object value = eGet(PropertiesPackage.ITEM_STATE__LOCKED, true, true);
        return value == null ? false : (Boolean) value;
    }

    @Override
    public void setLocked(boolean value) {
        eSet(PropertiesPackage.ITEM_STATE__LOCKED, value);
    }

    @Override
    public User getLocker() {
        return (User) eGet(PropertiesPackage.ITEM_STATE__LOCKER, true, true);
    }

    @Override
    public void setLocker(User value) {
        eSet(PropertiesPackage.ITEM_STATE__LOCKER, value);
    }

    @Override
    public Date getLockDate() {
        return (Date) eGet(PropertiesPackage.ITEM_STATE__LOCK_DATE, true, true);
    }

    @Override
    public void setLockDate(Date value) {
        eSet(PropertiesPackage.ITEM_STATE__LOCK_DATE, value);
    }

    @Override
    public Date getCommitDate() {
        return (Date) eGet(PropertiesPackage.ITEM_STATE__COMMIT_DATE, true, true);
    }

    @Override
    public void setCommitDate(Date value) {
        eSet(PropertiesPackage.ITEM_STATE__COMMIT_DATE, value);
    }
}
