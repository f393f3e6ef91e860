// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties;

import java.util.Date;
import org.eclipse.emf.ecore.EObject;

public interface ItemState extends EObject {

    String getPath();

    void setPath(String value);

    boolean isDeleted();

    void setDeleted(boolean value);

    boolean isLocked();

    void setLocked(boolean value);

    User getLocker();

    void setLocker(User value);

    Date getLockDate();

    void setLockDate(Date value);

    Date getCommitDate();

    void setCommitDate(Date value);
}
