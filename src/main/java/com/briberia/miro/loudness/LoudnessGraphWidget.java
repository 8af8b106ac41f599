/*
 * Plots loudness samples as a scrolling line graph with segment markers. Samples given to
 * addSample are collapsed per pixel column by LoudnessDataFilter. Repeater then turns each
 * collapsed sample into commands and, on a scheduler thread, releases them into renderQueue, whose
 * insertions request a repaint. On paint, the queued commands scroll the circular back buffer and
 * draw line pieces from the previous sample to the new one, and segment lines and labels are drawn
 * over the result. The pixel duration is the time scale's duration divided by the widget width, so
 * samples are ignored until setTimeScale or setBounds runs with a non-zero width.
 */
package com.briberia.miro.loudness;

import com.briberia.commons.ui.TransparencyHelper;
import com.briberia.miro.AbstractWidget;
import com.briberia.miro.util.CircularBufferedImage;
import com.briberia.miro.util.GraphicsHelper;
import com.briberia.riverdance.widget.Widget;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.RepaintManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoudnessGraphWidget extends AbstractWidget {
	private static final long serialVersionUID = 1L;
	
	private static final Log log = LogFactory.getLog(LoudnessGraphWidget.class);

	private static final Font LABEL_FONT = new Font("Dialog", Font.PLAIN, 20);
	private static final int LABEL_GAP = 3;
	
	/**
	 * Marks an initial timestamp not yet known or a segment with no end; getTimePosition maps it
	 * to the right edge.
	 */
	private static final long INVALID_TIMESTAMP = -1;
	
	private static final int DEFAULT_LINE_WIDTH = 2;
	
	/**
	 * Always one decimal place and at most three integer digits, e.g. 7 gives "7.0" and -23.456
	 * gives "-23.5".
	 */
	private static final DecimalFormat integratedValueFormat = new DecimalFormat();
	
	static {
		integratedValueFormat.setMaximumFractionDigits(1);
		integratedValueFormat.setMinimumFractionDigits(1);
		integratedValueFormat.setMaximumIntegerDigits(3);
	}
	
	/**
	 * The color to use to when plotting short term values
	 */
	private Color shortTermColor;

	/**
	 * The color to use to when plotting integrated values
	 */
	private Color integratedColor;

	/**
	 * The color to use to when plotting target values
	 */
	private Color targetColor;
	
	/**
	 * The time scale used to display data
	 */
	private LoudnessTimeScale timeScale;
	
	/**
	 * Render commands waiting for rendering
	 */
	private final BlockingQueue<RenderCommand> renderQueue = new RenderQueue();
	
	/**
	 * Queue for repetition filtering 
	 */
	private final LoudnessDataFilter filterQueue = new LoudnessDataFilter(renderQueue);
	
	/**
	 * Scratch queue filled by draining renderQueue during paint and cleared at the end of the same
	 * paint.
	 */
	private final Queue<RenderCommand> renderingCommands = new LinkedList<RenderCommand>();
	
	/**
	 * The buffer used to receive sampled data
	 */
	private CircularBufferedImage backCircularBuffer;
	
	/**
	 * Non-null only when Swing double buffering is off; the frame is then composed here and copied
	 * to the screen with one drawImage.
	 */
	private BufferedImage backBuffer;
	
	/**
	 * reset may set this from any thread; compareAndSet makes the next paint reinitialise the
	 * buffers once per reset.
	 */
	private final AtomicBoolean shouldClearBackBuffer = new AtomicBoolean(true);
	
	/**
	 * Each trace piece starts at this sample's value. After a reset it holds only -1 values, which
	 * count as invalid, so the first sample draws nothing.
	 */
	private RenderSample lastRenderSample;

	/**
	 * The line width to draw
	 */
	private int lineWidth = DEFAULT_LINE_WIDTH;
	
	/**
	 * Enables the drawing of short term trace
	 */
	private boolean shortTermEnabled = false;
	
	/**
	 * Enables the drawing of integrated trace
	 */
	private boolean integratedEnabled = true;
	
	/**
	 * Enables the drawing of target trace
	 */
	private boolean targetEnabled = true;
	
	/**
	 * The number of pixels received for rendering 
	 */
	private int receivedPixelCount;
	
	/**
	 * The initial timestamp received for rendering
	 */
	private long initialReceivedTimestamp = INVALID_TIMESTAMP;
	
	/**
	 * List of the segments
	 */
	private SortedSet<SegmentInfo> segments = Collections.synchronizedSortedSet(new TreeSet<SegmentInfo>());
	
	public LoudnessGraphWidget() {
		reset();
	}

	/**
	 * Mark the graph as 'about to receive new samples of data'.
	 */
	public void reset() {
		filterQueue.clear();
		segments.clear();
		shouldClearBackBuffer.set(true);
		repaint();
	}

	@Override
	protected void paintComponentIncrementally(Graphics g) {
		if (shouldClearBackBuffer.compareAndSet(true, false)) {
			lastRenderSample = new RenderSample();
			receivedPixelCount = -1;
			initialReceivedTimestamp = INVALID_TIMESTAMP;
			if ((backCircularBuffer == null) || 
				(backCircularBuffer.getWidth() != getWidth()) || 
				(backCircularBuffer.getHeight() != getHeight())) {
				// A new buffer is allocated only when the size changed; otherwise the existing one
				// is cleared in place.
				backCircularBuffer = new CircularBufferedImage(getBackground(), getWidth(), getHeight());
				if (log.isDebugEnabled()) { 
					log.debug("create circular buffer size = (" + getWidth() + ", " + getHeight() + ")");
				}
			}
			else {
				backCircularBuffer.clear();
			}
			
			if (!RepaintManager.currentManager(this).isDoubleBufferingEnabled()) {
				backBuffer = TransparencyHelper.getCompatibleImage(getWidth(), getHeight());
			}
		}

		// retrieve the samples already processed by the filter queue
		if (renderQueue.drainTo(renderingCommands) > 0) {
			// Every command moves exactly one pixel, so this equals the number of drained
			// commands.
			int pixelCount = 0;
			for (RenderCommand sample : renderingCommands) {
				pixelCount += sample.getMoveCount();
			}
			if (log.isDebugEnabled()) {
				log.debug("moveWindow by " + pixelCount + " pixels");
			}
			backCircularBuffer.moveWindow(pixelCount);
			
			// Commands beyond the buffer width would fall off the left side, so the oldest are
			// dropped but still added to receivedPixelCount to keep the time origin right.
			// Example: width 400 with 450 commands drops 50 and draws 400.
			if (pixelCount > backCircularBuffer.getWidth()) {
				while (pixelCount > backCircularBuffer.getWidth()) {
					RenderCommand command = renderingCommands.remove();
					pixelCount -= command.getMoveCount();
					receivedPixelCount += command.getMoveCount();
				}
			}
			
			Graphics2D backGraphics = backCircularBuffer.createGraphics();
			try {
				backGraphics.setStroke(new BasicStroke(getLineWidth()));
				backGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			
				// The scrolled-in region is the rightmost pixelCount columns, and drawing starts
				// one column before it, where the previous sample ended. Example: width 400 and 3
				// commands start at x = 396.
				int drawXPosition = backCircularBuffer.getWidth() - 1 - pixelCount;
				for (RenderCommand command : renderingCommands) {
					RenderSample sample = command.getDrawSample();
					if (sample != null) {
						if (log.isDebugEnabled()) { 
							log.debug("rendering - " + sample.getPixelCount() + " pixels");
						}
						// A trace piece needs valid (non-negative) values in both the previous and
						// the new sample.
						if (targetEnabled && lastRenderSample.isTargetValid() && sample.isTargetValid() ) {
							drawValue(backGraphics, drawXPosition, drawXPosition + sample.getPixelCount(), getPixelPosition(sample.getTargetValue()), getPixelPosition(lastRenderSample.getTargetValue()), targetColor);
						}
						if (shortTermEnabled && lastRenderSample.isShortTermValid() && sample.isShortTermValid()) {
							drawValue(backGraphics, drawXPosition, drawXPosition + sample.getPixelCount(), getPixelPosition(sample.getShortTermValue()), getPixelPosition(lastRenderSample.getShortTermValue()), shortTermColor);
						}
						if (integratedEnabled && lastRenderSample.isIntegratedValid() && sample.isIntegratedValid()) {
							drawValue(backGraphics, drawXPosition, drawXPosition + sample.getPixelCount(), getPixelPosition(sample.getIntegratedValue()), getPixelPosition(lastRenderSample.getIntegratedValue()), integratedColor);
						}
						// The first drawn sample fixes the time origin so that it lands at the
						// right edge, one full scale duration after the left edge.
						if (initialReceivedTimestamp == INVALID_TIMESTAMP) {
							initialReceivedTimestamp = sample.getTimestamp() - timeScale.getScaleDuration();
						}
						lastRenderSample = sample;
					}
					// Move commands carry no sample and only advance the column and the pixel
					// counter.
					drawXPosition += command.getMoveCount();
					receivedPixelCount += command.getMoveCount();
				}
				
			} finally {
				backGraphics.dispose();
			}
			renderingCommands.clear();
		}
		
		Graphics2D drawGraphics = (Graphics2D) g;
		if (backBuffer != null) {
			drawGraphics = backBuffer.createGraphics();
		}
		
		backCircularBuffer.drawImage(drawGraphics, 0, 0); // draw the content

		// draw segment lines and names
		long startGraphTimestamp = (long) (initialReceivedTimestamp + (receivedPixelCount * getPixelDuration()));
		int segmentNameYPosition = getHeight() - LABEL_GAP;
		int integratedValueYPosition = LABEL_GAP;
		int segmentNameMaxXPosition = Integer.MIN_VALUE;
		int integratedValueMaxXPosition = Integer.MIN_VALUE;
		synchronized (segments) {
			Iterator<SegmentInfo> segmentIterator = segments.iterator();
			while(segmentIterator.hasNext()) {
				SegmentInfo segment = segmentIterator.next();
				// A segment is dropped for good once its end has scrolled past the left edge;
				// segments without an end stay.
				if ((segment.getEndTimestamp() != INVALID_TIMESTAMP) && (segment.getEndTimestamp() < startGraphTimestamp)) {
					// time has elapsed for this segment
					segmentIterator.remove();
					continue;
				}
				
				int segmentStartPosition = getTimePosition(segment.getStartTimestamp(), startGraphTimestamp);
				drawGraphics.setColor(LoudnessColor.SEGMENT);
				drawGraphics.setStroke(new BasicStroke(getLineWidth()));
				drawGraphics.drawLine(segmentStartPosition, 0,	segmentStartPosition, getHeight());
				
				// prepare for segment name position
				BufferedImage segmentName = segment.getSegmentNameImage();
				// The name starts just right of the segment line, never left of 0, and never past
				// the segment end minus the gap and label width. An open end maps to getWidth, so
				// the last segment's name stays inside the widget.
				int xPos = Math.max((getTimePosition(segment.getStartTimestamp(), startGraphTimestamp) + LABEL_GAP), 0);
				xPos = Math.min((getTimePosition(segment.getEndTimestamp(), startGraphTimestamp) - LABEL_GAP - segmentName.getWidth()), xPos);
				// A name that would overlap one drawn earlier in this pass is raised by its height
				// plus the gap; otherwise it returns to the bottom row.
				if (xPos <= segmentNameMaxXPosition) {
					segmentNameYPosition -= segmentName.getHeight() + LABEL_GAP;
				}
				else {
					segmentNameYPosition = getHeight() - LABEL_GAP;
				}
				
				// draws segment name
				drawGraphics.drawImage(segmentName, xPos, segmentNameYPosition - segmentName.getHeight(), null);
				segmentNameMaxXPosition = Math.max(xPos + segmentName.getWidth(), segmentNameMaxXPosition);
				
				
				// prepare for segment integrated value position
				BufferedImage integratedImage = segment.getPreviousIntegratedValueImage();
				// The previous segment's integrated value is drawn left of the segment line and
				// stacks downward from the top when labels overlap.
				xPos = getTimePosition(segment.getStartTimestamp(), startGraphTimestamp) - LABEL_GAP - integratedImage.getWidth();
				if (xPos <= integratedValueMaxXPosition) {
					integratedValueYPosition += integratedImage.getHeight() + LABEL_GAP;
				}
				else {
					integratedValueYPosition = LABEL_GAP;
				}
				
				// draw segment integrated value
				drawGraphics.drawImage(integratedImage, xPos, integratedValueYPosition, null);
				integratedValueMaxXPosition = Math.max(xPos + integratedImage.getWidth(), integratedValueMaxXPosition);
			}
		}
		
		// The composed frame is copied to g only after its own graphics is disposed.
		if (backBuffer != null) {
			drawGraphics.dispose();
			g.drawImage(backBuffer, 0, 0, null);
		}
	}

	/**
	 * Converts a timestamp to a column relative to the left edge. Example: timestamp 10400, left
	 * edge 10000 and 20 per pixel give column 20.
	 */
	private int getTimePosition(long timestamp, long startScaleTimestamp) {
		if (timestamp == INVALID_TIMESTAMP){
			return getWidth();
		}
		return (int) ((timestamp - startScaleTimestamp) / getPixelDuration());
	}

	/**
	 * Maps a percentage to a row, with 0 at the bottom and 100 at the top. Example: height 101 and
	 * 50 give 100 + 50 * -100 / 100 = 50.
	 */
	private int getPixelPosition(float percentValue) {
		return (int) ((backCircularBuffer.getHeight() - 1) + (percentValue * (1 - backCircularBuffer.getHeight()) / 100));
	}

	private void drawValue(Graphics2D g, int xPosition, int endPosition, int newValue, int previousValue, Color color) {
		g.setColor(color);
		if (log.isDebugEnabled()) { 
			log.debug("drawValue - (" + xPosition + ", " + previousValue + ") -> (" + endPosition + ", " + newValue + ") with color " + color);
		}
		g.drawLine(xPosition, previousValue, endPosition, newValue);
	}

	@Override
	protected void paintComponentCompletely(Graphics g) {
		// The back buffer holds the whole history, so a full paint is the same as an incremental
		// one.
		paintComponentIncrementally(g);
	}

	@Override
	public void setBackground(Color bg) {
		// reset follows so the next paint clears the buffer with the new background; segment label
		// images, which are rendered with the background, are discarded as well.
		super.setBackground(TransparencyHelper.computeTransparency(bg, getTransparency()));
		reset();
	}
	
	@Override
	public void setTransparency(int transparency) {
		super.setTransparency(transparency);
		// Reapplies the new transparency to the current background through setBackground.
		setBackground(getBackground());
	}
	
	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		// A new width changes the pixel duration, so it is recomputed here, which also resets the
		// graph.
		setTimeScale(timeScale);
	}

	@Override
	public void setTransparencyMode(Widget.TransparencyMode transparencyMode) {
		super.setTransparencyMode(transparencyMode);
		reset();
	}
	
	/**
	 * Example: a scale duration of 60000 over 600 pixels gives 100 per pixel. With a zero width or
	 * a null scale the previous pixel duration is kept, but the graph is still reset.
	 */
	public void setTimeScale(LoudnessTimeScale scale) {
		this.timeScale = scale;
		
		// compute the pixel duration			
		int width = getWidth();
		if ((width != 0) && (timeScale != null)) {		
			filterQueue.setPixelDuration((float)timeScale.getScaleDuration() / (float) width);
		}
		reset();
	}
	
	public float getPixelDuration() {
		return filterQueue.getPixelDuration();
	}
	
	public void setColors(Color shortTermColor, Color integratedColor, Color targetColor) {
		this.shortTermColor = TransparencyHelper.computeTransparency(shortTermColor, 0);
		this.integratedColor = TransparencyHelper.computeTransparency(integratedColor, 0);
		this.targetColor = TransparencyHelper.computeTransparency(targetColor, 0);
		reset();
	}

	/**
	 * May be called from any thread; the filter serialises samples with its own lock.
	 */
	public void addSample(LoudnessDataSample sample) {
		filterQueue.offer(sample);
	}
	
	public int getLineWidth() {
		return lineWidth;
	}

	/**
	 * Line width and trace switches affect only pieces drawn afterwards; they do not reset, so
	 * earlier traces remain.
	 */
	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}
	
	public void enableShortTermTrace(boolean enable) {
		this.shortTermEnabled = enable;
	}
	
	public void enableIntegratedTrace(boolean enable) {
		this.integratedEnabled = enable;
	}
	
	public void enableTargetTrace(boolean enable) {
		this.targetEnabled = enable;
	}
	
	/**
	 * After insertion, the sorted walk sets each segment's end to the next segment's start and
	 * leaves the last one open. A segment whose start equals an existing one compares as equal, so
	 * the set does not add it.
	 */
	public void addSegment(long timestamp, String newSegmentName, float previousSegmentIntegratedValue, Color integratedColor) {
		synchronized (segments) {
			SegmentInfo newSegment = new SegmentInfo(timestamp, newSegmentName, previousSegmentIntegratedValue, integratedColor);
			segments.add(newSegment);
			SegmentInfo previous = null;
			for (SegmentInfo segment : segments) {
				if (previous != null) {
					previous.setEndTimestamp(segment.getStartTimestamp());
				}
				segment.setEndTimestamp(INVALID_TIMESTAMP);
				previous = segment;
			}
		}
	}
	
	/**
	 * One segment boundary with its name, the formatted integrated value of the previous segment,
	 * and label images rendered lazily and then cached.
	 */
	private class SegmentInfo implements Comparable<SegmentInfo> {
		private final long startTimestamp;
		private final String segmentName;
		private final String previousIntegratedValue;
		private final Color integratedColor;
		private BufferedImage segmentNameImage;
		private BufferedImage integratedValueImage;
		private long endTimestamp;
		
		public SegmentInfo(long timestamp, String segmentName, float previousIntegratedValue, Color integratedColor) {
			this.startTimestamp = timestamp;
			this.segmentName = segmentName;
			// Formatted once here, so the label text never changes afterwards.
			this.previousIntegratedValue = integratedValueFormat.format(previousIntegratedValue);
			this.integratedColor = integratedColor;
		}
		
		public String getSegmentName() {
    		return segmentName;
    	}
		
		public long getStartTimestamp() {
    		return startTimestamp;
    	}

		public void setEndTimestamp(long end) {
			this.endTimestamp = end;
		}
		
		public long getEndTimestamp() {
    		return endTimestamp;
    	}

		public String getPreviousIntegratedValue() {
    		return previousIntegratedValue;
    	}
		
		public BufferedImage getSegmentNameImage() {
			// Built on first use with the widget's background and transparency at that moment;
			// reset clears the segments, which discards these images.
			if (segmentNameImage == null) {
				Rectangle labelBounds = GraphicsHelper.getTextBounds(LABEL_FONT, getSegmentName());
				segmentNameImage = GraphicsHelper.createTextImage(labelBounds.width + 2, labelBounds.height + 2, 
						LABEL_FONT, false, getSegmentName(), GraphicsHelper.CENTERED, LoudnessGraphWidget.this.getBackground(), LoudnessColor.SEGMENT, 
						LoudnessGraphWidget.this.getTransparency(), null);
			}
			return segmentNameImage;
		}
		
		public BufferedImage getPreviousIntegratedValueImage() {
			if (integratedValueImage == null) {
				Rectangle labelBounds = GraphicsHelper.getTextBounds(LABEL_FONT, getPreviousIntegratedValue());
				integratedValueImage = GraphicsHelper.createTextImage(labelBounds.width + 2, labelBounds.height + 2, 
						LABEL_FONT, false, getPreviousIntegratedValue(), GraphicsHelper.CENTERED, LoudnessGraphWidget.this.getBackground(), integratedColor, 
						LoudnessGraphWidget.this.getTransparency(), null);
			}
			return integratedValueImage;
		}

		/**
		 * Orders segments by start timestamp.
		 */
		public int compareTo(SegmentInfo o) {
			return (int) (this.getStartTimestamp() - o.getStartTimestamp());
		}
		
	}
	
	/**
	 * LinkedBlockingQueue.drainTo inserts through add, which calls offer, so every command
	 * Repeater moves in here requests a repaint.
	 */
	private class RenderQueue extends LinkedBlockingQueue<LoudnessGraphWidget.RenderCommand> {

		private static final long serialVersionUID = 1L;
		
		public RenderQueue() {
			super();
		}
		
	    @Override
	    public boolean offer(RenderCommand e) {
	    	boolean success = super.offer(e);
	    	if (success) {
	    		repaint();
	    	}
	    	return success;
	    }
	    
	    @Override
	    public boolean offer(RenderCommand e, long timeout, TimeUnit unit) throws InterruptedException {
	    	boolean success = super.offer(e, timeout, unit);
	    	if (success) {
	    		repaint();
	    	}
	    	return success;
	    }
	    
	    @Override
	    public void put(RenderCommand e) throws InterruptedException {
	    	super.put(e);
	    	repaint();
	    }
	}
	
	/**
	 * Merged values of one or more samples for one pixel step; a negative value marks that trace
	 * as invalid.
	 */
	private final static class RenderSample {
		private long timestamp;
		private float shortTermValue;
		private float integratedValue;
		private float targetValue;
		private int pixelCount;
		
		public RenderSample() {
			timestamp = 0;
			pixelCount = 0;
			shortTermValue = -1;
			integratedValue = -1;
			targetValue = -1;
		}
		
		/**
		 * pixelCount stays 0 here, so Repeater emits only a draw command for this sample.
		 */
		public RenderSample(LoudnessDataSample dataSample) {
			this.timestamp = dataSample.getTimestamp();
			this.shortTermValue = dataSample.getShortTermValue();
			this.integratedValue = dataSample.getIntegratedValue();
			this.targetValue = dataSample.getTargetValue();
		}
		
		public void add(LoudnessDataSample dataSample) {
			// Keeps the value farthest from its target. Example: stored 20 with target 23
			// (distance 3), new 18 with target 23 (distance 5), so 18 is kept.
			if (dataSample.isShortTermValid() && (!isShortTermValid() || (Math.abs(dataSample.getShortTermValue() - dataSample.getTargetValue()) > Math.abs(shortTermValue - targetValue)))) {
				this.shortTermValue = dataSample.getShortTermValue();
			}
			if (dataSample.isIntegratedValid() && (!isIntegratedValid() || (Math.abs(dataSample.getIntegratedValue() - dataSample.getTargetValue()) > Math.abs(integratedValue - targetValue)))) {
				this.integratedValue = dataSample.getIntegratedValue();
			}
			if (dataSample.isTargetValid()) {
				this.targetValue = dataSample.getTargetValue();
			}

			// The timestamp is always taken from the latest merged sample.
			this.timestamp = dataSample.getTimestamp();
		}

		public long getTimestamp() {
			return timestamp;
		}

		public float getShortTermValue() {
			return shortTermValue;
		}
		
		public boolean isShortTermValid() {
			return shortTermValue >= 0;
		}

		public float getIntegratedValue() {
			return integratedValue;
		}
		
		public boolean isIntegratedValid() {
			return integratedValue >= 0;
		}

		public float getTargetValue() {
			return targetValue;
		}

		public boolean isTargetValid() {
			return targetValue >= 0;
		}
		
		public void setPixelCount(int pixelCount) {
			this.pixelCount = pixelCount;
		}
		
		public int getPixelCount() {
			return pixelCount;
		}
	}
	
	/**
	 * A command without a sample only scrolls; every command moves exactly one pixel.
	 */
	private static class RenderCommand {
		private final RenderSample drawSample;
		
		public RenderCommand() {
			this(null);
		}
		public RenderCommand(RenderSample drawSample) {
			this.drawSample = drawSample;
		}

		public int getMoveCount() {
			return 1;
		}
		
		public RenderSample getDrawSample() {
			return drawSample;
		}
	}

	/**
	 * Implements the filtering strategy of the Loudness data.
	 * Samples that fall within the current pixel are collapsed into a single sample, keeping the values
	 * farthest from the target. When a sample reaches a following pixel, the collapsed sample is sent
	 * for rendering over the number of pixels elapsed.
	 */
	private static class LoudnessDataFilter {
		/**
		 * Receives collapsed samples and paces them into the render queue.
		 */
		private final Repeater outQueue;
		
		private float pixelDuration;

		/**
		 * Timestamp of the first sample since clear; column boundaries are measured from it.
		 */
		private long initialRenderTimestamp = INVALID_TIMESTAMP;
		/**
		 * Columns already sent since the first sample.
		 */
		private int pixelCount = 0;
		private RenderSample collapsedDataSample = null;
		/**
		 * Serialises offer against clear, which may run on different threads.
		 */
		private final Lock lock = new ReentrantLock();
		
		public LoudnessDataFilter(Queue<RenderCommand> renderQueue) {
			outQueue = new Repeater(renderQueue);
			clear();
		}

		public void setPixelDuration(float pixelDuration) {
			this.pixelDuration = pixelDuration;
			outQueue.setPixelDuration(pixelDuration);
		}
		
		public float getPixelDuration() {
			return pixelDuration;
		} 
		
		public void clear() {
			lock.lock();
			try {
				initialRenderTimestamp = INVALID_TIMESTAMP;
				collapsedDataSample = new RenderSample();
				pixelCount = 0;
				outQueue.clear();
			}
			finally {
				lock.unlock();
			}
		}
		
		public void offer(LoudnessDataSample sample) {
			// Without a pixel duration (no width or time scale yet) a sample has no column; setting
			// one resets the graph anyway.
			if (pixelDuration == 0) {
				return;
			}
			lock.lock();
			try {
				// The first sample is sent at once with pixel count 0 and fixes the column origin.
				if (initialRenderTimestamp == INVALID_TIMESTAMP) {
					initialRenderTimestamp = sample.getTimestamp();
					outQueue.offer(new RenderSample(sample));
				}
				else if (sample.getTimestamp() >= (initialRenderTimestamp + (pixelCount + 1) * pixelDuration)) {
					int pixels = (int) ((sample.getTimestamp() - (initialRenderTimestamp + pixelCount * pixelDuration)) / pixelDuration);
					// The crossing sample is merged before sending, so its values are not lost.
					collapsedDataSample.add(sample);
					collapsedDataSample.setPixelCount(pixels);
					outQueue.offer(collapsedDataSample);
					pixelCount += pixels;
					collapsedDataSample = new RenderSample();
				}
				else {
					collapsedDataSample.add(sample);
				}
			}
			finally {
				lock.unlock();
			}
		}
	}
	
	/**
	 * Turns collapsed samples into per-pixel commands and releases them into the render queue on a
	 * fixed-rate timer.
	 */
	private static class Repeater implements Runnable {
		private static final int NANOS_IN_MILLIS = 1000000;
		
		private final Queue<RenderCommand> renderQueue;
		/** One thread per repeater: each new pixel duration reschedules the task on it. */
		private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
		private ScheduledFuture<?> scheduledTask;
		private final LinkedBlockingQueue<RenderCommand> internalQueue;
		
		public Repeater(Queue<RenderCommand> renderQueue) {
			this.renderQueue = renderQueue;
			internalQueue = new LinkedBlockingQueue<RenderCommand>();
		}
		
		/**
		 * Clears both queues so commands from before a reset are not drawn.
		 */
		public void clear() {
			internalQueue.clear();
			renderQueue.clear();
		}
		
		public void setPixelDuration(float pixelDuration) {
			if (scheduledTask != null) {
				scheduledTask.cancel(false);
			}
			// The pixel duration is treated as milliseconds. scheduleAtFixedRate requires a
			// positive period and throws otherwise.
			long nanoDuration = (long) (pixelDuration * NANOS_IN_MILLIS);
			scheduledTask = scheduler.scheduleAtFixedRate(this, 0, nanoDuration, TimeUnit.NANOSECONDS);
		}
		
		/**
		 * A sample spanning n pixels becomes one draw command followed by n - 1 move commands; a
		 * span of 0 or 1 gives the draw command alone.
		 */
		public void offer(RenderSample sample) {
			RenderCommand drawCommand = new RenderCommand(sample);
			internalQueue.offer(drawCommand);
			for (int i = 0; i < (sample.getPixelCount() - 1); i++) {
				RenderCommand moveCommand = new RenderCommand();
				internalQueue.offer(moveCommand);
			}
		}
		
		/**
		 * Releases everything up to and including the last queued draw command; with no draw
		 * command it releases one move. Example: [draw, move, move] releases the draw on this tick
		 * and one move on each later tick, but [move, move, draw] releases all three at once.
		 */
		public void run() {
			int elementCount = 0;
			int drawCommandCount = 1;
			for (RenderCommand command : internalQueue) {
				elementCount++;
				if (command.getDrawSample() != null) {
					drawCommandCount = elementCount;
				}
			}
			internalQueue.drainTo(renderQueue, drawCommandCount);
		}
	}
}
