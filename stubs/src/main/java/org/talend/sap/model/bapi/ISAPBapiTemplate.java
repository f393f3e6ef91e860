// Stand-in for the SAP connector library (over SAP JCo, not served): a call of a BAPI/RFC function: input XML in, output XML out.
package org.talend.sap.model.bapi;

import org.dom4j.Document;
import org.talend.sap.exception.SAPException;

public interface ISAPBapiTemplate {

    void setXml(Document input);

    Document execute() throws SAPException;
}
