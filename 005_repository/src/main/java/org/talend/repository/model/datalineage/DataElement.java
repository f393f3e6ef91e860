/*
 * Declares the common node of the analysis tree: labels and an image for display, references to
 * the analysed and job items, a parent with a list of children, and operations to add and sort
 * children, build display strings as plain text or HTML, and dispose. Every other element
 * interface in the package extends it, and its eleven features take ids 0 to 10 in
 * DatalineagePackage.
 */
package org.talend.repository.model.datalineage;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * One element of an impact analysis or data lineage tree.
 * 
 * @model
 */
public interface DataElement extends EObject {

    String getTitle();

    void setTitle(String value);

    Object getImage();

    void setImage(Object value);

    EList<DataElement> getChildren();

    DataElement getParent();

    void setParent(DataElement value);

    Object getAnalysisItem();

    void setAnalysisItem(Object value);

    Object getJobItem();

    void setJobItem(Object value);

    boolean isNeedDisposeImage();

    void setNeedDisposeImage(boolean value);

    boolean isEnableHover();

    void setEnableHover(boolean value);

    String getName();

    void setName(String value);

    String getId();

    void setId(String value);

    String getAliasName();

    void setAliasName(String value);

    void addChildren(DataElement dataElement);

    void addChildren(EList<DataElement> dataElements);

    void addChildren(int index, DataElement dataElement);

    String getToolTipText();

    String createTitle(boolean html);

    String createTypeString(boolean html);

    String createAliasString(boolean html);

    String getTypeString();

    void dispose();

    void sortChildren(Object comparator);

} // DataElement
