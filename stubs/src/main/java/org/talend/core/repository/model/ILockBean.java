// Stand-in for the host's lock description of a repository item: who locks which item, in which application, since when.
package org.talend.core.repository.model;

import java.util.Date;

public interface ILockBean {

    String getApplicationName();

    void setApplicationName(String applicationName);

    String getLockerLoginId();

    void setLockerLoginId(String lockerLoginId);

    String getItemId();

    void setItemId(String itemId);

    String getItemLabel();

    void setItemLabel(String itemLabel);

    Date getLockDate();

    void setLockDate(Date lockDate);
}
