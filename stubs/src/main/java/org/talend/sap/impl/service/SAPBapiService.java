// Stand-in for the SAP connector library (over SAP JCo, not served): calls of the BAPI/RFC functions of the
// stand-in SAP system. A function reads the table named by its "source" line: its import parameters
// (import=NAME|TYPE|LENGTH) that name a field of that table select the rows with that value; its export
// parameters (export=NAME|TYPE|LENGTH) get that field of the first row selected, its structures
// (structure=NAME|FIELD,FIELD...) those fields of the first row, its tables (table=NAME|FIELD,FIELD...) those
// fields of every row. Input: <input name="FUNCTION"><PARAM>value</PARAM>...</input>; output: <output name=
// "FUNCTION"><EXPORT>value</EXPORT><STRUCTURE><FIELD>value</FIELD>...</STRUCTURE><TABLE><item><FIELD>value</FIELD>
// ...</item>...</TABLE></output>.
package org.talend.sap.impl.service;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.talend.sap.exception.SAPException;
import org.talend.sap.impl.SAPSystem;
import org.talend.sap.impl.model.SAPObject;
import org.talend.sap.impl.model.table.SAPTableFieldMetadata;
import org.talend.sap.model.bapi.ISAPBapiTemplate;

public class SAPBapiService {

    private final SAPSystem system;

    public SAPBapiService(SAPSystem system) {
        this.system = system;
    }

    /** A call of the function, or null when the system has no function of that name. */
    public ISAPBapiTemplate getBapiTemplate(String name) throws SAPException {
        SAPObject function = system.find(SAPBapiMetadataService.FUNCTIONS, name);
        return function == null ? null : new Template(function);
    }

    private class Template implements ISAPBapiTemplate {

        private final SAPObject function;

        private Document input;

        Template(SAPObject function) {
            this.function = function;
        }

        @Override
        public void setXml(Document input) {
            this.input = input;
        }

        @Override
        public Document execute() throws SAPException {
            SAPObject source = system.get(SAPTableMetadataService.TABLES, function.value("source")); //$NON-NLS-1$
            List<SAPTableFieldMetadata> fields = source.fields("field"); //$NON-NLS-1$
            List<String[]> rows = new ArrayList<>(source.rows("row")); //$NON-NLS-1$
            List<String> imports = paramNames("import"); //$NON-NLS-1$
            if (input != null) {
                for (Element param : input.getRootElement().elements()) {
                    if (!imports.contains(param.getName())) {
                        throw new SAPException("Function " + function.getName() + " has no import parameter " + param.getName()); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    int index = indexOf(fields, param.getName());
                    String value = param.getTextTrim();
                    if (index >= 0 && !value.isEmpty()) {
                        rows.removeIf(row -> !value.equals(row[index]));
                    }
                }
            }
            Document output = DocumentHelper.createDocument();
            Element root = output.addElement("output").addAttribute("name", function.getName()); //$NON-NLS-1$ //$NON-NLS-2$
            for (String export : paramNames("export")) { //$NON-NLS-1$
                int index = indexOf(fields, export);
                root.addElement(export).setText(index < 0 || rows.isEmpty() ? "" : rows.get(0)[index]); //$NON-NLS-1$
            }
            for (String line : function.values("structure")) { //$NON-NLS-1$
                Element structure = root.addElement(line.split("\\|")[0]); //$NON-NLS-1$
                if (!rows.isEmpty()) {
                    addFields(structure, line, fields, rows.get(0));
                }
            }
            for (String line : function.values("table")) { //$NON-NLS-1$
                Element table = root.addElement(line.split("\\|")[0]); //$NON-NLS-1$
                for (String[] row : rows) {
                    addFields(table.addElement("item"), line, fields, row); //$NON-NLS-1$
                }
            }
            return output;
        }

        private List<String> paramNames(String key) {
            List<String> names = new ArrayList<>();
            for (String line : function.values(key)) {
                names.add(line.split("\\|")[0]); //$NON-NLS-1$
            }
            return names;
        }

        private void addFields(Element parent, String line, List<SAPTableFieldMetadata> fields, String[] row)
                throws SAPException {
            for (String name : line.split("\\|")[1].split(",")) { //$NON-NLS-1$ //$NON-NLS-2$
                int index = indexOf(fields, name.trim());
                if (index < 0) {
                    throw new SAPException("Function " + function.getName() + " reads no field " + name); //$NON-NLS-1$ //$NON-NLS-2$
                }
                parent.addElement(name.trim()).setText(row[index]);
            }
        }

        private int indexOf(List<SAPTableFieldMetadata> fields, String name) {
            for (int i = 0; i < fields.size(); i++) {
                if (fields.get(i).getName().equals(name)) {
                    return i;
                }
            }
            return -1;
        }
    }
}
