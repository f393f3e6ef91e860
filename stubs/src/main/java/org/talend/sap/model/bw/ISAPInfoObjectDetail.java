// Stand-in for the SAP connector library (over SAP JCo, not served): an InfoObject with its own field and the requests of its attributes, texts and hierarchies.
package org.talend.sap.model.bw;

public interface ISAPInfoObjectDetail extends ISAPInfoObject {

    boolean hasAttributes();

    boolean hasTexts();

    boolean hasHierarchies();

    /** The InfoObject itself as one field. */
    ISAPBWTableField asField();

    /** What identifies the attributes of the InfoObject to the metadata service. */
    Object getAttributeDetail();

    Object getTextDetail();

    Object getHierarchyDetail();
}
