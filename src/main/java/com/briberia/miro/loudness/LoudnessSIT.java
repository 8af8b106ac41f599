/*
 * Shows three equal readouts in a row on a Swing panel: short-term at the left edge, integrated
 * centered and target at the right edge. Each readout is a large letter and number above a caption
 * holding the unit. setLoudnessValue formats the numbers and skips any that equal the invalid
 * marker, setLoudnessUnit writes one unit under all three, and reset puts "--" back in every
 * number. Each readout has its own foreground color. Background and transparency are shared by the
 * panel and all nine widgets, which setBounds places by hand because the panel has no layout
 * manager.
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

public class LoudnessSIT extends JPanel {

  private static final long serialVersionUID = 1L;
  private static final Font LABEL_FONT = new Font("dialog", Font.BOLD, 28);
  private static final Font UNIT_FONT = new Font("dialog", Font.BOLD, 18);
  /**
   * Label cells are sized from "T" alone, so "S" and "I" get the same width. Numbers are sized
   * from "-70.0" and units from "LUFS".
   */
  private static final Rectangle labelTextBounds = GraphicsHelper.getTextBounds(LABEL_FONT, "T");
  private static final Rectangle valueTextBounds = GraphicsHelper.getTextBounds(LABEL_FONT, "-70.0");
  private static final Rectangle unitTextBounds = GraphicsHelper.getTextBounds(UNIT_FONT, "LUFS");
  private static final int H_GAP = 10;
  private static final int V_GAP = 5;
  /**
   * Height of the two rows plus a gap above, between and below them.
   */
  public static final int MINIMUM_HEIGHT = V_GAP + labelTextBounds.height + V_GAP + unitTextBounds.height + V_GAP;
  /**
   * Shown where no number has arrived yet, after construction or reset.
   */
  private static final String NO_DATA_TEXT = "--";
  private final TextWidget shortTermLabel;
  private final TextWidget shortTermValue;
  private final TextWidget shortTermUnit;
  private final TextWidget integratedLabel;
  private final TextWidget integratedValue;
  private final TextWidget integratedUnit;
  private final TextWidget targetLabel;
  private final TextWidget targetValue;
  private final TextWidget targetUnit;
  private final DecimalFormat valueFormatter = new DecimalFormat();
  /**
   * The target number shows no decimals, so -23.0 becomes "-23". Both formatters follow the
   * default locale.
   */
  private final DecimalFormat targetValueFormatter = new DecimalFormat();
  private int transparency;
  /**
   * False while the JPanel constructor can call the overridden setBackground before the widgets
   * exist; the setters skip the widgets until then.
   */
  private boolean componentsInit = false;

  public LoudnessSIT() {
    super(null);
    setOpaque(true);

    shortTermLabel = new TextWidget();
    shortTermValue = new TextWidget();
    shortTermUnit = new TextWidget();
    integratedLabel = new TextWidget();
    integratedValue = new TextWidget();
    integratedUnit = new TextWidget();
    targetLabel = new TextWidget();
    targetValue = new TextWidget();
    targetUnit = new TextWidget();

    componentsInit = true;

    initWidget(shortTermLabel, LABEL_FONT, TextHandling.CLIP_TEXT, SwingConstants.CENTER);
    initWidget(shortTermValue, LABEL_FONT, TextHandling.CLIP_TEXT, SwingConstants.LEADING);
    initWidget(shortTermUnit, UNIT_FONT, TextHandling.CLIP_TEXT, SwingConstants.CENTER);
    initWidget(integratedLabel, LABEL_FONT, TextHandling.CLIP_TEXT, SwingConstants.CENTER);
    initWidget(integratedValue, LABEL_FONT, TextHandling.CLIP_TEXT, SwingConstants.LEADING);
    initWidget(integratedUnit, UNIT_FONT, TextHandling.CLIP_TEXT, SwingConstants.CENTER);
    initWidget(targetLabel, LABEL_FONT, TextHandling.CLIP_TEXT, SwingConstants.CENTER);
    initWidget(targetValue, LABEL_FONT, TextHandling.CLIP_TEXT, SwingConstants.LEADING);
    initWidget(targetUnit, UNIT_FONT, TextHandling.CLIP_TEXT, SwingConstants.CENTER);

    shortTermLabel.setText("S"); 
    integratedLabel.setText("I");
    targetLabel.setText("T");

    // Fills every number with "--". reset does not use the formatters that are configured below
    // it.
    reset();
    
    setShortTermColor( LoudnessColor.SHORT_TERM );
    setIntegratedColor( LoudnessColor.INTEGRATED );
    setTargetColor( LoudnessColor.TARGET );

    valueFormatter.setMaximumFractionDigits(1);
    valueFormatter.setMinimumFractionDigits(1);
    // For example, -23.456 shows as "-23.5". At most three integer digits, so -123.4 shows whole.
    valueFormatter.setMaximumIntegerDigits(3); 
    
    targetValueFormatter.setMaximumFractionDigits(0);
    targetValueFormatter.setMaximumIntegerDigits(2); 
    
    add(shortTermLabel);
    add(shortTermValue);
    add(shortTermUnit);
    add(integratedLabel);
    add(integratedValue);
    add(integratedUnit);
    add(targetLabel);
    add(targetValue);
    add(targetUnit);
  }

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

    if (width != 0) {
      // Each section is as wide as its label plus its number, and the unit caption spans the whole
      // section under both.
      int sectionWidth = labelTextBounds.width + H_GAP + valueTextBounds.width;
      int sectionHeight = labelTextBounds.height + V_GAP + unitTextBounds.height;
      // Rows are centered vertically but start at least V_GAP from the top. Height 70 with a
      // 50-pixel section gives 10, and height 30 gives 5.
      int vInitialGap = Math.max(V_GAP, (height - sectionHeight) / 2);
      int hInitialGap = H_GAP;

      shortTermLabel.setBounds(hInitialGap, vInitialGap, labelTextBounds.width, labelTextBounds.height);
      shortTermValue.setBounds(hInitialGap + labelTextBounds.width + H_GAP, vInitialGap, valueTextBounds.width, valueTextBounds.height);
      shortTermUnit.setBounds(hInitialGap, vInitialGap + valueTextBounds.height + V_GAP, sectionWidth, unitTextBounds.height);

      // Centers the integrated section, so width 500 and a 120-pixel section start it at 190.
      hInitialGap = (width - sectionWidth) / 2;

      integratedLabel.setBounds(hInitialGap, vInitialGap, labelTextBounds.width, labelTextBounds.height);
      integratedValue.setBounds(hInitialGap + labelTextBounds.width + H_GAP, vInitialGap, valueTextBounds.width, valueTextBounds.height);
      integratedUnit.setBounds(hInitialGap, vInitialGap + valueTextBounds.height + V_GAP, sectionWidth, unitTextBounds.height);

      // The target section ends H_GAP from the right edge, so width 500 and a 120-pixel section
      // start it at 370.
      hInitialGap = width - H_GAP - sectionWidth;
      targetLabel.setBounds(hInitialGap, vInitialGap, labelTextBounds.width, labelTextBounds.height);
      targetValue.setBounds(hInitialGap + labelTextBounds.width + H_GAP, vInitialGap, valueTextBounds.width, valueTextBounds.height);
      targetUnit.setBounds(hInitialGap, vInitialGap + valueTextBounds.height + V_GAP, sectionWidth, unitTextBounds.height);
    }
  }

  /**
   * Only the numbers go back to "--"; units and colors stay.
   */
  public void reset() {
    if (componentsInit) {
      shortTermValue.setText(NO_DATA_TEXT);
      integratedValue.setText(NO_DATA_TEXT);
      targetValue.setText(NO_DATA_TEXT);
    }
  }

  /**
   * The level is stored before setBackground runs, because the override reads it.
   */
  public void setTransparency(int transparency) {
    this.transparency = transparency;
    shortTermLabel.setBackgroundTransparency(transparency);
    shortTermValue.setBackgroundTransparency(transparency);
    shortTermUnit.setBackgroundTransparency(transparency);
    integratedLabel.setBackgroundTransparency(transparency);
    integratedValue.setBackgroundTransparency(transparency);
    integratedUnit.setBackgroundTransparency(transparency);
    targetLabel.setBackgroundTransparency(transparency);
    targetValue.setBackgroundTransparency(transparency);
    targetUnit.setBackgroundTransparency(transparency);

    setBackground(getBackground());
  }

  @Override
  public void setBackground(Color bg) {
    Color background = TransparencyHelper.computeTransparency(bg, transparency);
    super.setBackground(background);

    if (componentsInit) {
      shortTermLabel.setBackground(background);
      shortTermValue.setBackground(background);
      shortTermUnit.setBackground(background);
      integratedLabel.setBackground(background);
      integratedValue.setBackground(background);
      integratedUnit.setBackground(background);
      targetLabel.setBackground(background);
      targetValue.setBackground(background);
      targetUnit.setBackground(background);
    }
  }

  /**
   * Colors the label, number and unit of this one readout together.
   */
  public void setShortTermColor(Color shortTerm) {
    if (componentsInit) {
      shortTermLabel.setForeground(shortTerm);
      shortTermValue.setForeground(shortTerm);
      shortTermUnit.setForeground(shortTerm);
    }
  }

  public void setIntegratedColor(Color integrated) {
    if (componentsInit) {
      integratedLabel.setForeground(integrated);
      integratedValue.setForeground(integrated);
      integratedUnit.setForeground(integrated);
    }
  }

  public void setTargetColor(Color target) {
    if (componentsInit) {
      targetLabel.setForeground(target);
      targetValue.setForeground(target);
      targetUnit.setForeground(target);
    }
  }

  /**
   * A value equal to the invalid marker leaves its widget unchanged, so it keeps the last valid
   * number, or "--" after reset. Short-term and integrated show one decimal, so -23.46 gives
   * "-23.5"; the target shows none, so -23.0 gives "-23".
   */
  public void setLoudnessValue(float shortTerm, float integrated, float target) { 
    if (componentsInit) {
      // 255 marks a value that is not available
      if (shortTerm != LoudnessDataSample.INVALID_LUFS) {
        shortTermValue.setText(valueFormatter.format(shortTerm));
      }
      if (integrated != LoudnessDataSample.INVALID_LUFS) {
        integratedValue.setText(valueFormatter.format(integrated));
      }
      if (target != LoudnessDataSample.INVALID_LUFS) {
        targetValue.setText(targetValueFormatter.format(target));
      }
    }
  }

  /**
   * One unit string goes under all three readouts.
   */
  public void setLoudnessUnit(String unit) {
    if (componentsInit) {
      shortTermUnit.setText(unit);
      integratedUnit.setText(unit);
      targetUnit.setText(unit);
    }
  }
}
