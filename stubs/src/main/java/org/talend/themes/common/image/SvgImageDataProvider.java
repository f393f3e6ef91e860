// Stand-in for the host's SVG image data provider: only the SVG source that the image descriptors read.
package org.talend.themes.common.image;

import java.io.ByteArrayInputStream;
import java.util.function.Supplier;

public class SvgImageDataProvider {

    /** An SVG document known by an id, whose bytes the supplier opens on demand. */
    public static class SvgByteArrayInputStream {

        private final String id;

        private final Supplier<ByteArrayInputStream> supplier;

        public SvgByteArrayInputStream(String id, Supplier<ByteArrayInputStream> supplier) {
            this.id = id;
            this.supplier = supplier;
        }
    }
}
