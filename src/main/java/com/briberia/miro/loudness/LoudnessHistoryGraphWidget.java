/*
 * Builds a loudness monitor panel from four child panels stacked top to bottom: a title bar, a
 * short-term/integrated/target readout, the history graph and a range readout. Each configuration
 * or data call is forwarded to the child that owns that concern. The widget's own background is
 * set to the border color, and setBackground is redirected to the children, so the 1-pixel gaps
 * between children show as a border. Layout is absolute, and setBounds recomputes every child
 * rectangle. The main method runs a demo frame in which a worker thread feeds random values every
 * 100 ms and mouse buttons pause, step, add segments or cycle scales.
 */
package com.briberia.miro.loudness;

import com.briberia.commons.stats.SamplesTracker;
import com.briberia.commons.ui.TransparencyHelper;
import com.briberia.riverdance.RiverdancePaintingThread;
import com.briberia.riverdance.RiverdanceRepaintManager;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.concurrent.Executors;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.RepaintManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoudnessHistoryGraphWidget extends JPanel {
	
	private static final long serialVersionUID = 1L;

	private static final Log log = LogFactory.getLog(LoudnessHistoryGraphWidget.class);
	
	private static final int TITLE_HEIGHT = 24; 
	/**
	 * GAP is the spacing around and between children; the widget's own background, the border
	 * color, shows through it.
	 */
	private static final int GAP = 1;
	
	/**
	 * The children are created by field initializers, so they exist before initGUI adds them and
	 * before any setter below forwards to them.
	 */
	private final LoudnessTitle titlePanel = new LoudnessTitle();
    private final LoudnessSIT sitPanel = new LoudnessSIT();
    private final LoudnessGraphPanel graphPanel = new LoudnessGraphPanel();
    private final LoudnessLRA lraPanel = new LoudnessLRA();
    
    private Color borderColor;
    private int transparency;
	
	public LoudnessHistoryGraphWidget() {
		initGUI();
	}
	
	private void initGUI() {
		// With no layout manager, the setBounds override is the only thing that positions the
		// children.
		setLayout(null);
		setOpaque(true);
		add(titlePanel);
		add(sitPanel);
		add(graphPanel);
		add(lraPanel);
		// setBorderColor runs first and sets this panel's own background. The following
		// setBackground only reaches the children. Transparency is still 0 at this point.
		setBorderColor(LoudnessColor.BORDER);
		setBackground(LoudnessColor.BACKGROUND);
	}
	
	@Override
	public void setBounds(int x, int y, int width, int height) {
		// The graph takes all height left after the fixed title, readout and range rows and five
		// gaps. With width 1000 and height 700, every child is 998 wide. The title sits at y=1
		// with height 24, the readout at y=26, and the graph at y=27+S with height 671-L-S. The
		// range panel sits at y=699-L, one pixel below the graph's bottom at 698-L. S and L are
		// the two MINIMUM_HEIGHT values.
		super.setBounds(x, y, width, height);
		final int sitHeight = LoudnessSIT.MINIMUM_HEIGHT;
		final int lraHeight = LoudnessLRA.MINIMUM_HEIGHT;
		
		titlePanel.setBounds(GAP, GAP, width - 2 * GAP, TITLE_HEIGHT);
		sitPanel.setBounds(GAP, TITLE_HEIGHT + 2 * GAP, width - 2 * GAP, sitHeight);
		graphPanel.setBounds(GAP, TITLE_HEIGHT + sitHeight + 3 * GAP, width - 2 * GAP, height - lraHeight - sitHeight - TITLE_HEIGHT - 5 * GAP);
		lraPanel.setBounds(GAP, height - GAP - lraHeight, width - 2 * GAP, lraHeight);
	}
	
	@Override
	public void setBackground(java.awt.Color bg) {
        if (titlePanel != null) {
            titlePanel.setBackground(bg);
        }
        if (sitPanel != null) {
            sitPanel.setBackground(bg);
        }
		if (graphPanel != null) {
			graphPanel.setBackground(bg);
		}
        if (lraPanel != null) {
            lraPanel.setBackground(bg);
        }
	}
	
    public void setBorderColor(Color border) {
        // The stored border color is the result of computeTransparency at the current
        // transparency, not the color passed in.
        this.borderColor = TransparencyHelper.computeTransparency(border, getTransparency());
        super.setBackground(borderColor);
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public void setTransparency(int transparency) {
        this.transparency = transparency;
        // The field must be assigned first, because setBorderColor reads getTransparency(). The
        // border color is then recomputed before each child receives the same level.
        setBorderColor(getBorderColor());
        titlePanel.setTransparency(transparency);
        sitPanel.setTransparency(transparency);
        graphPanel.setTransparency(transparency);
        lraPanel.setTransparency(transparency);
    }

    public int getTransparency() {
        return transparency;
    }

	/**
	 * All selection, status, channel and mode calls are handled by the title bar, which owns the
	 * loudness selector.
	 */
	public void addLoudnessSelectionListener(ActionListener listener) {
		titlePanel.addLoudnessSelectionListener(listener);
	}

	public void removeLoudnessSelectionListener(ActionListener listener) {
		titlePanel.removeLoudnessSelectionListener(listener);
	}
	
	public void setSelectedLoudness(String id) {
		titlePanel.setSelectedLoudness(id);
	}

	public void setLoudnessStatus(String id, boolean inError) {
		titlePanel.setLoudnessStatus(id, inError);
	}
	
	public boolean getLoudnessStatus(String id) {
		return titlePanel.getLoudnessStatus(id);
	}

	public void setChannelName(String channelName) {
		titlePanel.setChannelName(channelName);
	}

	public void setLoudnessMode(String mode) {
		titlePanel.setLoudnessMode(mode);
		
	}

	/**
	 * The readout shows only the latest values, while the graph records them at the given
	 * timestamp as part of its history.
	 */
	public void addLoudnessSampleValue(long timestamp, float shortTerm, float integrated, float target) {
		sitPanel.setLoudnessValue(shortTerm, integrated, target);
		graphPanel.addLoundessSample(timestamp, shortTerm, integrated, target);
	}
	
	public void setColors(Color shortTerm, Color integrated, Color target) {
		sitPanel.setShortTermColor(shortTerm);
		sitPanel.setIntegratedColor(integrated);
		sitPanel.setTargetColor(target);
		graphPanel.setLoudnessColors(shortTerm, integrated, target);
	}
	
	public void setLoudnessUnit(String loudnessUnit, String rangeUnit) {
		sitPanel.setLoudnessUnit(loudnessUnit);
		// The range panel receives both units, with the range unit first.
		lraPanel.setLoudnessUnit(rangeUnit, loudnessUnit);
	}

	public void setMaxLoudnessValue(float truePeakMax, float lra, float lraMin, float lraMax, float momentaryMax) {
		lraPanel.setLoudnessValue(truePeakMax, lra, lraMin, lraMax, momentaryMax);
	}
	
	public void showLRA(boolean showIt) {
		lraPanel.showLRA(showIt);
	}
	
	public boolean isLRAShown() {
		return lraPanel.isLRAShown();
	}
	
	public void setMomentaryValue(float momentary) {
		graphPanel.setMomentaryValue(momentary);
	}
	
	public void setLoudnessScale(LoudnessScale scale) {
		graphPanel.setLoudnessScale(scale);
	}
	
	public LoudnessScale getLoudnessScale() {
		return graphPanel.getLoudnessScale();
	}
	
	public void setUpperZoneColor(Color upper) {
		graphPanel.setUpperZoneColor(upper);
	}
	
	public void setMiddleZoneLimit(float limit) {
		graphPanel.setMiddleZoneLimit(limit);
	}
	
	public void setMiddleZoneColor(Color middle) {
		graphPanel.setMiddleZoneColor(middle);
	}
	
	public void setLowerZoneLimit(float limit) {
		graphPanel.setLowerZoneLimit(limit);
	}
	
	public void setLowerZoneColor(Color lower) {
		graphPanel.setLowerZoneColor(lower);
	}
	
	public void setLoudnessTimeScale(LoudnessTimeScale scale) {
		graphPanel.setLoudnessTimeScale(scale);
	}
	
	public LoudnessTimeScale getLoudnessTimeScale() {
		return graphPanel.getLoudnessTimeScale();
	}

	public void enableShortTermTrace(boolean enabled) {
		graphPanel.enableShortTermTrace(enabled);
	}
	
	public void enableIntegratedTrace(boolean enabled) {
		graphPanel.enableIntegratedTrace(enabled);
	}
	
	public void enableTargetTrace(boolean enabled) {
		graphPanel.enableTargetTrace(enabled);
	}
	
	public void addSegment(long timestamp, String newSegmentName, float previousSegmentIntegratedValue) {
		graphPanel.addSegment(timestamp, newSegmentName, previousSegmentIntegratedValue);
	}
	
	/**
	 * reset clears the readout, range and graph. Colors, scales and listeners set earlier are left
	 * unchanged.
	 */
	public void reset() {
		sitPanel.reset();
		lraPanel.reset();
		graphPanel.reset();
	}
	
	
	public static void main(String[] args) {

		// The flag is a constant false, so the demo uses the standard repaint manager and the
		// painting-thread branch further down does not run.
		final boolean useRiverdance = false;
		final RiverdanceRepaintManager riverdance;

		if (useRiverdance) {
			riverdance = new RiverdanceRepaintManager();
			RepaintManager.setCurrentManager(riverdance);
			RepaintManager.currentManager(null).setDoubleBufferingEnabled(false);
		} else {
			riverdance = null;
		}

		final JFrame loudnessFrame = new JFrame("Loudness History Graph Test Frame");
		loudnessFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		Container contentPane = loudnessFrame.getContentPane();
		contentPane.setLayout(null);
		contentPane.setBackground(Color.darkGray);
		
		final LoudnessHistoryGraphWidget loudnessWidget = new LoudnessHistoryGraphWidget();
		loudnessWidget.setBounds(10, 10, 1000, 700);
		loudnessWidget.setChannelName("PROD/Studio 04");
		loudnessWidget.setLoudnessMode("ATSC A/85 (ITU-1770-2)");
		loudnessWidget.setLoudnessUnit("LUFS", "LU");
		final float target = -23f;
		// With a target of -23, the middle zone limit is -21 and the lower zone limit is -26.
		loudnessWidget.setMiddleZoneLimit(target + 2f);
		loudnessWidget.setLowerZoneLimit(target - 3f);
		loudnessWidget.showLRA(true);
		loudnessWidget.setColors(LoudnessColor.SHORT_TERM, LoudnessColor.INTEGRATED, LoudnessColor.TARGET);
		loudnessWidget.setLoudnessTimeScale(LoudnessTimeScale._30_SECONDS);
		loudnessWidget.enableShortTermTrace(true);
		final String segmentNameBase = "Segment ";
		contentPane.add(loudnessWidget);
		
		final ValueProvider valueProvider = new ValueProvider(loudnessWidget, -23f);
		
		// Left: pause / single step (shift: suspend), middle: new segment,
		// right: cycle loudness scale (shift: cycle time scale)
		loudnessWidget.addMouseListener(new MouseAdapter() {
			
			// The counter lives in the listener, so segment names keep counting across scale
			// resets.
			private int segmentCount = 0;
			
			@Override
			public void mousePressed(MouseEvent e) {
				// Button 1 with shift toggles suspension. While suspended, a plain click requests
				// one step. Otherwise a plain click toggles pause.
				if (e.getButton() == MouseEvent.BUTTON1) {
					if (e.isShiftDown()) {
						valueProvider.suspended = !valueProvider.suspended;
					} else {
						if (valueProvider.suspended) {
							valueProvider.oneStep = true;
						} else {
							valueProvider.pause = !valueProvider.pause;
						}
					}
				} else if (e.getButton() == MouseEvent.BUTTON2) {
					// The pre-increment names the first segment "Segment 1".
					final String segmentName = segmentNameBase + ++segmentCount;
					// The integrated average so far is handed over as the closing segment's value.
					// The trackers are then reset so the next segment's integrated value starts
					// from fresh samples.
					loudnessWidget.addSegment(valueProvider.timestamp, segmentName, (float) valueProvider.integratedTracker.average());
					valueProvider.reset();
				} else if (e.getButton() == MouseEvent.BUTTON3) {
					if (e.isShiftDown()) {
						LoudnessTimeScale scale = loudnessWidget.getLoudnessTimeScale();
						// Ordinal plus one, modulo the value count, wraps from the last time scale
						// back to the first.
						LoudnessTimeScale newScale = LoudnessTimeScale.values()[(scale.ordinal() + 1) % LoudnessTimeScale.values().length];
						loudnessWidget.setLoudnessTimeScale(newScale);
						// Both the generator and the widget are reset, so the graph restarts empty
						// on the new scale.
						valueProvider.reset();
						loudnessWidget.reset();
					} else {
						LoudnessScale scale = loudnessWidget.getLoudnessScale();
						LoudnessScale newScale = LoudnessScale.values()[(scale.ordinal() + 1) % LoudnessScale.values().length];
						loudnessWidget.setLoudnessScale(newScale);
						valueProvider.reset();
						loudnessWidget.reset();
					}
				}
			}
		});
		
		loudnessWidget.addLoudnessSelectionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				loudnessWidget.setSelectedLoudness(e.getActionCommand());
				// Each selection event selects that id and flips its error status, so repeated
				// clicks alternate it.
				loudnessWidget.setLoudnessStatus(e.getActionCommand(), !loudnessWidget.getLoudnessStatus(e.getActionCommand()));
				log.info("ActionPerformed on " + e.getActionCommand());
			}
		});
		
		loudnessFrame.setSize(1600, 1200);

		if (riverdance != null) {
			riverdance.createComponentRegionStack(loudnessFrame.getContentPane());
			RiverdancePaintingThread paintingThread = new RiverdancePaintingThread(riverdance, 30);
			paintingThread.start();
		}

		loudnessFrame.setVisible(true);
		// The worker starts one second after the frame is shown. Its loop never returns, so the
		// executor thread stays busy for the life of the program.
		try { Thread.sleep(1000); } catch (InterruptedException ignoreMe) {}
		Executors.newSingleThreadExecutor().execute(valueProvider);
	}
	
	/**
	 * Simulates a loudness meter. Each loop pass is one 100 ms momentary step, and every tenth
	 * step becomes a history sample.
	 */
	private static class ValueProvider implements Runnable {

		// Set by mouse clicks on the event thread, read by the worker loop.
		private volatile boolean suspended = false;
		private volatile boolean pause = false;
		private volatile boolean oneStep = false;
		
		/**
		 * The short-term and integrated values are the averages these trackers return after each
		 * momentary value is added.
		 */
		private SamplesTracker shortTermTracker = new SamplesTracker(30);
		private SamplesTracker integratedTracker = new SamplesTracker(2000);
		
		private final LoudnessHistoryGraphWidget loudnessWidget;
		private final float target;
		private boolean setMaxValue;
		private long timestamp;
		/**
		 * The number of initial loop passes that run without sleeping, used to pre-fill the graph.
		 */
		private int initCount = 100;
		
		private static final int SAMPLE_DELAY = 1000;
		private static final int MOMENTARY_DELAY = 100;
		
		private volatile int momentaryCount = 0;
		
		public ValueProvider(LoudnessHistoryGraphWidget widget, float target) {
			this.loudnessWidget = widget;
			this.target = target;
			reset();
		}
		
		public void reset() {
			shortTermTracker.clear();
			integratedTracker.clear();
			setMaxValue = true;
		}

		@Override
		public void run() {
			while (true) {
				// A pass runs when not suspended, or exactly once after a click sets oneStep.
				// oneStep is cleared at the end of that pass.
				if (!suspended || oneStep) {
					float momentary = LoudnessDataSample.INVALID_LUFS;
					float shortTerm = LoudnessDataSample.INVALID_LUFS;
					float integrated = LoudnessDataSample.INVALID_LUFS;
					float target = LoudnessDataSample.INVALID_LUFS;
					// While paused, every value stays INVALID_LUFS, but the widget still receives
					// the momentary value and the periodic sample.
					if (!pause) {
						// Math.random() times -700 lies in (-700, 0]. The int cast truncates
						// toward zero, and dividing by 10 leaves one decimal. For example, 0.4567
						// gives -319.69, then -319, then -31.9.
						momentary = ((int)(Math.random() * -700)) / 10f;
						shortTermTracker.addSample(momentary);
						shortTerm = (float) shortTermTracker.average();
						integratedTracker.addSample(momentary);
						integrated = (float) integratedTracker.average();
						target = this.target;
					}
					loudnessWidget.setMomentaryValue(momentary);
					momentaryCount++;
					// SAMPLE_DELAY / MOMENTARY_DELAY is 10, so a sample is pushed on every tenth
					// pass, which is once per simulated second.
					if (momentaryCount >= SAMPLE_DELAY / MOMENTARY_DELAY) {
						loudnessWidget.addLoudnessSampleValue(timestamp, shortTerm, integrated, target);
						momentaryCount = 0;
					}
					// setMaxValue is true after each reset, so the range panel gets one random set
					// of values per reset. The last argument is the current momentary value.
					if (setMaxValue) {
						loudnessWidget.setMaxLoudnessValue(((int)(Math.random() * -700)) / 10f, ((int)(Math.random() * 700)) / 10f, 
								((int)(Math.random() * -700)) / 10f, ((int)(Math.random() * -700)) / 10f, momentary);
						setMaxValue = false;
					}
					// Simulated time advances 100 per pass even during the unslept pre-fill
					// passes. The 100 pre-fill passes therefore put 10 seconds of history, 10
					// samples, on the graph at startup.
					timestamp += MOMENTARY_DELAY;
					oneStep = false;
				}
				// The first iterations run without delay to pre-fill the graph
				if (initCount == 0) {
					try {
						Thread.sleep(MOMENTARY_DELAY);
					} catch (InterruptedException e) {
						log.error("run - ", e);
					}
				} else {
					initCount--;
				}
			}
		}
	}
}
