/*
 * Checks the three clock widgets only through their painted output. Analog hands are found by
 * counting coloured pixels in small squares placed at the angle of an hour. Digital times are read
 * back by matching digit images built with GraphicsHelper.createTextImage from the clock's own
 * font and colours. Dates are found by searching the painted clock for an exact text image of the
 * expected date. The default locale is set to US once before all tests, so the date strings the
 * test formats do not depend on the machine.
 */
package com.briberia.miro.clock;

import static com.briberia.miro.Painted.contains;
import static com.briberia.miro.Painted.count;
import static com.briberia.miro.Painted.paint;
import static com.briberia.miro.Painted.pixels;
import static com.briberia.miro.Painted.read;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.briberia.miro.util.GraphicsHelper;
import com.briberia.riverdance.widget.Widget;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.swing.JComponent;

import org.junit.BeforeClass;
import org.junit.Test;

public class ClockTest {

	@BeforeClass
	public static void usLocale() {
		Locale.setDefault(Locale.US);
	}

	private static Calendar time(int hour, int minute, int second) {
		Calendar calendar = Calendar.getInstance();
		// Only the time fields matter to the tests; the milliseconds are left as
		// Calendar.getInstance found them.
		calendar.set(2026, Calendar.DECEMBER, 16, hour, minute, second);
		return calendar;
	}

	/** An analog clock set up as the demo's second one, larger. */
	private static AnalogClock analog() {
		AnalogClock clock = new AnalogClock();
		clock.setBackground(Color.black);
		clock.setScaleColor(Color.white);
		clock.setMinuteHourColor(Color.blue);
		clock.setSecondColor(Color.red);
		clock.setBevel(0);
		clock.setBorderColor(Color.pink);
		clock.setTransparency(40);
		clock.setTransparencyMode(Widget.TransparencyMode.HANDLE_FREE);
		return clock;
	}

	/** The small square around the point at a fraction of the radius towards the given hour. */
	private static Rectangle towards(JComponent clock, double hour, double fraction) {
		// Each hour is 30 degrees clockwise from the top. For a 200 wide clock, hour 3 at fraction
		// 0.3 gives r = 100, x = 130, y = 100, and a square from 127 to 133 on both axes.
		double angle = Math.toRadians(hour * 30);
		int r = clock.getWidth() / 2;
		int x = (int) (r + Math.sin(angle) * r * fraction);
		int y = (int) (r - Math.cos(angle) * r * fraction);
		// A 7 by 7 square centred on the point allows for the cast and the hand's thickness.
		return new Rectangle(x - 3, y - 3, 7, 7);
	}

	@Test
	public void analogHandsPointWhereTheCalendarSays() {
		AnalogClock clock = analog();
		clock.setBounds(0, 0, 200, 200);
		// At 3:00:30 the hour hand points at 3, the minute hand at 12 and the second hand at the
		// 30 second mark at 6, while nothing points towards 9.
		clock.setCalendar(time(3, 0, 30));
		BufferedImage image = paint(clock);
		assertTrue(count(image, towards(clock, 3, 0.3), Color.blue) > 0);
		assertTrue(count(image, towards(clock, 0, 0.5), Color.blue) > 0);
		assertEquals(0, count(image, towards(clock, 9, 0.3), Color.blue));
		assertTrue(count(image, towards(clock, 6, 0.5), Color.red) > 0);
		assertEquals(0, count(image, towards(clock, 9, 0.5), Color.red));
	}


	@Test
	public void fontSetAfterSizingReachesTheLayout() {
		Font font = new Font("Serif", Font.BOLD, 50);
		// Each pair holds two clocks of one kind, which receive the font and the bounds in
		// opposite orders.
		Clock[][] pairs = {{analog(), analog()}, {new ComboClock(), new ComboClock()}};
		for (Clock[] pair : pairs) {
			JComponent before = (JComponent) pair[0];
			JComponent after = (JComponent) pair[1];
			before.setFont(font);
			before.setBounds(0, 0, 200, 200);
			after.setBounds(0, 0, 200, 200);
			after.setFont(font);
			pair[0].setCalendar(time(10, 10, 10));
			pair[1].setCalendar(time(10, 10, 10));
			assertEquals(before.getFont(), after.getFont());
			// Both orders must give identical pixels, so a font set after sizing must reach the
			// layout as fully as one set before it.
			assertArrayEquals(pixels(paint(before)), pixels(paint(after)));
		}
	}

