// Stand-in for the host's model-element helper of the metadata model: the stand-in model keeps the description of
// an element in its comment.
package org.talend.cwm.helper;

import org.talend.core.model.metadata.builder.connection.AbstractMetadataObject;

public final class ModelElementHelper {

    private ModelElementHelper() {
    }

    /** A description of the element; its body is the element's comment (null when it has none). */
    public static class Description {

        private final String body;

        Description(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }

    public static Description getFirstDescription(AbstractMetadataObject element) {
        return new Description(element.getComment());
    }
}
