package org.talend.repository.sap.ui.util;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.talend.core.model.metadata.builder.connection.SAPFunctionParameter;
import org.talend.core.model.metadata.builder.connection.SAPFunctionUnit;
import org.talend.repository.sap.ui.wizards.widgetsmodel.TestParameter;

/**
 * Turns the test values of a function's input parameters into the XML a function call takes, and the XML it returns
 * into test results. Input: {@code <input name="FUNCTION"><PARAM>value</PARAM>...</input>}, a structure with an
 * element per field, a table with one {@code <item>} row of its fields. Output: {@code <output>} with an element per
 * output parameter, a table holding one {@code <item>} per row.
 */
public final class BapiParameterHelper {

    private static final String TABLE = "table"; //$NON-NLS-1$

    private static final String STRUCTURE = "structure"; //$NON-NLS-1$

    private static final String ITEM = "item"; //$NON-NLS-1$

    private BapiParameterHelper() {
    }

    /**
     * The call input of the function from the test values of the input parameters; null without parameters or
     * function. A scalar or field with no test value is left out.
     */
    public static Document buildTestInputDocument(SAPFunctionParameter inputRoot, SAPFunctionUnit functionUnit) {
        if (inputRoot == null || functionUnit == null) {
            return null;
        }
        Document document = DocumentHelper.createDocument();
        Element root = document.addElement("input").addAttribute("name", functionUnit.getName()); //$NON-NLS-1$ //$NON-NLS-2$
        for (SAPFunctionParameter param : inputRoot.getChildren()) {
            if (TABLE.equalsIgnoreCase(param.getType()) || STRUCTURE.equalsIgnoreCase(param.getType())) {
                if (hasTestValue(param)) {
                    Element parent = root.addElement(param.getName());
                    if (TABLE.equalsIgnoreCase(param.getType())) {
                        parent = parent.addElement(ITEM);
                    }
                    for (SAPFunctionParameter field : param.getChildren()) {
                        if (field.getTestValue() != null) {
                            parent.addElement(field.getName()).setText(field.getTestValue());
                        }
                    }
                }
            } else if (param.getTestValue() != null) {
                root.addElement(param.getName()).setText(param.getTestValue());
            }
        }
        return document;
    }

    private static boolean hasTestValue(SAPFunctionParameter param) {
        for (SAPFunctionParameter field : param.getChildren()) {
            if (field.getTestValue() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * The result of a call as a tree of test parameters shaped like the output parameters: a scalar holds its value,
     * each field of a structure its value, each field of a table its value in every row.
     */
    public static TestParameter loadFunctionTestResult(Document output, SAPFunctionParameter outputRoot) {
        TestParameter result = new TestParameter(outputRoot.getName(), outputRoot.getType());
        Element root = output.getRootElement();
        for (SAPFunctionParameter param : outputRoot.getChildren()) {
            TestParameter paramResult = new TestParameter(param.getName(), param.getType());
            result.getChildren().add(paramResult);
            Element element = root.element(param.getName());
            if (TABLE.equalsIgnoreCase(param.getType()) || STRUCTURE.equalsIgnoreCase(param.getType())) {
                for (SAPFunctionParameter field : param.getChildren()) {
                    TestParameter fieldResult = new TestParameter(field.getName(), field.getType());
                    paramResult.getChildren().add(fieldResult);
                    if (element == null) {
                        continue;
                    }
                    if (TABLE.equalsIgnoreCase(param.getType())) {
                        for (Element row : element.elements(ITEM)) {
                            fieldResult.getValues().add(row.elementText(field.getName()));
                        }
                    } else {
                        fieldResult.getValues().add(element.elementText(field.getName()));
                    }
                }
            } else if (element != null) {
                paramResult.getValues().add(element.getText());
            }
        }
        return result;
    }
}