	/** The digit images of a digital clock, made as the clock makes them. */
	private static Map<String, BufferedImage> digits(DigitalClock clock) {
		// Every digit is drawn in the cell of "0", so all the digit images have one size and can
		// be matched at any position.
		Rectangle cell = GraphicsHelper.getTextBounds(clock.getFont(), "0");
		Map<String, BufferedImage> digits = new HashMap<String, BufferedImage>();
		for (int d = 0; d < 10; d++) {
			digits.put(String.valueOf(d), GraphicsHelper.createTextImage(cell.width, cell.height,
					clock.getFont(), false, String.valueOf(d), 102, clock.getBackground(),
					clock.getForeground(), clock.getTransparency(), "0"));
		}
		return digits;
	}

	private static DigitalClock digital() {
		DigitalClock clock = new DigitalClock();
		clock.setBackground(Color.gray);
		clock.setMinuteHourColor(Color.red);
		clock.setBevel(1);
		clock.setBounds(0, 0, 300, 120);
		return clock;
	}

	@Test
	public void digitalClockShowsTheTimeIn24And12HourForm() {
		DigitalClock clock = digital();
		clock.setCalendar(time(13, 45, 7));
		// 13:45:07 in 24 hour form reads as the six digits 134507.
		assertEquals("134507", read(paint(clock), digits(clock)));

		clock.set12HourFormat(true);
		clock.setCalendar(time(13, 45, 7));
		// The leading zero of the hour is left blank.
		assertEquals("14507", read(paint(clock), digits(clock)));
	}

	@Test
	public void digitalClockShowsTheDateInEachFormat() {
		DigitalClock clock = digital();
		clock.setShowDate(true);
		Calendar calendar = time(13, 45, 7);
		clock.setCalendar(calendar);
		Insets insets = clock.getInsets();
		int width = clock.getWidth() - insets.left - insets.right;
		// The expected date image uses the inner width and 40% of the inner height, so the painted
		// date matches it pixel for pixel.
		int height = (int) ((clock.getHeight() - insets.top - insets.bottom) * 0.4f);
		for (Iterator<DateFormatEnum> formats = DateFormatEnum.iterator(); formats.hasNext();) {
			DateFormatEnum format = formats.next();
			assertNotNull(format.getShortDescription());
			clock.setDateFormat(format);
			// The expected string comes from DateFormat at the style the enum carries, in the US
			// default locale.
			String date = DateFormat.getDateInstance(format.getValue()).format(calendar.getTime());
			BufferedImage expected = GraphicsHelper.createTextImage(width, height,
					new Font("Dialog", Font.PLAIN, 18), true, date, 102, clock.getBackground(),
					clock.getForeground(), clock.getTransparency(), null);
			// An exact sub-image search, so any difference in font, colour, size or position fails
			// the test for that format.
			assertTrue(format.getName(), contains(paint(clock), expected));
		}
	}

	@Test
	public void comboClockShowsTheTime() {
		ComboClock clock = new ComboClock();
		clock.setBackground(Color.black);
		clock.setMinuteHourColor(Color.red);
		clock.setBevel(1);
		clock.setScaleColor(Color.orange);
		clock.setBorderColor(Color.pink);
		clock.setBounds(0, 0, 300, 300);
		clock.setCalendar(time(8, 41, 56));
		DigitalClock inner = (DigitalClock) clock.getComponent(0);
		// Hour 8 reads as a single digit, so the leading zero of the hour is left blank here too.
		assertEquals("84156", read(paint(clock), digits(inner)));
	}

	private static int translucent(BufferedImage image) {
		int n = 0;
		for (int rgb : pixels(image)) {
			// Any alpha below 255 counts as translucent.
			if ((rgb >>> 24) < 255) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void comboClockHandsItsModeToTheDigitalDisplay() {
		ComboClock clock = new ComboClock();
		clock.setBackground(Color.gray);
		clock.setBounds(0, 0, 200, 200);
		clock.setTransparency(50);
		clock.setTransparencyMode(Widget.TransparencyMode.HANDLE_FREE);
		JComponent inner = (JComponent) clock.getComponent(0);
		// The mode and transparency are set only on the outer clock, so translucent pixels in the
		// inner display show that they were handed down.
		assertTrue(translucent(paint(inner)) > 0);

		clock.setTransparencyMode(Widget.TransparencyMode.HANDLE_OPAQUE);
		// After HANDLE_OPAQUE on the outer clock, the inner display paints no translucent pixel.
		assertEquals(0, translucent(paint(inner)));
	}
}
