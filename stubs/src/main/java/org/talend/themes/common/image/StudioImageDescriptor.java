// Stand-in for the host's SVG image descriptor. The host rasterises the SVG with its renderer; this plain
// stand-in (no SVG renderer here) gives an image of the asked size: a grey frame on a transparent ground.
package org.talend.themes.common.image;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

public class StudioImageDescriptor extends ImageDescriptor {

    private final Object source;

    private int width = 16;

    private int height = 16;

    private StudioImageDescriptor(Object source) {
        this.source = source;
    }

    public static StudioImageDescriptor loadSvgDescriptor(URL url) {
        return new StudioImageDescriptor(url);
    }

    public static StudioImageDescriptor loadSvgDescriptor(SvgImageDataProvider.SvgByteArrayInputStream svg) {
        return new StudioImageDescriptor(svg);
    }

    public void setCustomSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public ImageData getImageData(int zoom) {
        if (source == null) {
            return null;
        }
        ImageData data = new ImageData(width, height, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
        int grey = data.palette.getPixel(new RGB(160, 160, 160));
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                if (x == 0 || y == 0 || x == width - 1 || y == height - 1) {
                    data.setPixel(x, y, grey);
                }
            }
        }
        data.transparentPixel = 0;
        return data;
    }
}
