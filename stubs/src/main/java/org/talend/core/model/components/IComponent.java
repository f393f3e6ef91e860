// Stand-in for the host's component definition (read from component descriptors in the host).
package org.talend.core.model.components;

import java.util.List;

import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.INode;

public interface IComponent {

    String getName();

    /** The component type, i.e. the name of its {@link ComponentCategory}. */
    String getType();

    /** The partitioning the component needs; null, "", AUTO or NONE when it needs none. */
    String getPartitioning();

    boolean isSupportDbType();

    String getOriginalFamilyName();

    String getDisplayName();

    /** The palette the component shows in, i.e. its type (DI, SPARK, STRUCTUREDSTREAMING, ...). */
    String getPaletteType();

    /** A technical component is never shown in the palette. */
    boolean isTechnical();

    /** The name the component was designed under (a renamed component keeps its original name). */
    default String getOriginalName() {
        return getName();
    }

    /** New parameters of this component for the given node. */
    List<? extends IElementParameter> createElementParameters(INode node);
}
