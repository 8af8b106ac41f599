/*
 * Exercises the loudness history widget and its parts through paint output and the component tree.
 * history() builds a 1000 by 700 widget with the short-term trace on. find walks the tree to an
 * inner part, and area converts that part's bounds into the widget's coordinates, so counts can be
 * taken on the widget's own image. Samples carry millisecond timestamps from T0, and the tests
 * sleep between feeding and painting so that the samples reach the graph. The last two tests cover
 * CircularBufferedImage, the wrapping image that the columns move through.
 */
package com.briberia.miro.loudness;

import static com.briberia.miro.Painted.count;
import static com.briberia.miro.Painted.paint;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briberia.miro.text.TextWidget;
import com.briberia.miro.umd.UMDWidget;
import com.briberia.miro.util.CircularBufferedImage;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class LoudnessTest {

	/**
	 * The base timestamp in milliseconds; every sample time is an offset from it.
	 */
	private static final long T0 = 1000000000L;

	/** A history graph set up as the demo's main sets it up. */
	private static LoudnessHistoryGraphWidget history(LoudnessTimeScale timeScale) {
		LoudnessHistoryGraphWidget widget = new LoudnessHistoryGraphWidget();
		widget.setBounds(0, 0, 1000, 700);
		widget.setChannelName("PROD/Studio 04");
		widget.setLoudnessMode("ATSC A/85 (ITU-1770-2)");
		widget.setLoudnessUnit("LUFS", "LU");
		widget.setMiddleZoneLimit(-21f);
		widget.setLowerZoneLimit(-26f);
		widget.showLRA(true);
		widget.setColors(LoudnessColor.SHORT_TERM, LoudnessColor.INTEGRATED, LoudnessColor.TARGET);
		widget.setLoudnessTimeScale(timeScale);
		widget.enableShortTermTrace(true);
		return widget;
	}

	/** The first component of that class in the tree below the container. */
	private static <T extends Component> T find(Container container, Class<T> type) {
		// Depth first, checking each child before its children, and returning null when no
		// component matches.
		for (Component child : container.getComponents()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The bounds of a component of the widget, in the widget's coordinates. */
	private static Rectangle area(Container widget, Component part) {
		// Bounds are in the parent's coordinates, so they are converted from the parent rather
		// than from the part itself.
		return SwingUtilities.convertRectangle(part.getParent(), part.getBounds(), widget);
	}

	private static void feed(LoudnessHistoryGraphWidget widget, long from, int count, long step) {
		for (int i = 0; i < count; i++) {
			// Every sample has the same three levels; the first, -30, is the one the trace test
			// expects on the short-term row.
			widget.addLoudnessSampleValue(from + i * step, -30f, -25f, -23f);
		}
	}

	@Test
	public void drawsTheTraceAtTheScaleHeightAndSegments() throws InterruptedException {
		LoudnessHistoryGraphWidget widget = history(LoudnessTimeScale._30_SECONDS);
		// Thirty samples 100 ms apart cover 3 seconds, so the segment at T0 + 1500 falls in the
		// middle.
		feed(widget, T0, 30, 100);
		widget.addSegment(T0 + 1500, "Segment 1", -24f);
		Thread.sleep(300);
		BufferedImage image = paint(widget);

		Rectangle graph = area(widget, find(widget, LoudnessGraphWidget.class));
		int height = graph.height;
		// The row is (height - 1) times (1 - percent / 100), so percent 0 is the bottom row and
		// 100 the top. With a height of 401 and 25%, it is 400 times 0.75 = 300 below graph.y.
		int row = graph.y + (int) ((height - 1) + LoudnessScale.PLUS_EIGHTEEN.getPercent(-30f) * (1 - height) / 100);
		// Three rows centred on the computed row allow for rounding and line width.
		Rectangle trace = new Rectangle(graph.x, row - 1, graph.width, 3);
		assertTrue(count(image, trace, LoudnessColor.SHORT_TERM) > 50);
		// Every short-term pixel in the graph must lie in that band, so no trace appears anywhere
		// else.
		assertEquals(count(image, graph, LoudnessColor.SHORT_TERM), count(image, trace, LoudnessColor.SHORT_TERM));
		// The segment line crosses the whole graph.
		assertTrue(count(image, graph, LoudnessColor.SEGMENT) >= height);
		// The readouts show the short-term value in its colour.
		assertTrue(count(image, area(widget, find(widget, LoudnessSIT.class)), LoudnessColor.SHORT_TERM) > 20);

		// A new scale clears the traces and the segments.
		widget.setLoudnessScale(LoudnessScale.PLUS_NINE);
		image = paint(widget);
		assertEquals(0, count(image, graph, LoudnessColor.SHORT_TERM));
		assertEquals(0, count(image, graph, LoudnessColor.SEGMENT));

		// New samples after the scale change draw again, and a time scale change must then clear
		// them as well.
		feed(widget, T0 + 10000, 30, 100);
		Thread.sleep(300);
		assertTrue(count(paint(widget), graph, LoudnessColor.SHORT_TERM) > 50);
		widget.setLoudnessTimeScale(LoudnessTimeScale._60_SECONDS);
		assertEquals(0, count(paint(widget), graph, LoudnessColor.SHORT_TERM));
	}

	@Test
	public void resetDropsTheQueuedDrawCommands() throws InterruptedException {
		// At an hour over the width, a column lasts seconds: the samples wait in the queue.
		LoudnessHistoryGraphWidget widget = history(LoudnessTimeScale._60_MINUTES);
		Rectangle graph = area(widget, find(widget, LoudnessGraphWidget.class));
		// Milliseconds per graph column; for example, a width of 900 gives 4000 ms per column.
		float column = 3600000f / find(widget, LoudnessGraphWidget.class).getWidth();
		Thread.sleep(100);
		// Steps one millisecond longer than a column, so each sample lands in a later column.
		feed(widget, T0, 5, (long) column + 1);
		// The scale change resets the graph while the first five samples are still waiting.
		widget.setLoudnessScale(LoudnessScale.PLUS_EIGHTEEN);
		paint(widget);

		// A thousand columns after T0, far past the width, so a segment placed against the dropped
		// samples would fall outside the graph.
		long later = T0 + 1000 * (long) column;
		feed(widget, later, 5, (long) column + 1);
		widget.addSegment(later + 2 * (long) column, "Segment 1", -24f);
		// Waits for one column plus a second before painting.
		Thread.sleep((long) column + 1000);
		// Measured from the new samples alone, the segment falls inside the graph.
		assertTrue(count(paint(widget), graph, LoudnessColor.SEGMENT) >= graph.height);
	}

	@Test
	public void transparencyReachesEveryPart() {
		LoudnessHistoryGraphWidget widget = history(LoudnessTimeScale._30_SECONDS);
		widget.setTransparency(50);
		BufferedImage image = paint(widget);
		Class<?>[] parts = {LoudnessTitle.class, LoudnessSIT.class, LoudnessGraphPanel.class, LoudnessLRA.class};
		for (Class<?> part : parts) {
			Rectangle r = area(widget, find(widget, part.asSubclass(Component.class)));
			// One pixel in from each part's corner must have alpha below 255.
			assertTrue(part.getSimpleName(), (image.getRGB(r.x + 1, r.y + 1) >>> 24) < 255);
		}
	}

	@Test
	public void readoutsShowLevelsOfMinusHundredAndBelowWhole() {
		LoudnessHistoryGraphWidget widget = history(LoudnessTimeScale._30_SECONDS);
		// Levels below -100 are set as the maxima, and one arrives as a sample's short-term value;
		// three of them are checked.
		widget.setMaxLoudnessValue(-123.4f, 5f, -130f, -120f, -104.5f);
		widget.addLoudnessSampleValue(T0, -110.2f, -25f, -23f);
		List<String> texts = texts(find(widget, LoudnessLRA.class));
		texts.addAll(texts(find(widget, LoudnessSIT.class)));
		for (float level : new float[] {-123.4f, -104.5f, -110.2f}) {
			// Each must appear with one decimal place, for example -123.4, in a readout's text.
			assertTrue(texts.contains(String.format("%.1f", level)));
		}
	}

	private static List<String> texts(Container panel) {
		List<String> texts = new ArrayList<String>();
		for (Component child : panel.getComponents()) {
			// The cast assumes that every child of the panel is a TextWidget; any other child
			// throws ClassCastException.
			texts.add(((TextWidget) child).getText());
		}
		return texts;
	}

	@Test
	public void aLongChannelNameEndsBeforeTheStatusButtons() {
		LoudnessTitle title = new LoudnessTitle();
		title.setBounds(0, 0, 400, 20);
		title.setLoudnessMode("EBU");
		title.setChannelName("A channel name far too long to fit in the title bar");
		// The status buttons begin at the UMD widget's x.
		int buttons = find(title, UMDWidget.class).getX();
		for (Component text : title.getComponents()) {
			if (text instanceof TextWidget) {
				// Each text must keep a non-negative width and end at or before the buttons, even
				// with a name far wider than 400 pixels.
				assertTrue(text.getWidth() >= 0 && text.getX() + text.getWidth() <= buttons);
			}
		}
	}

	@Test
	public void theRepeaterStaysBoundedBeforeAndAcrossLayouts() {
		LoudnessGraphWidget graph = new LoudnessGraphWidget();
		// Samples before any width or time scale have no column to go to.
		graph.addSample(new LoudnessDataSample(T0, 50f, 50f, 50f));
		graph.addSample(new LoudnessDataSample(T0 + 60000, 50f, 50f, 50f));
		graph.setTimeScale(LoudnessTimeScale._30_SECONDS);
		graph.setBounds(0, 0, 100, 100);
		// The count is taken after the first sizing, so only threads started by the ten later
		// resizes count against the limit.
		int threads = Thread.activeCount();
		for (int i = 1; i <= 10; i++) {
			graph.setBounds(0, 0, 100 + i, 100);
		}
		// Ten resizes may leave at most one extra thread alive.
		assertTrue(Thread.activeCount() <= threads + 1);
	}

	@Test
	public void titleShowsTheChannelAndTheStatusColours() {
		LoudnessTitle title = new LoudnessTitle();
		title.setBounds(0, 0, 400, 20);
		title.setChannelName("My channel");
		title.setLoudnessMode("EBU Mode");
		BufferedImage plain = paint(title);
		// The left 100 pixels hold white text, and neither status colour shows before a status is
		// set.
		assertTrue(count(plain, new Rectangle(0, 0, 100, 20), Color.WHITE) > 20);
		assertEquals(0, count(plain, Color.YELLOW));
		assertEquals(0, count(plain, Color.RED));

		title.setSelectedLoudness("1");
		// Selecting one loudness and setting a status on another must bring both yellow and red
		// into the title.
		title.setLoudnessStatus("2", true);
		BufferedImage marked = paint(title);
		assertTrue(count(marked, Color.YELLOW) > 0);
		assertTrue(count(marked, Color.RED) > 0);
	}

	@Test
	public void movingTheRingKeepsTheColumnsInOrder() {
		// A black ring 50 wide and 10 high.
		CircularBufferedImage ring = new CircularBufferedImage(Color.black, 50, 10);
		Color[] colours = {Color.red, Color.green, Color.blue, Color.yellow};
		// Each step draws a column at the right edge and moves the window on; the steps wrap
		// around the ring several times.
		for (int step = 0; step < 200; step++) {
			// The window moves before drawing, so the new column is always the rightmost.
			ring.moveWindow(1);
			Graphics2D g = ring.createGraphics();
			g.setColor(colours[step % 4]);
			g.fillRect(ring.getWidth() - 1, 0, 1, ring.getHeight());
			g.dispose();
		}
		BufferedImage image = new BufferedImage(50, 10, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		ring.drawImage(g, 0, 0);
		g.dispose();
		for (int x = 0; x < 50; x++) {
			// The last step (199) stands at the right edge, the one before it to its left.
			assertEquals("column " + x, colours[(199 - (49 - x)) % 4].getRGB(), image.getRGB(x, 5));
		}
	}

	@Test
	public void ringGraphicsKeepTheirStateAcrossTheSeam() {
		CircularBufferedImage ring = new CircularBufferedImage(Color.black, 50, 10);
		// The seam now stands at column 20 of the window.
		ring.moveWindow(50);
		ring.moveWindow(50);
		Graphics2D g = ring.createGraphics();
		// Reads the transform back and sets it again, and clears the clip, to check that the
		// graphics keep working after both.
		g.setTransform(g.getTransform());
		g.setClip(null);
		g.setColor(Color.red);
		// The translation and the colour must carry into create(), so the fill covers columns 5 to
		// 44 across the seam.
		g.translate(5, 0);
		Graphics copy = g.create();
		copy.fillRect(0, 0, 40, 10);
		copy.dispose();
		g.dispose();
		BufferedImage image = new BufferedImage(50, 10, BufferedImage.TYPE_INT_ARGB);
		g = image.createGraphics();
		ring.drawImage(g, 0, 0);
		g.dispose();
		for (int x = 0; x < 50; x++) {
			// Exactly columns 5 to 44 are red, and every other column is not.
			assertEquals("column " + x, x >= 5 && x < 45, image.getRGB(x, 5) == Color.red.getRGB());
		}
	}
}
