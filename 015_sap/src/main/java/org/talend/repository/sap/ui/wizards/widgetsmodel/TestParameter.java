package org.talend.repository.sap.ui.wizards.widgetsmodel;

import java.util.ArrayList;
import java.util.List;

import org.talend.core.model.metadata.builder.connection.impl.SAPFunctionParameterImpl;

/**
 * A parameter of a function as a test run returned it: its values (one for a scalar or a structure field, one per row
 * for a table field), its fields as children.
 */
public class TestParameter extends SAPFunctionParameterImpl {

    private final List<String> values = new ArrayList<String>();

    public TestParameter(String name, String type) {
        super();
        setName(name);
        setType(type);
    }

    public List<String> getValues() {
        return values;
    }
}
