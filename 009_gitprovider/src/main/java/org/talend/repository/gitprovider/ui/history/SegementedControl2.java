/*
 * Canvas that draws any number of equal-width segments holding either text labels or images, with
 * a white rounded slider over the selection. A mouse click maps its x position to a segment,
 * slides the slider there over timer-driven eased steps, and notifies every registered listener.
 * animationTarget takes the new index at once and is what getSelectedIndex reports, while
 * selectedIndex only catches up when the animation ends; painting interpolates between the two.
 * Hovering shows the per-segment tooltip, and main opens a small demo shell.
 */
package org.talend.repository.gitprovider.ui.history;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * Segmented control with 2 or more buttons (SWT widget)
 */
public class SegementedControl2 extends Canvas {

	/**
	 * Segment the slider starts from; during an animation it still holds the old index.
	 */
	private int selectedIndex = 0;
	/**
	 * Fraction of the way from selectedIndex to animationTarget, from 0 to 1; 1 means the slider
	 * is at rest.
	 */
	private float animationProgress = 1.0f;
	private int animationTarget = 0;
	/**
	 * With 20 steps every 15 ms a slide takes at least about 300 ms.
	 */
	private static final int ANIMATION_STEPS = 20;
	private static final int ANIMATION_INTERVAL = 15;

	/**
	 * Only one of texts or images is set, by the constructor used; drawText says which one the
	 * paint and segment count read.
	 */
	private String[] texts;
	private Image[] images;
	private String[] tooltips;
	private boolean drawText = true;

	private final List<SelectionListener> selectionListeners = new ArrayList<>();

