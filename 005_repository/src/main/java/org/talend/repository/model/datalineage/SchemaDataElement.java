package org.talend.repository.model.datalineage;

import org.eclipse.emf.common.util.EList;

/**
 * A schema of a component: the repository table and the table of the job.
 * 
 * @model
 */
public interface SchemaDataElement extends RepositoryDataElement {

    Object getMetadataTable();

    void setMetadataTable(Object value);

    Object getJobTable();

    void setJobTable(Object value);

    EList<ColumnDataElement> getColumns();

    boolean isAnalysisColumn();

    void setAnalysisColumn(boolean value);

    void setParameters(Object metadataTable, Object jobTable, boolean analysisColumn);

    void addColumns(ColumnDataElement colElement);

} // SchemaDataElement
