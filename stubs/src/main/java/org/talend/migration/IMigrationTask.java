// Stand-in for the host's migration task contract: a task with an id, a name and an order date, run on logon.
package org.talend.migration;

import java.util.Date;

public interface IMigrationTask {

    enum ExecutionResult {
        SUCCESS_WITH_ALERT,
        SUCCESS_NO_ALERT,
        SKIPPED,
        NOTHING_TO_DO,
        FAILURE
    }

    String getId();

    void setId(String id);

    String getName();

    void setName(String name);

    Date getOrder();
}