	public SegementedControl2(Composite parent, int style, String[] items) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		this.texts = items;
		this.drawText = true;
		// Tooltips start all null and are sized to the segment count so setToolTipTexts can check
		// the length.
		this.tooltips = new String[items.length];
		init();
	}

	public SegementedControl2(Composite parent, int style, Image[] images) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		this.images = images;
		this.drawText = false;
		this.tooltips = new String[images.length];
		init();
	}

	private void init() {
		addPaintListener(this::drawControl);

		addMouseListener(MouseListener.mouseDownAdapter(e -> {
			int segmentWidth = getClientArea().width / getSegmentCount();
			// Integer division can leave spare pixels at the right edge; with width 200 and 3
			// segments each is 66 wide, so x 199 gives 3, clamped to the last index 2.
			int clicked = Math.min(e.x / segmentWidth, getSegmentCount() - 1);
			if (clicked != selectedIndex) {
				startAnimation(clicked);
			}

			// Fired on every click, including on the already selected segment. At this point
			// getSelectedIndex already returns the clicked index.
			fireSelectionEvent(clicked);

		}));

		addMouseMoveListener(e -> {
			int segmentWidth = getClientArea().width / getSegmentCount();
			// Not clamped, so a pointer in the spare right-edge pixels falls outside the array and
			// gets no tip.
			int hovered = e.x / segmentWidth;

			String tip = (hovered >= 0 && hovered < tooltips.length) ? tooltips[hovered] : null;
			// A null tip leaves the current tooltip in place instead of clearing it.
			if (tip != null && !tip.equals(getToolTipText())) {
				setToolTipText(tip);
			}
		});
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// Without a size hint the control asks for 200 by 20 pixels.
		int width = wHint != SWT.DEFAULT ? wHint : 200;
		int height = hHint != SWT.DEFAULT ? hHint : 20;
		return new Point(width, height);
	}

	private int getSegmentCount() {
		return drawText ? texts.length : images.length;
	}

	private void drawControl(PaintEvent e) {
		GC gc = e.gc;
		gc.setAntialias(SWT.ON);

		Rectangle bounds = getClientArea();
		int width = bounds.width;
		int height = bounds.height;
		int segmentCount = getSegmentCount();
		int segmentWidth = width / segmentCount;
		int arc = 12;

		// Background
		gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		gc.fillRoundRectangle(0, 0, width, height, arc, arc);
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
		// Width and height minus one keep the outline inside the client area.
		gc.drawRoundRectangle(0, 0, width - 1, height - 1, arc, arc);

		// Segment separators
		drawSegmentSeparators(gc, segmentCount, segmentWidth, height);

		// Selected segment
		float x = (1 - animationProgress) * selectedIndex + animationProgress * animationTarget;
		int selX = (int) (x * segmentWidth);
		int sliderY = 0;
		int sliderHeight = height;

		gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_GRAY));

		// The slider is inset one pixel so the background outline on the left stays visible.
		gc.fillRoundRectangle(selX + 1, sliderY, segmentWidth - 1, sliderHeight, arc, arc);
		gc.drawRoundRectangle(selX + 1, sliderY, segmentWidth - 2, sliderHeight - 1, arc, arc);

		// Draw segments
		for (int i = 0; i < segmentCount; i++) {
			// Labels are drawn last so they sit on top of the slider.
			drawSegment(gc, i, segmentWidth, height);
		}
	}

	private void drawSegmentSeparators(GC gc, int segmentCount, int segmentWidth, int height) {
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
		for (int i = 1; i < segmentCount; i++) {
			// Lines touching the starting segment are skipped: with 3 segments and selectedIndex
			// 1, neither line is drawn.
			if (i - 1 != selectedIndex && i != selectedIndex) {
				int x = i * segmentWidth;
				gc.drawLine(x, 1, x, height - 2);
			}
		}
	}

	private void drawSegment(GC gc, int index, int segmentWidth, int height) {
		int x = index * segmentWidth;
		Color textColor = getDisplay().getSystemColor(SWT.COLOR_BLACK);
		gc.setForeground(textColor);

		if (drawText) {
			String text = texts[index];
			Point extent = gc.textExtent(text);
			// Centres the label in its segment; a label wider than the segment gets a negative
			// offset and spills to both sides.
			int tx = x + (segmentWidth - extent.x) / 2;
			int ty = (height - extent.y) / 2;
			gc.drawText(text, tx, ty, true);
		} else {
			Image image = images[index];
			Rectangle imgBounds = image.getBounds();
			int ix = x + (segmentWidth - imgBounds.width) / 2;
			int iy = (height - imgBounds.height) / 2;
			gc.drawImage(image, ix, iy);
		}
	}

	private void startAnimation(int newIndex) {
		this.animationTarget = newIndex;
		// Progress restarts at 0, so the slide always begins from selectedIndex.
		this.animationProgress = 0;
		runAnimationStep(1);
	}

	private void runAnimationStep(int step) {
		if (isDisposed()) {
			return;
		}
		// After step 20 the target becomes the resting selection and the slider is drawn fully at
		// the target.
		if (step > ANIMATION_STEPS) {
			selectedIndex = animationTarget;
			animationProgress = 1.0f;
			redraw();
			return;
		}

		float t = (float) step / ANIMATION_STEPS;
		// Eases out: step 10 gives t 0.5 and progress 1 - 0.125 = 0.875, step 20 gives exactly 1.
		animationProgress = (float) (1 - Math.pow(1 - t, 3)); // easeOutCubic
		redraw();

		// Each step schedules the next on the UI thread; the disposal check at the top ends the
		// chain once the widget is gone.
		getDisplay().timerExec(ANIMATION_INTERVAL, () -> runAnimationStep(step + 1));
	}

	public void addSelectionListener(SelectionListener listener) {
		selectionListeners.add(listener);
	}

	public void fireSelectionEvent(int index) {
		// Only the widget is set in the event and the index argument is not put into it, so
		// listeners read getSelectedIndex.
		Event event = new Event();
		event.widget = this;
		SelectionEvent selEvent = new SelectionEvent(event);
		for (SelectionListener l : selectionListeners) {
			l.widgetSelected(selEvent);
		}
	}

	public void setToolTipTexts(String[] tips) {
		// The tips are copied into the existing array, and an array of a different length is
		// ignored without error.
		if (tips.length == tooltips.length) {
			System.arraycopy(tips, 0, tooltips, 0, tips.length);
		}
	}

	public int getSelectedIndex() {
		// Returns the target, so a listener sees the clicked index before the slide finishes.
		return animationTarget;
	}

	// ======================= main() =======================
	public static void main(String[] args) {
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setText("SegmentedControl - Multi");
		shell.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
		GridLayoutFactory.fillDefaults().margins(20, 20).applyTo(shell);

		String[] labels = { "A", "B", "C" };
		SegementedControl2 control = new SegementedControl2(shell, SWT.NONE, labels);
		control.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		control.setToolTipTexts(new String[] { "Left", "Center", "Right" });

		control.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			System.out.println("Selected: " + control.getSelectedIndex());
		}));

		shell.setSize(400, 100);
		shell.open();

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
	}
}
