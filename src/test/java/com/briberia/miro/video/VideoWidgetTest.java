/*
 * Checks what VideoWidget paints: opaque bars above and below the video position, a transparent
 * video area, red alarm borders, blue latch corners, safe-area markers and a custom safe-area
 * image. It also checks which container regions it asks to repaint for its alarm borders. video()
 * gives a 400 x 300 widget with the video at y 40 to 260, and the tests read pixels at fixed
 * coordinates derived from these settings. The safe-area picture is written to a temporary PNG
 * file because setCustomSafeArea is given a path.
 */
package com.briberia.miro.video;

import static com.briberia.miro.Painted.count;
import static com.briberia.miro.Painted.paint;
import static com.briberia.miro.Painted.alpha;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class VideoWidgetTest {

	/**
	 * Four rows from y 2 over the middle 200 columns, all of which must be red.
	 */
	private static final Rectangle TOP_BORDER = new Rectangle(100, 2, 200, 4);

	/** A video widget set up as the demo's main sets it up, with a video, an alarm and a latch. */
	private static VideoWidget video() {
		VideoWidget video = new VideoWidget();
		video.setBounds(0, 0, 400, 300);
		video.setSafeAreaBounds(new Rectangle(-20, -20, 300, 200));
		video.setUnsafeZoneColor(Color.lightGray);
		video.setMarkersLineColor(Color.white);
		video.setBevel(1);
		video.setVideoPosition(new Rectangle(0, 40, 400, 220));
		video.setCurrentState(Color.red, 4, 0);
		video.setCurrentLatchState(Color.blue, 2);
		return video;
	}


	/** A safe-area picture: its left half green, its right half see-through. */
	private static String safeAreaImage() throws Exception {
		BufferedImage picture = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = picture.createGraphics();
		g.setColor(Color.green);
		g.fillRect(0, 0, 50, 100);
		g.dispose();
		File file = File.createTempFile("safe-area", ".png");
		file.deleteOnExit();
		ImageIO.write(picture, "png", file);
		return file.getAbsolutePath();
	}

	@Test
	public void paintsBarsSignalAlarmAndLatch() {
		VideoWidget video = video();
		BufferedImage image = paint(video);
		assertEquals(0xFF000000, image.getRGB(200, 20));
		assertEquals(0xFF000000, image.getRGB(200, 280));
		// Above y 40 and below y 260 the bars are opaque black, while the video area at (200, 150)
		// stays fully transparent.
		assertEquals(0, alpha(image, 200, 150));
		assertEquals(TOP_BORDER.width * TOP_BORDER.height, count(image, TOP_BORDER, Color.red));
		// The side bands at x 2 to 5 and 394 to 397, over y 50 to 250, must be red throughout, 4 *
		// 200 = 800 pixels each.
		assertEquals(4 * 200, count(image, new Rectangle(2, 50, 4, 200), Color.red));
		assertEquals(4 * 200, count(image, new Rectangle(394, 50, 4, 200), Color.red));
		assertEquals(Color.blue.getRGB(), image.getRGB(4, 4));
		assertEquals(Color.blue.getRGB(), image.getRGB(395, 295));

		video.setShowSafeAreaMarkers(true);
		image = paint(video);
		// Outside the safe area the unsafe zone shows; inside it the video signal does.
		assertEquals(1, count(image, new Rectangle(350, 250, 1, 1), Color.lightGray));
		assertEquals(0, alpha(image, 100, 100));
	}

	@Test
	public void customSafeAreaImageFillsTheInsideAndKeepsTheBorders() throws Exception {
		VideoWidget video = video();
		video.setShowSafeAreaMarkers(true);
		video.setCustomSafeArea(safeAreaImage());
		BufferedImage image = paint(video);
		// The inside is 396 wide from x 2: the green half ends at 2 + 198.
		assertEquals(1, count(image, new Rectangle(199, 150, 1, 1), Color.green));
		// x 201 is past the green half, where the picture is see-through, so the pixel keeps alpha
		// 0.
		assertEquals(0, alpha(image, 201, 150));
		// The alarm border and the latch still paint over the custom image.
		assertEquals(TOP_BORDER.width * TOP_BORDER.height, count(image, TOP_BORDER, Color.red));
		assertEquals(Color.blue.getRGB(), image.getRGB(4, 4));
	}

	@Test
	public void translucentSafeAreaLeavesTheAlarmBorderOpaque() throws Exception {
		// The field is private and static, so it is set by reflection and reset in finally;
		// otherwise it would stay set for every later VideoWidget in the same JVM.
		Field xedit = VideoWidget.class.getDeclaredField("XEDIT_IS_RUNNING");
		xedit.setAccessible(true);
		xedit.set(null, true);
		try {
			VideoWidget video = video();
			video.setShowSafeAreaMarkers(true);
			video.setUnsafeZoneTransparency(50);
			video.setCustomSafeArea(safeAreaImage());
			BufferedImage image = paint(video);
			// With a 50 percent unsafe zone and the flag set, pixel (200, 3) in the top alarm band
			// must still be opaque red.
			assertEquals(Color.red.getRGB(), image.getRGB(200, 3));
		} finally {
			xedit.set(null, false);
		}
	}

	@Test
	public void alarmBordersAreRepaintedWhereTheWidgetStands() throws Exception {
		final List<Rectangle> clips = new ArrayList<Rectangle>();
		final BufferedImage screen = new BufferedImage(600, 500, BufferedImage.TYPE_INT_ARGB);
		// getGraphics draws into the screen image, and paintAll records its graphics' clip instead
		// of painting, so each region the widget asks to repaint shows up as one rectangle in
		// clips.
		JPanel container = new JPanel(null) {
			@Override
			public Graphics getGraphics() {
				return screen.createGraphics();
			}

			@Override
			public void paintAll(Graphics g) {
				clips.add(g.getClipBounds());
			}
		};
		JPanel panel = new JPanel(null);
		panel.setBounds(10, 20, 500, 400);
		container.add(panel);
		VideoWidget video = video();
		video.setLocation(50, 60);
		panel.add(video);

		video.repaintAlarmBorders();
		// The empty task returns only after the events queued before it on the event thread have
		// run, which is where the test expects the repaint requests to arrive.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		// The top border: from the widget's inside corner, in the container's coordinates.
		assertEquals(new Rectangle(10 + 50 + 2, 20 + 60 + 2, 396 - 4, 4), clips.get(0));
		assertTrue(clips.size() == 4);
	}
}
