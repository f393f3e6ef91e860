// Stand-in for the host's mapping of one API operation to a REST component row (verb, URI pattern, media types,
// output flow and parameters).
package org.talend.designer.oas.external;

import java.util.ArrayList;
import java.util.List;

public class RestAPIMapping {

    /** The media types a REST component consumes or produces. */
    public enum EMediaType {
        XML("XML"), //$NON-NLS-1$
        JSON("JSON"), //$NON-NLS-1$
        XML_JSON("XML-JSON"), //$NON-NLS-1$
        FORM("FORM"), //$NON-NLS-1$
        MULTIPART("MULTIPART"), //$NON-NLS-1$
        TEXT("TEXT"), //$NON-NLS-1$
        ANY("ANY"); //$NON-NLS-1$

        private final String label;

        EMediaType(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        /** The media type covering all the given MIME types, or null for none. */
        public static EMediaType of(java.util.Collection<String> mimeTypes) {
            if (mimeTypes == null || mimeTypes.isEmpty()) {
                return null;
            }
            boolean json = false;
            boolean xml = false;
            for (String mime : mimeTypes) {
                String m = mime.toLowerCase(java.util.Locale.ROOT);
                if (m.contains("json")) { //$NON-NLS-1$
                    json = true;
                } else if (m.contains("xml")) { //$NON-NLS-1$
                    xml = true;
                } else if (m.startsWith("application/x-www-form-urlencoded")) { //$NON-NLS-1$
                    return FORM;
                } else if (m.startsWith("multipart/")) { //$NON-NLS-1$
                    return MULTIPART;
                } else if (m.startsWith("text/")) { //$NON-NLS-1$
                    return TEXT;
                } else {
                    return ANY;
                }
            }
            return json && xml ? XML_JSON : json ? JSON : XML;
        }
    }

    private final String id;

    private final String httpVerb;

    private final String uriPattern;

    private final EMediaType consumes;

    private final EMediaType produces;

    private final String outputFlow;

    private final List<APIParam> params = new ArrayList<>();

    public RestAPIMapping(String id, String httpVerb, String uriPattern, EMediaType consumes, EMediaType produces,
            String outputFlow) {
        this.id = id;
        this.httpVerb = httpVerb;
        this.uriPattern = uriPattern;
        this.consumes = consumes;
        this.produces = produces;
        this.outputFlow = outputFlow;
    }

    /** "get|users/{id}": the lower-case verb and the path without its outer slashes. */
    public String getId() {
        return id;
    }

    public String getHttpVerb() {
        return httpVerb;
    }

    public String getUriPattern() {
        return uriPattern;
    }

    public EMediaType getConsumes() {
        return consumes;
    }

    public EMediaType getProduces() {
        return produces;
    }

    public String getOutputFlow() {
        return outputFlow;
    }

    public List<APIParam> getParams() {
        return params;
    }
}
