package com.briberia.miro.loudness;

import java.text.DecimalFormat;

/**
 * A helper class to provide main formatting information regarding a loudness
 * time scale.
 *  
 */
public enum LoudnessTimeScale
{
    /**
     * Limits are in seconds relative to now: upper 0 is the present and lower is how far back the
     * scale reaches. The name string is what toString returns.
     */
    _30_SECONDS("30seconds", 0, -30),

    _60_SECONDS("60seconds", 0, -60),

    _90_SECONDS("90seconds", 0, -90),

    _120_SECONDS("120seconds", 0, -120),

    _5_MINUTES("5minutes", 0, -300),
    
    _10_MINUTES("10minutes", 0, -600),
    
    _15_MINUTES("15minutes", 0, -900),
    
    _30_MINUTES("30minutes", 0, -1800),

    _60_MINUTES("60minutes", 0, -3600),

    _90_MINUTES("90minutes", 0, -5400),

    _120_MINUTES("120minutes", 0, -7200);

    /**
     * Number of milliseconds in one second.
     */
    private static final int MILLIS_PER_SECOND = 1000;

    /**
     * Number of seconds in one minute.
     */
    private static final int SECONDS_PER_MINUTE = 60;

    /**
     * Number of seconds in one hour.
     */
    private static final int SECONDS_PER_HOUR = 3600;

    /**
     * Number of labels to be used in scale.
     */
    private static final int LABEL_COUNT = 3;
    
	/**
	 * Upper time limit for the loudness mode.
	 */
	private final int upperTimeLimit;

	/**
	 * Lower time limit for the loudness mode.
	 */
	private final int lowerTimeLimit;

	/**
	 * Name of the mode, as a string.
	 */
	private final String name;

	/**
	 * Position of the labels.
	 */
    private final float[] labelsPosition;
	
    /**
     * Labels.
     */
    private final String[] labels;
    
    /**
     * Value formatter.
     */
    private final DecimalFormat valueFormatter;

	/**
	 * Constructor for LoudnessTimeScale.
	 * 
	 * @param upperLimit the upper time limit
	 * @param lowerLimit the lower time limit
	 * @param name the name of the mode
	 */
	private LoudnessTimeScale(String name, int upperLimit, int lowerLimit)
	{
	    valueFormatter = new DecimalFormat();
	    // Labels show at most one fractional digit, so -1.5 hours formats as "-1.5".
	    valueFormatter.setMaximumFractionDigits(1);
	    
	    // Equal limits would give a zero duration and identical labels.
	    if (upperLimit == lowerLimit)
	    {
	        throw new IllegalArgumentException("upperLimit and lowerLimit must not be equal.");
	    }
	    
		this.name = name;
		this.upperTimeLimit = upperLimit;
		this.lowerTimeLimit = lowerLimit;
		
        labelsPosition = new float[LABEL_COUNT];
        labels = new String[LABEL_COUNT];

        // With LABEL_COUNT 3, the labels sit at 0, 50 and 100 percent of the width.
        float percentIncrease = (100F / (labelsPosition.length - 1));
        float timeIncrease = (upperTimeLimit - lowerTimeLimit) / (float)(labelsPosition.length - 1);
        
        float initialPosition = 0F;
        int initialTime = lowerLimit;
        for (int i = 0; i < labelsPosition.length; i++)
        {
            labelsPosition[i] = initialPosition + i * percentIncrease;
            // For _60_MINUTES, timeIncrease is 1800, giving times -3600, -1800 and 0, which read
            // "-60min", "-30min" and "0". The (int) cast truncates toward zero.
            labels[i] = getLabel(initialTime + (int)(i * timeIncrease));
        }
	}
	
	/**
	 * Formats a second based label.
	 * @param time the value to format
	 * @return the formatted label
	 */
	private String getLabel(int time)
	{
        if (time == 0)
        {
            return "0";
        }
        // Up to 120 s the label is in seconds. Up to 2 h it is in minutes, and beyond that in
        // hours.
        if (Math.abs(time) <= 2 * SECONDS_PER_MINUTE) 
        {
            return time + "sec";
        }
        if (Math.abs(time) <= 2 * SECONDS_PER_HOUR) 
        {
            float minutes = time / (float)SECONDS_PER_MINUTE;
            return valueFormatter.format(minutes) + "min";
        }
        float hours = time / (float)SECONDS_PER_HOUR;
        return valueFormatter.format(hours) + "h";
	}
	
	/**
     * Returns the labelsPosition.
     * @return float[]
     */
    public float[] getLabelsPosition()
    {
        // This is the enum's own array, so changing it changes the shared constant.
        return labelsPosition;
    }

    /**
     * Returns the labels.
     * @return String[]
     */
    public String[] getLabels()
    {
        return labels;
    }

    /**
     * Returns the scale's duration in milliseconds.
     * 
     * @return the scale's duration in milliseconds
     */
    public int getScaleDuration()
    {
        // For _120_MINUTES this is 7,200,000 ms, which fits in an int.
        return (upperTimeLimit - lowerTimeLimit) * MILLIS_PER_SECOND;
    }

    /**
	 * @see java.lang.Object#toString()
	 */
    public String toString()
    {
		return name;
	}
}
