// Stand-in for the host's draw2d figure that shows a short text with the HTML tags b, i, br and font color.
package org.talend.commons.ui.utils.workbench.gef;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FlowLayout;
import org.eclipse.draw2d.Label;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

public class SimpleHtmlFigure extends Figure {

    private static final Pattern TAG = Pattern.compile("<(/?)(b|i|br|font)([^>]*)>", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$

    private static final Pattern COLOR = Pattern.compile("color=\"?#([0-9a-fA-F]{6})\"?"); //$NON-NLS-1$

    private String text = ""; //$NON-NLS-1$

    public SimpleHtmlFigure() {
        FlowLayout layout = new FlowLayout(true);
        layout.setMinorSpacing(0);
        layout.setMajorSpacing(0);
        setLayoutManager(layout);
        // measured before it has a parent to take a font from (as a tooltip is)
        if (Display.getCurrent() != null) {
            setFont(Display.getCurrent().getSystemFont());
        }
    }

    public String getText() {
        return text;
    }

    /** Shows the text: one label a run of text with the same style. */
    public void setText(String html) {
        this.text = html == null ? "" : html; //$NON-NLS-1$
        removeAll();
        Deque<String> colors = new ArrayDeque<String>();
        int bold = 0;
        int italic = 0;
        int start = 0;
        Matcher m = TAG.matcher(text);
        while (m.find()) {
            addRun(text.substring(start, m.start()), bold > 0, italic > 0, colors.peek());
            boolean close = !m.group(1).isEmpty();
            String tag = m.group(2).toLowerCase();
            if ("b".equals(tag)) { //$NON-NLS-1$
                bold += close ? -1 : 1;
            } else if ("i".equals(tag)) { //$NON-NLS-1$
                italic += close ? -1 : 1;
            } else if ("font".equals(tag)) { //$NON-NLS-1$
                if (close) {
                    colors.poll();
                } else {
                    Matcher c = COLOR.matcher(m.group(3));
                    colors.push(c.find() ? c.group(1) : (colors.isEmpty() ? "" : colors.peek())); //$NON-NLS-1$
                }
            }
            start = m.end();
        }
        addRun(text.substring(start), bold > 0, italic > 0, colors.peek());
    }

    private void addRun(String run, boolean bold, boolean italic, String color) {
        if (run.isEmpty()) {
            return;
        }
        Label label = new Label(run.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        Display display = Display.getCurrent();
        if (display != null) {
            if (color != null && !color.isEmpty()) {
                int rgb = Integer.parseInt(color, 16);
                label.setForegroundColor(new Color(display, (rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff));
            }
            if (bold || italic) {
                FontData data = display.getSystemFont().getFontData()[0];
                label.setFont(new Font(display, data.getName(), data.getHeight(),
                        (bold ? org.eclipse.swt.SWT.BOLD : 0) | (italic ? org.eclipse.swt.SWT.ITALIC : 0)));
            }
        }
        add(label);
    }
}
