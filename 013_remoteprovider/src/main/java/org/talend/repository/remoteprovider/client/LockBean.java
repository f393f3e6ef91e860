/*
 * Plain mutable holder for one item lock: every field is set through a setter and returned
 * unchanged by its getter, with no checks, and all of them start as null.
 */
package org.talend.repository.remoteprovider.client;

import java.util.Date;

import org.talend.core.repository.model.ILockBean;

/**
 * One lock of an item, as the administration server lists it: the application and the user that hold it, and
 * since when.
 */
public class LockBean implements ILockBean {

    private String applicationName;

    /**
     * Login of the user who holds the lock.
     */
    private String lockerLoginId;

    /**
     * Identifies the locked item, while itemLabel below holds the name shown for it.
     */
    private String itemId;

    private String itemLabel;

    /**
     * The Date object given to the setter is stored and returned as it is, so a caller that
     * changes it also changes this lock.
     */
    private Date lockDate;

    @Override
    public String getApplicationName() {
        return this.applicationName;
    }

    @Override
    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    @Override
    public String getLockerLoginId() {
        return this.lockerLoginId;
    }

    @Override
    public void setLockerLoginId(String lockerLoginId) {
        this.lockerLoginId = lockerLoginId;
    }

    @Override
    public String getItemId() {
        return this.itemId;
    }

    @Override
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    @Override
    public String getItemLabel() {
        return this.itemLabel;
    }

    @Override
    public void setItemLabel(String itemLabel) {
        this.itemLabel = itemLabel;
    }

    @Override
    public Date getLockDate() {
        return this.lockDate;
    }

    @Override
    public void setLockDate(Date lockDate) {
        this.lockDate = lockDate;
    }
}
