/*
 * Builds one frame whose content pane is a Monitor holding three widgets: an image in the centre,
 * a subtitle strip fed by the Subtitles model in the south, and a UMD in the north. Updates travel
 * through listeners. A Swing Timer rewrites row 2 every second, and setRow passes that row to the
 * model's change listener. A click opens the UMD's text popup, and its textChanged event writes
 * the typed text back with setText. The RiverdanceRepaintManager is made the current
 * RepaintManager before any widget exists, and it gets the filled monitor through
 * createComponentRegionStack just before the frame is shown.
 */
package com.briberia.miro.example;

import com.briberia.miro.image.ImageWidget;
import com.briberia.miro.monitor.Monitor;
import com.briberia.miro.text.TextWidgetEvent;
import com.briberia.miro.text.TextWidgetListener;
import com.briberia.miro.umd.UMDWidget;
import com.briberia.miro.util.ImageUtil;
import com.briberia.miro.video.subtitling.SubtitlingWidget;
import com.briberia.miro.video.subtitling.TextModel;
import com.briberia.miro.video.subtitling.TextModelChangeListener;
import com.briberia.riverdance.RiverdanceRepaintManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.RepaintManager;
import javax.swing.Timer;

/**
 * Does the host's part for the widgets that have no main of their own: a monitor holding an image
 * (the path given as first argument), subtitles whose text changes every second and a UMD whose
 * text is edited with a click.
 */
public class MonitorExample {

	/** A few coloured rows of subtitles; the last one shows the time. */
	static class Subtitles implements TextModel {
		/**
		 * The first two rows are each 18 characters including their padding, which is the column
		 * count. The third row starts empty, so the bottom line stays blank until the timer first
		 * fires.
		 */
		private final String[] rows = {"  miro subtitles  ", "  yellow on blue  ", ""};
		/**
		 * Holds only one listener, since a second setChangeListener replaces the first; it stays
		 * null until a widget registers, which setRow checks.
		 */
		private TextModelChangeListener listener;

		public int getColumnCount() {
			// Equals the length of the two fixed rows; the time row is 12 characters, four spaces
			// and HH:mm:ss.
			return 18;
		}

		public int getRowCount() {
			return rows.length;
		}

		public String getRow(int row) {
			// A row outside 0 to 2 throws ArrayIndexOutOfBoundsException, because the array is
			// indexed directly.
			return rows[row];
		}

		public Color getBgColor(int row, int column) {
			// Only the row picks the colour, whatever the column: row 1 is on blue and the other
			// rows are on black.
			return row == 1 ? Color.BLUE : Color.BLACK;
		}

		public Color getFgColor(int row, int column) {
			// Row 1 is yellow, row 2 (the time) is green and row 0 is white.
			return row == 1 ? Color.YELLOW : row == 2 ? Color.GREEN : Color.WHITE;
		}

		public void setChangeListener(TextModelChangeListener listener) {
			this.listener = listener;
		}

		public int getTransparency() {
			return 0;
		}

		/**
		 * Reports only the changed row rather than calling onModelChanged, so the widget can limit
		 * its repaint to that row. The Timer calls this on the event dispatch thread.
		 */
		void setRow(int row, String text) {
			rows[row] = text;
			if (listener != null) {
				listener.onRowChanged(row);
			}
		}
	}

	public static void main(String[] args) {
		RiverdanceRepaintManager riverdance = new RiverdanceRepaintManager();
		// Installed before any widget is built, and double buffering is then switched off on this
		// same manager.
		RepaintManager.setCurrentManager(riverdance);
		RepaintManager.currentManager(null).setDoubleBufferingEnabled(false);

		JFrame frame = new JFrame("Monitor example");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		Monitor monitor = new Monitor();

		ImageWidget image = new ImageWidget();
		// With no argument the widget receives null as its image.
		image.setImage(args.length > 0 ? ImageUtil.getImage(args[0]) : null);
		monitor.add(image, BorderLayout.CENTER);

		final Subtitles subtitles = new Subtitles();
		SubtitlingWidget subtitling = new SubtitlingWidget(subtitles);
		subtitling.setPreferredSize(new Dimension(640, 120));
		monitor.add(subtitling, BorderLayout.SOUTH);

		// Set up as UMDWidget.main does, across the top of the monitor.
		final UMDWidget umd = new UMDWidget();
		umd.setOpaque(false);
		umd.setText("UMD");
		umd.setFont(new Font("Dialog", Font.BOLD, 16));
		umd.setBounds(0, 0, 640, 50);
		Rectangle bounds = umd.getBounds();
		// The inner rectangle is the 640 by 50 bounds inset by 5 pixels on every side: 640 - 10 =
		// 630 and 50 - 10 = 40.
		umd.setShape(bounds, -1, new Rectangle(5, 5, 630, 40));
		umd.setLatchedShape(bounds);
		umd.setStatusColor(Color.RED, Color.WHITE);
		umd.setLatchedColor(Color.green);
		umd.setPreferredSize(new Dimension(640, 50));
		umd.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Only opens the editing popup; the displayed text changes when the listener below
				// receives the typed text.
				umd.requestEditText(null);
			}
		});
		// The popup only reports the typed text: setting it is the host's part.
		umd.getTextWidget().addTextWidgetListener(new TextWidgetListener() {
			public void textChanged(TextWidgetEvent event) {
				umd.setText(event.getText());
			}
		});
		monitor.add(umd, BorderLayout.NORTH);

		// Only the Timer callbacks use this formatter, and a Swing Timer runs them on the event
		// dispatch thread, so it is never used from two threads at once.
		final SimpleDateFormat format = new SimpleDateFormat("    HH:mm:ss");
		// The first tick comes one delay after start, so the time appears about a second after
		// launch and then refreshes every 1000 ms.
		new Timer(1000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				subtitles.setRow(2, format.format(new Date()));
			}
		}).start();

		frame.setContentPane(monitor);
		frame.setSize(640, 480);
		// Called after the content pane holds the monitor and all three widgets, and before the
		// frame becomes visible.
		riverdance.createComponentRegionStack(monitor);
		frame.setVisible(true);
	}
}
