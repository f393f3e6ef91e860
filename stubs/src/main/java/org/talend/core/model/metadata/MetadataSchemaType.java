// Stand-in for the host's kinds of schemas of a metadata item: input or output of a function.
package org.talend.core.model.metadata;

public enum MetadataSchemaType {
    INPUT,
    OUTPUT
}
