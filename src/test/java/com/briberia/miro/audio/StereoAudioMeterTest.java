/*
 * Checks StereoAudioMeter by painting it and comparing single pixels with reference meters painted
 * at the same angle either full (vu 100, no peak) or empty (vu 0). Every meter comes from meter(),
 * which makes the bar run along the long side: 578 by 66 at 0 and 180 degrees, 66 by 578 at 90 and
 * 270. pixel and at turn a level into a point on the first bar inside getAudioBarBounds. They
 * follow the end that the bar grows from at each angle: from the left at 0, the right at 180, the
 * bottom at 90 and the top at 270. The tests cover level and peak drawing, incremental repaints,
 * and bar and label geometry in stereo and mono.
 */
package com.briberia.miro.audio;

import static com.briberia.miro.Painted.count;
import static com.briberia.miro.Painted.paint;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class StereoAudioMeterTest {

	/**
	 * The four orientations that every drawing test loops over.
	 */
	private static final float[] ANGLES = {0f, 90f, 180f, 270f};

	/** A meter set up as the demo's main sets up its four, at the given angle. */
	private static StereoAudioMeter meter(float angle, float vu, float peak) {
		StereoAudioMeter meter = new StereoAudioMeter();
		meter.setOrientationAngle(angle);
		meter.setShowPeak(true);
		meter.setShowVu(true);
		meter.setLowerZoneLimit(50);
		meter.setMiddleZoneLimit(70);
		meter.enableMonitoring(false);
		meter.enableStatus(false);
		float[] positions = {0, 10, 15, 33.3f, 50, 66.6f, 75, 100};
		meter.setTicksPosition(positions);
		meter.setTicksEnabled(true);
		meter.setLabels(positions, new String[] {"0%", "10%", "15%", "33%", "50%", "66%", "75%", "Ref"});
		meter.setLabelsEnabled(true);
		meter.setBackground(Color.black);
		// The long side runs along the bar, so at 90 and 270 the meter is tall.
		if (angle == 90f || angle == 270f) {
			meter.setBounds(0, 0, 66, 578);
		} else {
			meter.setBounds(0, 0, 578, 66);
		}
		// Both channels get the same values, so checking the first bar is enough.
		meter.setVu(vu, vu);
		meter.setPeak(peak, peak);
		return meter;
	}

	private static boolean horizontal(float angle) {
		return angle == 0f || angle == 180f;
	}

	/** The pixel of a level along the bar, as the bar computes it. */
	private static int pixel(StereoAudioMeter meter, float level) {
		Rectangle r = meter.getAudioBarBounds();
		float angle = meter.getOrientationAngle();
		// At 0 and 270 the level counts from r.x or r.y; at 90 and 180 it counts from the far end.
		// With r.x = 10 and width 500, level 25 gives 10 + 125 = 135 at 0 degrees and 10 + 375 =
		// 385 at 180.
		float f = angle == 0f || angle == 270f ? level / 100f : 1f - level / 100f;
		// Adding 0.5 before the int cast rounds to the nearest pixel, since the values are never
		// negative.
		return horizontal(angle) ? (int) (f * r.width + 0.5) + r.x : (int) (f * r.height + 0.5) + r.y;
	}

	/** The point of the first bar at that pixel along it, a quarter across the bars. */
	private static Point at(StereoAudioMeter meter, int pixel) {
		Rectangle r = meter.getAudioBarBounds();
		// A quarter of the way across the bar area lies inside the first bar, away from the gap
		// between the bars.
		return horizontal(meter.getOrientationAngle()) ? new Point(pixel, r.y + r.height / 4)
				: new Point(r.x + r.width / 4, pixel);
	}

	/** The point just inside a level, on the side the bar or the dot fills. */
	private static Point inside(StereoAudioMeter meter, float level) {
		float angle = meter.getOrientationAngle();
		int p = pixel(meter, level);
		// The filled side lies below p at 0 and 270 and at or beyond p at 90 and 180, so one rule
		// picks the inside pixel for all four angles.
		return at(meter, angle == 0f || angle == 270f ? p - 1 : p);
	}

	private static int rgb(BufferedImage image, Point p) {
		return image.getRGB(p.x, p.y);
	}

	@Test
	public void showsLevelAndPeakDotInEachOrientation() {
		for (float angle : ANGLES) {
			StereoAudioMeter meter = meter(angle, 50, 80);
			BufferedImage image = paint(meter);
			BufferedImage full = paint(meter(angle, 100, 0));
			BufferedImage empty = paint(meter(angle, 0, 0));

			// Level 25 lies inside the vu of 50, and level 60 lies between the vu and the peak of
			// 80, so it must stay unlit.
			Point lit = at(meter, pixel(meter, 25));
			Point unlit = at(meter, pixel(meter, 60));
			Point dot = inside(meter, 80);
			String where = "angle " + angle;
			// The lit pixel must take the full meter's colour and differ from the empty one. The
			// unlit pixel must equal the empty meter, and the peak dot must show the full meter's
			// colour at 80.
			assertEquals(where, rgb(full, lit), rgb(image, lit));
			assertNotEquals(where, rgb(empty, lit), rgb(image, lit));
			assertEquals(where, rgb(empty, unlit), rgb(image, unlit));
			assertEquals(where, rgb(full, dot), rgb(image, dot));
			assertNotEquals(where, rgb(empty, dot), rgb(image, dot));
			// More than 20 pixels in the label colour show that the labels were drawn.
			assertTrue(where, count(image, meter.getAudioLabels().getBounds(), meter.getLabelsColor()) > 20);
		}
	}

	@Test
	public void peakOfHundredIsVisible() {
		for (float angle : ANGLES) {
			StereoAudioMeter meter = meter(angle, 20, 100);
			Rectangle r = meter.getAudioBarBounds();
			// The second pixel in from the end where level 100 lies, which the vu of 20 does not
			// reach: r.x + r.width - 2 at 0, r.y + 1 at 90, r.x + 1 at 180 and r.y + r.height - 2
			// at 270.
			Point second = angle == 0f ? at(meter, r.x + r.width - 2) : angle == 90f ? at(meter, r.y + 1)
					: angle == 180f ? at(meter, r.x + 1) : at(meter, r.y + r.height - 2);
			assertEquals("angle " + angle, rgb(paint(meter(angle, 100, 0)), second), rgb(paint(meter), second));
		}
	}

	@Test
	public void incrementalPaintLeavesTheBarIntact() {
		for (float angle : ANGLES) {
			StereoAudioMeter meter = meter(angle, 20, 20);
			// The smallest peak whose dot starts one pixel beyond the bar end.
			float peak = 20;
			// Steps up by 0.01 until rounding moves the level to the next pixel. On a 500 pixel
			// bar one pixel is 0.2 of a level, so only a few steps are needed.
			while (pixel(meter, peak) == pixel(meter, 20)) {
				peak += 0.01f;
			}
			meter.setPeak(peak, peak);
			// The full paint draws the dot right against the bar end. Moving the peak to 40 and
			// painting incrementally over that same image must erase the old dot without touching
			// the bar's last pixel.
			BufferedImage image = paint(meter);
			meter.setPeak(40, 40);
			Graphics2D g = image.createGraphics();
			meter.paintIncrementally(g);
			g.dispose();

			Point barEnd = inside(meter, 20);
			assertEquals("angle " + angle, rgb(paint(meter(angle, 100, 0)), barEnd), rgb(image, barEnd));
			// The new dot must match a full paint of a meter that has its peak at 40.
			assertEquals("angle " + angle, rgb(paint(meter(angle, 20, 40)), inside(meter, 40)),
					rgb(image, inside(meter, 40)));
		}
	}

	@Test
	public void incrementalPaintWithTicksButNoTickPositions() {
		for (float angle : ANGLES) {
			StereoAudioMeter meter = meter(angle, 20, 20);
			// Ticks stay enabled with no positions, and the incremental paint after the vu rises
			// from 20 to 60 must still light level 40.
			meter.setTicksPosition(null);
			BufferedImage image = paint(meter);
			meter.setVu(60, 60);
			Graphics2D g = image.createGraphics();
			meter.paintIncrementally(g);
			g.dispose();
			assertEquals("angle " + angle, rgb(paint(meter(angle, 100, 0)), inside(meter, 40)),
					rgb(image, inside(meter, 40)));
		}
	}

	@Test
	public void stereoBarBoundsCoverBothBars() {
		StereoAudioMeter stereo = meter(270f, 50, 0);
		StereoAudioMeter mono = meter(270f, 50, 0);
		// LEFT puts the meter in a mono mode with a single bar.
		mono.setAudioChannel(AudioChannelEnum.LEFT);
		// In stereo the two bars share the span that the single mono bar fills.
		assertEquals(mono.getAudioBarBounds(), stereo.getAudioBarBounds());
	}

	@Test
	public void labelsAtTwoHundredSeventyAreAlignedWithTheBar() {
		StereoAudioMeter meter = meter(270f, 50, 0);
		Rectangle bar = meter.getAudioBarBounds();
		Rectangle labels = meter.getAudioLabels().getBounds();
		// At 270 the labels must start where the bar starts and run its whole length.
		assertEquals(bar.y, labels.y);
		assertEquals(bar.height, labels.height);
	}

	@Test
	public void monoModesDropTheRightBarAndThePhaseBar() {
		StereoAudioMeter meter = meter(90f, 50, 0);
		meter.setPhaseMeterEnabled(true);
		meter.setPhase(0.5f);
		Rectangle r = meter.getAudioBarBounds();
		// A one pixel high line across every bar at level 25, well inside the vu of 50.
		Rectangle across = new Rectangle(r.x, pixel(meter, 25), r.width, 1);
		// In stereo the left bar, the phase bar and the right bar stand apart on the black background.
		assertTrue(count(paint(meter), across, Color.black) > 0);

		meter.setAudioChannel(AudioChannelEnum.LEFT);
		// Switching to mono keeps the span, so the same line can be counted again.
		assertEquals(r, meter.getAudioBarBounds());
		// The single bar fills the whole span.
		assertEquals(0, count(paint(meter), across, Color.black));
	}
}
