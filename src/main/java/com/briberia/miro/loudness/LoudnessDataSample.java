package com.briberia.miro.loudness;

/**
 * Store one sample.
 * The sample consists of a timestamp and
 * 3 different data stored as % in the loudness range.
 */
public class LoudnessDataSample {
	
	/**
	 * Any negative percentage counts as invalid in the is...Valid checks, not only this exact
	 * value.
	 */
	public static final float INVALID_PERCENTAGE = -1; // invalid data in percentage
	/**
	 * Exact LUFS marker value for missing data; it is never passed through the scale.
	 */
	public static final float INVALID_LUFS = 255; // invalid data in LUFS
	
	// immutable class meaning all instance vars are final, object refs are also final but their internal states may
	// change (not in this class)
	
	private final long timestamp;
	private final float integratedValue;
	private final float shortTermValue;
	private final float targetValue;
	
	/** convert LUFS values to percentage values in the given scale */
	public LoudnessDataSample(LoudnessScale scale, long timestamp, float shorTermValue, float integratedValue, float targetValue) {
		// Argument order is short term, integrated, target, unlike the field declaration order.
		this (timestamp, 
				getPercentValue(scale, shorTermValue), 
				getPercentValue(scale, integratedValue), 
				getPercentValue(scale, targetValue));
	}
	
	
	/** pass percentage value as they will be paint */
	public LoudnessDataSample(long timestamp, float shorTermValue, float integratedValue, float targetValue) {
		this.timestamp = timestamp;
		this.shortTermValue = shorTermValue;
		this.integratedValue = integratedValue;
		this.targetValue = targetValue;
	}
	
	/**
	 * Exact float equality works because the marker is compared as the same literal value it was
	 * sent with.
	 */
	private static float getPercentValue(LoudnessScale scale, float lufsValue) {
		if (lufsValue == INVALID_LUFS) {
			return INVALID_PERCENTAGE;
		} else {
			return scale.getPercent(lufsValue);
		}
	}
	
	/** return the timestamp of the sample */
	public long getTimestamp() {
		return timestamp;
	}
	
	/** return the short term loudness in % */
	public float getShortTermValue() {
		return shortTermValue;
	}
	
	/** return if the short term is valid or not */
	public boolean isShortTermValid() {
		// A value of 0 is valid, so the bottom of the scale still draws.
		return (shortTermValue >= 0);
	}
	
	/** return the integrated loudness in % */
	public float getIntegratedValue() {
		return integratedValue;
	}
	
	/** return if the integrated is valid or not */
	public boolean isIntegratedValid() {
		return (integratedValue >= 0);
	}
	
	/** return the target loudness in % */
	public float getTargetValue() {
		return targetValue;
	}
	
	/** return if the target is valid or not */
	public boolean isTargetValid() {
		return (targetValue >= 0);
	}
	
}
