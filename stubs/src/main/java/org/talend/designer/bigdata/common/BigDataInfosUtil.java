// Stand-in for the host's helpers that keep designer layout details of big-data jobs in job parameters.
package org.talend.designer.bigdata.common;

import java.io.IOException;
import java.io.StringWriter;

import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.IProcess;

public class BigDataInfosUtil {

    /** The job's parameter of that name, or null. */
    protected static IElementParameter getInfosParam(IProcess process, String paramName) {
        return process.getElementParameter(paramName);
    }

    /** The document as indented XML text. */
    protected static String formatDocument(Document document) {
        StringWriter out = new StringWriter();
        XMLWriter writer = new XMLWriter(out, OutputFormat.createPrettyPrint());
        try {
            writer.write(document);
            writer.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toString();
    }
}
