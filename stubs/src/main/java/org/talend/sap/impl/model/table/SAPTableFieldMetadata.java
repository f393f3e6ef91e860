// Stand-in for the SAP connector library (over SAP JCo, not served): a field of a table, BW object, data service
// or CDS view, or a parameter of a CDS view, as the stand-in SAP system describes it.
package org.talend.sap.impl.model.table;

import org.talend.sap.model.SAPInternalType;
import org.talend.sap.model.SAPType;
import org.talend.sap.model.adso.ISAPADSOField;
import org.talend.sap.model.bw.ISAPBWTableField;
import org.talend.sap.model.cds.ISAPCDSViewField;
import org.talend.sap.model.cds.ISAPCDSViewParameter;
import org.talend.sap.model.odp.ISAPDataServiceField;

public class SAPTableFieldMetadata implements ISAPBWTableField, ISAPADSOField, ISAPDataServiceField, ISAPCDSViewField,
        ISAPCDSViewParameter {

    private String name;

    private String businessName;

    private String businessDescription;

    private String checkTableName;

    private SAPInternalType internalType;

    private boolean key;

    private Integer length;

    private Integer outputLength;

    private Integer scale;

    private SAPType type;

    private Integer offset;

    private String tableName;

    private String tableFieldName;

    /** The selections a data service allows on the field: M(andatory), I(nterval), P(attern), S(ingle). */
    private String selections = ""; //$NON-NLS-1$

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    @Override
    public String getBusinessDescription() {
        return businessDescription;
    }

    public void setBusinessDescription(String businessDescription) {
        this.businessDescription = businessDescription;
    }

    @Override
    public String getDescription() {
        return businessDescription;
    }

    @Override
    public String getCheckTableName() {
        return checkTableName;
    }

    public void setCheckTableName(String checkTableName) {
        this.checkTableName = checkTableName;
    }

    @Override
    public SAPInternalType getInternalType() {
        return internalType;
    }

    public void setInternalType(SAPInternalType internalType) {
        this.internalType = internalType;
    }

    @Override
    public boolean isKey() {
        return key;
    }

    public void setKey(boolean key) {
        this.key = key;
    }

    @Override
    public Integer getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    @Override
    public Integer getOutputLength() {
        return outputLength;
    }

    public void setOutputLength(int outputLength) {
        this.outputLength = outputLength;
    }

    @Override
    public Integer getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    @Override
    public SAPType getType() {
        return type;
    }

    public void setType(SAPType type) {
        this.type = type;
    }

    @Override
    public Integer getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    @Override
    public String getTableFieldName() {
        return tableFieldName;
    }

    public void setTableFieldName(String tableFieldName) {
        this.tableFieldName = tableFieldName;
    }

    public void setSelections(String selections) {
        this.selections = selections == null ? "" : selections.toUpperCase(); //$NON-NLS-1$
    }

    @Override
    public boolean isMandatoryForSelection() {
        return selections.indexOf('M') >= 0;
    }

    @Override
    public boolean canBeUsedForIntervalSelection() {
        return selections.indexOf('I') >= 0;
    }

    @Override
    public boolean canBeUsedForPatternSelection() {
        return selections.indexOf('P') >= 0;
    }

    @Override
    public boolean canBeUsedForSingleSelection() {
        return selections.indexOf('S') >= 0;
    }
}
