/*
 * Shows three loudness readouts side by side in a Swing panel: true peak at the left edge,
 * loudness range centered, and momentary maximum at the right edge. Each readout is a large label
 * and number above a smaller caption. Callers push numbers through setLoudnessValue and captions
 * through setLoudnessUnit, and reset clears the numbers. The loudness range texts are kept in
 * fields, so showLRA can blank those widgets and later restore the latest values. Background color
 * and transparency set on the panel are passed on to all twelve text widgets, and setBounds places
 * the widgets by hand because the panel has no layout manager.
 */
package com.briberia.miro.loudness;

import com.briberia.commons.ui.TransparencyHelper;
import com.briberia.miro.text.TextHandling;
import com.briberia.miro.text.TextWidget;
import com.briberia.miro.util.GraphicsHelper;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.text.DecimalFormat;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class LoudnessLRA extends JPanel {

  private static final long serialVersionUID = 1L;
  private static final Font LABEL_FONT = new Font("dialog", Font.BOLD, 26);
  private static final Font UNIT_FONT = new Font("dialog", Font.BOLD, 16);
  /**
   * Text sizes are measured once, at class load, from sample strings. setBounds sizes every widget
   * from them, so each field fits its sample text, such as "-70.0" for a number or "(-38.5 to
   * -33.7)" for the range line.
   */
  private static final Rectangle tpTextBounds = GraphicsHelper.getTextBounds(LABEL_FONT, "TP");
  private static final Rectangle lraTextBounds = GraphicsHelper.getTextBounds(LABEL_FONT, "LRA");
  private static final Rectangle momentaryTextBounds = GraphicsHelper.getTextBounds(LABEL_FONT, "M");
  private static final Rectangle valueTextBounds = GraphicsHelper.getTextBounds(LABEL_FONT, "-70.0");
  private static final Rectangle unitTextBounds = GraphicsHelper.getTextBounds(UNIT_FONT, "LUFS");
  private static final Rectangle lraUnitTextBounds = GraphicsHelper.getTextBounds(UNIT_FONT, "LU");
  private static final Rectangle maxTextBounds = GraphicsHelper.getTextBounds(UNIT_FONT, "MAX");
  private static final Rectangle rangeTextBounds = GraphicsHelper.getTextBounds(UNIT_FONT, "(-38.5 to -33.7)");
  private static final int H_GAP = 10;
  private static final int V_GAP = 5;
  /**
   * Height of the two text rows plus a gap above, between and below them.
   */
  public static final int MINIMUM_HEIGHT = V_GAP + tpTextBounds.height + V_GAP + unitTextBounds.height + V_GAP;

  private final TextWidget truePeakLabel;
  private final TextWidget truePeakValue;
  private final TextWidget truePeakUnit;
  private final TextWidget truePeakMaxLabel;
  private final TextWidget lraLabel;
  private final TextWidget lraValue;
  private final TextWidget lraUnit;
  private final TextWidget lraRangeLabel;
  private final TextWidget momentaryLabel;
  private final TextWidget momentaryValue;
  private final TextWidget momentaryUnit;
  private final TextWidget momentaryMaxLabel;
  private boolean showLRA;
  private static final String EMPTY_STRING = "";
  private final String lraLabelText = "LRA";
  /**
   * Latest loudness range texts, held apart from the widgets. showLRA(false) can then blank the
   * widgets while these fields keep the values to restore when the range is shown again.
   */
  private String lraValueText = EMPTY_STRING;
  private String lraUnitText = EMPTY_STRING;
  private String lraRangeText = EMPTY_STRING;
  private int transparency;
  /**
   * False while the JPanel constructor runs. In Swing that constructor can call the overridden
   * setBackground before the widget fields are assigned. The guarded setters check this flag and
   * do nothing until every widget exists.
   */
  private boolean componentsInit = false;

  /**
   * Uses the default locale, so the decimal separator can be a comma, as in "-23,5".
   */
  private final DecimalFormat valueFormatter = new DecimalFormat();
  
  public LoudnessLRA() {
    // With a null layout, the widgets keep only the positions that setBounds gives them.
    super(null);
    setOpaque(true);

    truePeakLabel = new TextWidget();
    truePeakValue = new TextWidget();
    truePeakUnit = new TextWidget();
    truePeakMaxLabel = new TextWidget();
    lraLabel = new TextWidget();
    lraValue = new TextWidget();
    lraUnit = new TextWidget();
    lraRangeLabel = new TextWidget();
    momentaryLabel = new TextWidget();
    momentaryValue = new TextWidget();
    momentaryUnit = new TextWidget();
    momentaryMaxLabel = new TextWidget();

    // Set before the calls below, so that reset, setForegroundColor and the other guarded setters
    // actually reach the widgets.
    componentsInit = true;

    // Labels and unit captions are centered, while numbers and the range line start at the leading
    // edge.
    initWidget(truePeakLabel, LABEL_FONT, TextHandling.CLIP_TEXT, SwingConstants.CENTER);
    initWidget(truePeakValue, LABEL_FONT, TextHandling.CLIP_TEXT, SwingConstants.LEADING);
    initWidget(truePeakUnit, UNIT_FONT, TextHandling.CLIP_TEXT, SwingConstants.CENTER);
    initWidget(truePeakMaxLabel, UNIT_FONT, TextHandling.CLIP_TEXT, SwingConstants.CENTER);
    initWidget(lraLabel, LABEL_FONT, TextHandling.CLIP_TEXT, SwingConstants.CENTER);
    initWidget(lraValue, LABEL_FONT, TextHandling.CLIP_TEXT, SwingConstants.LEADING);
    initWidget(lraUnit, UNIT_FONT, TextHandling.CLIP_TEXT, SwingConstants.CENTER);
    initWidget(lraRangeLabel, UNIT_FONT, TextHandling.CLIP_TEXT, SwingConstants.LEADING);
    initWidget(momentaryLabel, LABEL_FONT, TextHandling.CLIP_TEXT, SwingConstants.CENTER);
    initWidget(momentaryValue, LABEL_FONT, TextHandling.CLIP_TEXT, SwingConstants.LEADING);
    initWidget(momentaryUnit, UNIT_FONT, TextHandling.CLIP_TEXT, SwingConstants.CENTER);
    initWidget(momentaryMaxLabel, UNIT_FONT, TextHandling.CLIP_TEXT, SwingConstants.CENTER);

    truePeakLabel.setText("TP");
    truePeakMaxLabel.setText("MAX");
    truePeakUnit.setText("dBFS");
    momentaryLabel.setText("M");
    momentaryMaxLabel.setText("MAX");

    // Shows the loudness range part by default and pushes the stored texts into its widgets; the
    // value, unit and range texts are all still empty here.
    showLRA(true);
    
    setForegroundColor(LoudnessColor.LABEL);

    valueFormatter.setMaximumFractionDigits(1);
    valueFormatter.setMinimumFractionDigits(1);
    // Always one decimal, e.g. -23.456 shows as "-23.5". At most three integer digits, enough for
    // any level in dB, so -123.4 shows whole.
    valueFormatter.setMaximumIntegerDigits(3); 
    // Runs after the formatter setup and puts the "( to )" placeholder into the range line.
    reset();

    add(truePeakLabel);
    add(truePeakValue);
    add(truePeakUnit);
    add(truePeakMaxLabel);
    add(lraLabel);
    add(lraValue);
    add(lraUnit);
    add(lraRangeLabel);
    add(momentaryLabel);
    add(momentaryValue);
    add(momentaryUnit);
    add(momentaryMaxLabel);
  }

  /**
   * Gives one widget its font, text handling and alignment. It also gets the panel's current
   * background, which the overridden setBackground has already adjusted for transparency.
   */
  private void initWidget(TextWidget widget, Font textFont, TextHandling textHandling, int horizontalAlignment) {
    widget.setFont(textFont);
    widget.setForegroundTransparency(0);
    widget.setTextHandling(textHandling);
    widget.setHorizontalAlignment(horizontalAlignment);
    widget.setBackground(getBackground());
  }

  @Override
  public void setBounds(int x, int y, int width, int height) {
    super.setBounds(x, y, width, height);

    // A zero width skips layout and leaves the widgets where they were.
    if (width != 0) {
      // The label column is as wide as the wider of "TP" and "MAX", so both rows line up. The
      // number and the dBFS caption sit in a second column, H_GAP further right.
      int truePeakLabelWidth = Math.max(tpTextBounds.width, maxTextBounds.width);
      int sectionHeight = tpTextBounds.height + V_GAP + maxTextBounds.height;
      // Centers the two rows vertically, but never closer than V_GAP to the top. With height 80
      // and a 50-pixel section the gap is 15; with height 40 the raw value of -5 is raised to 5.
      int vInitialGap = Math.max(V_GAP, (height - sectionHeight) / 2);
      int hInitialGap = H_GAP;

      truePeakLabel.setBounds(hInitialGap, vInitialGap, truePeakLabelWidth, tpTextBounds.height);
      truePeakValue.setBounds(hInitialGap + truePeakLabelWidth + H_GAP, vInitialGap, valueTextBounds.width, valueTextBounds.height);
      truePeakMaxLabel.setBounds(hInitialGap, vInitialGap + tpTextBounds.height + V_GAP, truePeakLabelWidth, maxTextBounds.height);
      truePeakUnit.setBounds(hInitialGap + truePeakLabelWidth + H_GAP, vInitialGap + tpTextBounds.height + V_GAP, valueTextBounds.width, unitTextBounds.height);

      // The loudness range block is as wide as its wider row: either "LRA" plus a number, or the
      // range line plus its unit. The block is centered, so with width 600 and a 200-pixel block
      // it starts at x 200.
      int lraSectionWidth = Math.max(lraTextBounds.width + H_GAP + valueTextBounds.width, rangeTextBounds.width + H_GAP + lraUnitTextBounds.width);
      hInitialGap = (width - lraSectionWidth) / 2;

      lraLabel.setBounds(hInitialGap, vInitialGap, lraTextBounds.width, lraTextBounds.height);
      lraValue.setBounds(hInitialGap + lraTextBounds.width + H_GAP, vInitialGap, valueTextBounds.width, valueTextBounds.height);
      lraRangeLabel.setBounds(hInitialGap, vInitialGap + valueTextBounds.height + V_GAP, rangeTextBounds.width, rangeTextBounds.height);
      lraUnit.setBounds(hInitialGap + rangeTextBounds.width + H_GAP, vInitialGap + valueTextBounds.height + V_GAP, lraUnitTextBounds.width, rangeTextBounds.height);
      
      int momentaryLabelWidth = Math.max(momentaryTextBounds.width, maxTextBounds.width);
      int momentaryValueWidth = Math.max(valueTextBounds.width, unitTextBounds.width);
      int momentaryMaxSectionWidth = momentaryLabelWidth + H_GAP + momentaryValueWidth;
      // Right-aligns the momentary block so it ends H_GAP from the right edge. With width 600 and
      // a 150-pixel block it starts at 440 and ends at 590.
      hInitialGap = width - H_GAP - momentaryMaxSectionWidth;
      momentaryLabel.setBounds(hInitialGap, vInitialGap, momentaryLabelWidth, momentaryTextBounds.height);
      momentaryValue.setBounds(hInitialGap + momentaryLabelWidth + H_GAP, vInitialGap, valueTextBounds.width, valueTextBounds.height);
      momentaryMaxLabel.setBounds(hInitialGap, vInitialGap + valueTextBounds.height + V_GAP, momentaryLabelWidth, maxTextBounds.height);
      momentaryUnit.setBounds(hInitialGap + momentaryLabelWidth + H_GAP, vInitialGap + valueTextBounds.height + V_GAP, momentaryValueWidth, unitTextBounds.height);
    }
  }

  /**
   * Clears the true peak and momentary numbers and the stored range value and range line, then
   * updates the range widgets only if they are shown. The stored range unit is kept.
   */
  public void reset() {
    if (componentsInit) {
      truePeakValue.setText(EMPTY_STRING);
      lraValueText = EMPTY_STRING;
      // Placeholder range line with both bounds blank.
      lraRangeText = "( to )";
      showLRA(isLRAShown());
      momentaryValue.setText(EMPTY_STRING);
    }
  }

  /**
   * Stores the level first, because the overridden setBackground reads it. It then re-applies the
   * current background, so the panel and every widget pick up the new level.
   */
  public void setTransparency(int transparency) {
    this.transparency = transparency;
    truePeakLabel.setBackgroundTransparency(transparency);
    truePeakValue.setBackgroundTransparency(transparency);
    truePeakUnit.setBackgroundTransparency(transparency);
    truePeakMaxLabel.setBackgroundTransparency(transparency);
    lraLabel.setBackgroundTransparency(transparency);
    lraValue.setBackgroundTransparency(transparency);
    lraUnit.setBackgroundTransparency(transparency);
    lraRangeLabel.setBackgroundTransparency(transparency);
    momentaryLabel.setBackgroundTransparency(transparency);
    momentaryValue.setBackgroundTransparency(transparency);
    momentaryUnit.setBackgroundTransparency(transparency);
    momentaryMaxLabel.setBackgroundTransparency(transparency);

    setBackground(getBackground());
  }

  @Override
  public void setBackground(Color bg) {
    // Each widget gets the same adjusted color as the panel, so their backgrounds match.
    Color background = TransparencyHelper.computeTransparency(bg, transparency);
    super.setBackground(background);

    if (componentsInit) {
      truePeakLabel.setBackground(background);
      truePeakValue.setBackground(background);
      truePeakUnit.setBackground(background);
      truePeakMaxLabel.setBackground(background);
      lraLabel.setBackground(background);
      lraValue.setBackground(background);
      lraUnit.setBackground(background);
      lraRangeLabel.setBackground(background);
      momentaryLabel.setBackground(background);
      momentaryValue.setBackground(background);
      momentaryUnit.setBackground(background);
      momentaryMaxLabel.setBackground(background);
    }
  }

  /**
   * One color for all twelve widgets.
   */
  public void setForegroundColor(Color color) {
    if (componentsInit) {
      truePeakLabel.setForeground(color);
      truePeakValue.setForeground(color);
      truePeakUnit.setForeground(color);
      truePeakMaxLabel.setForeground(color);
      lraLabel.setForeground(color);
      lraValue.setForeground(color);
      lraUnit.setForeground(color);
      lraRangeLabel.setForeground(color);
      momentaryLabel.setForeground(color);
      momentaryValue.setForeground(color);
      momentaryUnit.setForeground(color);
      momentaryMaxLabel.setForeground(color);
    }
  }

  /**
   * Formats each number with one decimal, so lraMin -38.46 and lraMax -33.71 give the range line
   * "(-38.5 to -33.7)". The range texts are stored and reach their widgets only while the range
   * part is shown.
   */
  public void setLoudnessValue(float truePeakMax, float lra, float lraMin, float lraMax, float momentaryMax) {  
    if (componentsInit) {
      truePeakValue.setText(valueFormatter.format(truePeakMax));
      lraValueText  = valueFormatter.format(lra);
      lraRangeText  = "(" + valueFormatter.format(lraMin) + " to " + valueFormatter.format(lraMax) + ")" ;
      showLRA(isLRAShown());
      momentaryValue.setText(valueFormatter.format(momentaryMax));
    }
  }

  /**
   * The range unit is stored like the other range texts, so it survives hiding, while the
   * momentary unit goes straight to its widget. The true peak caption keeps its fixed "dBFS".
   */
  public void setLoudnessUnit(String lraRangeUnit, String momentaryMaxUnit) {
    if (componentsInit) {
      lraUnitText = lraRangeUnit;
      showLRA(isLRAShown());
      momentaryUnit.setText(momentaryMaxUnit);
    }
  }
  
  public boolean isLRAShown() {
    return showLRA;
  }

  /**
   * This method does not check componentsInit, so it must run only after the widgets exist, as in
   * the constructor. Hiding blanks the text of the four range widgets but leaves them in place, so
   * nothing else moves.
   */
  public void showLRA(boolean visible) {
    showLRA = visible;
    if (showLRA) {
      lraLabel.setText(lraLabelText);
      lraRangeLabel.setText(lraRangeText);
      lraUnit.setText(lraUnitText);
      lraValue.setText(lraValueText);
    } else {
      lraLabel.setText(EMPTY_STRING);
      lraRangeLabel.setText(EMPTY_STRING);
      lraUnit.setText(EMPTY_STRING);
      lraValue.setText(EMPTY_STRING);
    }
  }
}
