// Stand-in for the host's registry of OpenAPI decoders: it holds the one decoder the stand-in host ships, keyed by its
// class name.
package org.talend.designer.oas.external;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.talend.designer.components.oasprovider.internal.RWADefDecoder;

public class OASDecoderFactory {

    private static final OASDecoderFactory INSTANCE = new OASDecoderFactory();

    private final Map<String, IOASDecoder> decoders = new LinkedHashMap<>();

    private OASDecoderFactory() {
        decoders.put(RWADefDecoder.class.getName(), new RWADefDecoder());
    }

    public static OASDecoderFactory getInstance() {
        return INSTANCE;
    }

    public Map<String, IOASDecoder> getOASDecoders() throws CoreException {
        return Collections.unmodifiableMap(decoders);
    }
}
