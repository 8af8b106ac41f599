/*
 * Replacement for the maker's commons library sample statistics (the library is not available
 * here): the mean of the last samples, safe to use from several threads.
 */
package com.briberia.commons.stats;

public class SamplesTracker {

	private final double[] samples;

	private int count = 0;

	private int next = 0;

	private double sum = 0;

	public SamplesTracker(int size) {
		samples = new double[size];
	}

	public synchronized void addSample(double value) {
		if (count == samples.length) {
			sum -= samples[next];
		} else {
			count++;
		}
		samples[next] = value;
		sum += value;
		next = (next + 1) % samples.length;
	}

	/** The mean of the samples kept, 0 when there are none. */
	public synchronized double average() {
		return count == 0 ? 0 : sum / count;
	}

	public synchronized void clear() {
		count = 0;
		next = 0;
		sum = 0;
	}
}
