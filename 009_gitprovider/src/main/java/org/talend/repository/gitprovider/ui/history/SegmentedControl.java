/*
 * Two-sided canvas toggle set up after construction by chained calls that fill the left and right
 * text or image, tooltips and a selection callback. A left-button click picks the half under the
 * pointer and, when it differs from the current side, slides the highlight there and passes the
 * new index to the callback. Unlike the multi-segment variant, selectedIndex changes at once and
 * animationProgress alone moves the highlight in from the other side. Painting asks the Talend
 * theme service on every paint whether dark mode is on and picks colors from that.
 */
package org.talend.repository.gitprovider.ui.history;

import java.util.Objects;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.talend.commons.ui.runtime.ITalendThemeService;
import org.talend.commons.utils.system.EnvironmentUtils;

/**
 * Segmented control with 2 sides only
 */
public class SegmentedControl extends Canvas {
	private String[] texts;
	private Image[] images;
	private String[] tooltips;
	/**
	 * Defaults to false, so images are drawn unless texts is called.
	 */
	private boolean drawText;
	private int selectedIndex = 0;
	private float animationProgress = 1.0f;
	private int ANIMATION_STEPS = 20;
	private int ANIMATION_INTERVAL = 15;
	/**
	 * Invoked on every click that changes the side, so onSelect must be set before the user can
	 * click.
	 */
	private Consumer<Integer> selectionConsumer;
	private boolean isDark;
	/**
	 * Created once for the default device and shared by every instance.
	 */
	private static final Color COLOR_LIGHT_GRAY_BORDER = new Color(null, 233, 233, 233);
	private static final Color COLOR_LIGHT_GRAY = new Color(null, 240, 240, 240);
	private static final Color COLOR_DARK_GRAY = new Color(null, 74, 74, 74);
	private static final Color COLOR_DARK_GRAY_SELECT = new Color(null, 47, 47, 47);
	private static final Color COLOR_DARK_TEXT = new Color(null, 187, 187, 187);

	public SegmentedControl(Composite parent) {
		super(parent, SWT.DOUBLE_BUFFERED);
		this.texts = new String[2];
		this.images = new Image[2];
		this.tooltips = new String[2];
		init();
	}

	public SegmentedControl texts(String left, String right) {
		this.texts[0] = left;
		this.texts[1] = right;
		this.drawText = true;
		return this;
	}

	public SegmentedControl images(Image left, Image right) {
		this.images[0] = left;
		this.images[1] = right;
		this.drawText = false;
		return this;
	}

	public SegmentedControl toolTip(String left, String right) {
		this.tooltips[0] = left;
		this.tooltips[1] = right;
		return this;
	}

	public SegmentedControl onSelect(Consumer<Integer> selectionConsumer) {
		this.selectionConsumer = selectionConsumer;
		return this;
	}

	private void init() {
		addPaintListener(this::drawControl);

		addMouseListener(MouseListener.mouseDownAdapter(e -> {
			// Only the primary button changes the selection.
			if (e.button == 1) {
				// Halves are split on the widget bounds: with width 200, x below 100 picks the
				// left side.
				int width = getBounds().width / 2;
				int clicked = e.x < width ? 0 : 1;
				if (clicked != selectedIndex) {
					// In text mode an empty right label blocks switching, with no animation and no
					// callback.
					if (drawText && texts[1].isEmpty()) {
						return; // no animation if only one type available
					}
					startAnimation(clicked);
					selectionConsumer.accept(clicked);
				}
			}
		}));
		addMouseMoveListener(e -> {
			int width = getClientArea().width / 2;
			int hovered = e.x < width ? 0 : 1;
			// A null tip compares unequal to a set tooltip, so moving over a side without a tip
			// clears the tooltip.
			String tip = tooltips[hovered];
			if (!Objects.equals(tip, getToolTipText())) {
				setToolTipText(tip);
			}
		});
	}

	private void drawControl(PaintEvent e) {
		GC gc = e.gc;
		gc.setAntialias(SWT.ON);

		Rectangle bounds = getClientArea();
		int width = bounds.width;
		int height = bounds.height;
		int segmentWidth = width / 2;
		int arc = 12;

		// Read on every paint so a theme switch shows on the next redraw.
		isDark = ITalendThemeService.get().isDarkModeTheme();
		// Background
		gc.setBackground(isDark ? COLOR_DARK_GRAY : COLOR_LIGHT_GRAY);
		gc.fillRoundRectangle(0, 0, width, height, arc, arc);
		gc.setForeground(isDark ? COLOR_DARK_GRAY : COLOR_LIGHT_GRAY_BORDER);
		gc.drawRoundRectangle(0, 0, width - 1, height - 1, arc, arc);

		// Selected segment
		Color selectedColor = isDark ? COLOR_DARK_GRAY_SELECT : getDisplay().getSystemColor(SWT.COLOR_WHITE);
		// Moving to 0 the highlight slides from segmentWidth to 0, moving to 1 from 0 to
		// segmentWidth; with segmentWidth 100 and progress 0.875 toward 1, x is 87.5 and is drawn
		// at 87.
		float x = selectedIndex == 0 ? segmentWidth * (1 - animationProgress) : segmentWidth * animationProgress;
		gc.setBackground(selectedColor);
		// On macOS the highlight fill takes the full segment size; elsewhere it is one pixel
		// smaller, inside the outline drawn next.
		if (EnvironmentUtils.isMacOsSytem()) {
			gc.fillRoundRectangle((int) x, 0, segmentWidth, height, arc, arc);
		} else {
			gc.fillRoundRectangle((int) x, 0, segmentWidth - 1, height - 1, arc, arc);
		}
		gc.setForeground(isDark ? COLOR_DARK_GRAY : COLOR_LIGHT_GRAY_BORDER);
		gc.drawRoundRectangle((int) x, 0, segmentWidth - 1, height - 1, arc, arc);

		// Draw segments
		drawSegment(gc, 0, segmentWidth, height);
		drawSegment(gc, 1, segmentWidth, height);
	}

	private void drawSegment(GC gc, int index, int segmentWidth, int height) {
		int x = index * segmentWidth;
		if (drawText) {
			Color textColor = isDark ? COLOR_DARK_TEXT : getDisplay().getSystemColor(SWT.COLOR_BLACK);
			gc.setForeground(textColor);
			String text = texts[index];
			Point extent = gc.textExtent(text);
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

	/**
	 * Public, so callers can move the highlight without the selection callback being run.
	 */
	public void startAnimation(int newIndex) {
		selectedIndex = newIndex;
		animationProgress = 0.0f;
		runAnimationStep(1);
	}

	private void runAnimationStep(int step) {
		if (isDisposed()) {
			return;
		}
		if (step > ANIMATION_STEPS) {
			animationProgress = 1.0f;
			redraw();
			return;
		}

		float t = (float) step / ANIMATION_STEPS;
		// Same ease-out curve as the multi-segment control: step 10 of 20 gives 0.875.
		animationProgress = (float) (1 - Math.pow(1 - t, 3)); // easeOutCubic
		redraw();

		// Chains the next step after 15 ms on the UI thread until step 20 is passed or the widget
		// is disposed.
		getDisplay().timerExec(ANIMATION_INTERVAL, () -> runAnimationStep(step + 1));
	}
}
