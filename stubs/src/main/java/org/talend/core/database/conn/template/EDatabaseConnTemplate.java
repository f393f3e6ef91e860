// Stand-in for the host's database connection templates: the database types a connection can be made for, with
// their display names.
package org.talend.core.database.conn.template;

public enum EDatabaseConnTemplate {

    MYSQL("MySQL"), //$NON-NLS-1$

    MSSQL("Microsoft SQL Server"), //$NON-NLS-1$

    ORACLE("Oracle"), //$NON-NLS-1$

    PSQL("PostgreSQL"), //$NON-NLS-1$

    IBMDB2("IBM DB2"), //$NON-NLS-1$

    GENERAL_JDBC("JDBC"); //$NON-NLS-1$

    private final String dbDisplayName;

    EDatabaseConnTemplate(String dbDisplayName) {
        this.dbDisplayName = dbDisplayName;
    }

    public String getDBDisplayName() {
        return dbDisplayName;
    }
}
