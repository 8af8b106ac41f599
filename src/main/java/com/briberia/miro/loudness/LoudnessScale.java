/*
 * Defines two display scales for loudness meters. Each has a name shown by toString, a LUFS range,
 * and tick and label positions converted once into percentages of that range.
 */
package com.briberia.miro.loudness;

public enum LoudnessScale {

  PLUS_NINE("+9", -10.0f, -45.0f, new float[]{-10.0f, -14.0f, -18.0f, -22.0f, -26.0f, -30.0f, -34.0f, -38.0f, -42.0f, -44.0f}, new float[]{-14.0f, -29.0f, -44.0f}, new String[]{"-14", "-29", "-44"}),
  PLUS_EIGHTEEN("+18", -4.0f, -65.0f, new float[]{-5.0f, -10.0f, -15.0f, -20.0f, -25.0f, -30.0f, -35.0f, -40.0f, -45.0f, -50.0f, -55.0f, -60.0f, -65.0f}, new float[]{-5.0f, -15.0f, -25.0f, -35.0f, -45.0f, -55.0f, -65.0f}, new String[]{"-5", "-15", "-25", "-35", "-45", "-55", "-65"});


  private final float maxLUFS;
  private final float minLUFS;
  private final String name;
  private final float[] ticksPosition;
  private final float[] labelsPosition;
  private final String[] labels;

  /**
   * maxLUFS and minLUFS are assigned before the loops because getPercent reads them. Equal bounds
   * are refused because they would divide by zero. Label i is drawn at labelsPosition i.
   */
  LoudnessScale(String name, float maxLUFS, float minLUFS, float[] ticks, float[] labelsPosition, String[] labels) {

    if (maxLUFS == minLUFS) {
      throw new IllegalArgumentException("maxLUFS and minLUFS must not be equal.");
    }

    if (labelsPosition.length != labels.length) {
      throw new IllegalArgumentException("labels and labelsPosition arrays must have the same length");
    }

    this.name = name;
    this.maxLUFS = maxLUFS;
    this.minLUFS = minLUFS;

    this.ticksPosition = new float[ticks.length];
    for (int i = 0; i < ticks.length; i++) {
      float tickInLUFS = ticks[i];
      ticksPosition[i] = getPercent(tickInLUFS);
    }

    this.labelsPosition = new float[labelsPosition.length];
    for (int i = 0; i < labelsPosition.length; i++) {
      float tickInLUFS = labelsPosition[i];
      this.labelsPosition[i] = getPercent(tickInLUFS);
    }

    this.labels = labels;
  }

  /**
   * Clamps the value into the range, then maps it linearly onto 0 to 100. On PLUS_NINE, -14 gives
   * 31 / 35 * 100, about 88.6, and -50 is clamped to 0.
   */
  public float getPercent(float lufsValue) {
    lufsValue = Math.min(lufsValue, maxLUFS);
    lufsValue = Math.max(lufsValue, minLUFS);

    return ((lufsValue - minLUFS) / (maxLUFS - minLUFS)) * 100.0f;
  }

  /**
   * Returns the stored array itself, so callers must not change it.
   */
  public float[] getTickPosition() {
    return ticksPosition;
  }

  public float[] getLabelsPosition() {
    return labelsPosition;
  }

  public String[] getLabels() {
    return labels;
  }

  @Override
  public String toString() {
    return name;
  }
}
