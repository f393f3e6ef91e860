// Stand-in for the host's overlaid icons: the "new" one puts a small plus on the top right of an icon.
package org.talend.commons.ui.runtime.image;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;

public final class OverlayImageProvider {

    private static final int PLUS = 7;

    private OverlayImageProvider() {
    }

    public static ImageDescriptor getImageWithNew(Image base) {
        final ImageData baseData = base.getImageData();
        final ImageData plus = new ImageData(PLUS, PLUS, 1, new PaletteData(new RGB[] { new RGB(255, 255, 255), new RGB(0, 128, 0) }));
        plus.transparentPixel = 0;
        for (int i = 0; i < PLUS; i++) {
            plus.setPixel(i, PLUS / 2, 1);
            plus.setPixel(PLUS / 2, i, 1);
        }
        return new CompositeImageDescriptor() {

            @Override
            protected void drawCompositeImage(int width, int height) {
                drawImage(zoom -> baseData, 0, 0);
                drawImage(zoom -> plus, width - PLUS, 0);
            }

            @Override
            protected Point getSize() {
                return new Point(baseData.width, baseData.height);
            }
        };
    }
}
