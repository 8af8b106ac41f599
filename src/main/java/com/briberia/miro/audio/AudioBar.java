package com.briberia.miro.audio;

import com.briberia.commons.ui.TransparencyHelper;
import com.briberia.miro.util.GraphicsHelper;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * The visual component of a single bar in a decremental visualizer. It
 * draws a bar of the color, and then black out the needed part of the bar
 * when decreasing. It may hold three different zones, a minimum, a maximum
 * and a in between two, each of them with different color.
 *
 */
public class AudioBar extends AbstractAudioSubComponent
{

  /**
   * If the peak has to be drawed, this will set the thick of the peak in
   * the number of pixel if the orientation is in a right angle
   */
  private static final int DOT_THICK = 2;
  
  
  // Indexes of the different sections of this audiobar
  private static final int NORMAL = 0;
  private static final int HEADROOM = 1;
  private static final int OVERLOAD = 2;
  private static final int NSECTIONS = 3;
  /**
   * This hold the different sections
   */
  private AudioSection[] sections = new AudioSection[NSECTIONS];


  /**
   * If the ticks are enabled, this will define the default color of the ticks
   */
  private Color tickColor = Color.BLACK;

  /**
   * Represent the orientation of this bar. It defines the origin point (used
   * in most of drawing methods) and the direction for the increasing values.
   * 0 is left, 90 is bottom, 180 is right, 270 is top. Only these four
   * angles are supported.
   */
  private float orientationAngle = 90;

  /**
   * Represent the current peak level of this bar. It must be a value between
   * 0 and 100
   */
  private transient float peak = 0;

  /**
   * Represent the current Vu level of this bar. It must be a value between
   * 0 and 100
   */
  private transient float vu = 0;

  /**
   * Tells if the vu level has to be displayed
   */
  private boolean showVu = false;

  /**
   * Tells if the peak level has to be displayed
   */
  private boolean showPeak = true;

  /**
   * This is one of the temp variable used to optimize the repainting. If the
   * audio data really doesn't changed, this data can be reused.
   */
  private transient float previousBarLevel = -1;

  /**
   * This is one of the temp variable used to optimize the repainting. If the
   * audio data really doesn't changed, this data can be reused.
   */
  private transient float previousDotLevel = -1;

  /**
   * If true, ticks will be displayed at all the positions which are defined in
   * {@link #ticksPosition}.
   */
  private boolean ticksEnabled = false;

  /**
   * Define all the positions where luminous ticks can be inserted. The values
   * in this array have to be between 0 and 100.
   */
  private float[] ticksPosition;


  /**
   * Default constructor
   */
  public AudioBar()
  {
    super();
    initGUI();
  }

  /**
   * Initialize the gui
   */
  private void initGUI()
  {
    // Must run first: the colour and limit setters below write into these section objects.
    initSections();

    setLowerZoneColor(Color.green);
    setMiddleZoneColor(Color.yellow);
    setUpperZoneColor(Color.red);

    // Setting a limit also builds every sectionBound through updateInternalBounds, so the paint
    // methods find a rectangle in each section right after construction. The default angle of 90
    // means this never throws here.
    setLowerZoneLimit(33.3f);
    setMiddleZoneLimit(66.6f);

    // An empty array draws no ticks until positions are given.
    setTicksPosition(new float[0]);
  }

  private void initSections()
  {
    sections[NORMAL] = new AudioSection();
    sections[HEADROOM] = new AudioSection();
    sections[OVERLOAD] = new AudioSection();
  }

  /**
   * @return the color of the lower zone
   */
  public Color getLowerZoneColor() {
    // Returns the colour after computeTransparency, which is not necessarily the object passed to
    // the setter.
    return sections[NORMAL].onColor;
  }

  /**
   * Change the color of the lower zone, and compute a darker off color in
   * function of this value.
   * @param lowerZoneColor the color of the lower zone
   */
  public void setLowerZoneColor(Color lowerZoneColor) {
    // The off colour is derived from this on colour and the current transparency, so setting the
    // on colour always resets the off colour too.
    sections[NORMAL].onColor = TransparencyHelper.computeTransparency(lowerZoneColor,0);
    sections[NORMAL].offColor = TransparencyHelper.computeTransparency(GraphicsHelper.darkerColor(sections[NORMAL].onColor), getTransparency());
  }

  /**
   * @return the color of the middle zone
   */
  public Color getMiddleZoneColor() {
    return sections[HEADROOM].onColor;
  }

  /**
   * Change the color of the middle zone, and compute a darker off color in
   * function of this value.
   * @param middleZoneColor the color of the middle zone.
   */
  public void setMiddleZoneColor(Color middleZoneColor) {
    sections[HEADROOM].onColor = TransparencyHelper.computeTransparency(middleZoneColor,0);
    sections[HEADROOM].offColor = TransparencyHelper.computeTransparency(GraphicsHelper.darkerColor(sections[HEADROOM].onColor), getTransparency());
  }

  /**
   * @return the color of the upper zone
   */
  public Color getUpperZoneColor() {
    return sections[OVERLOAD].onColor;
  }

  /**
   * Change the color of the upper zone, and compute a darker off color in
   * function of this value.
   * @param upperZoneColor the color of the upper zone
   */
  public void setUpperZoneColor(Color upperZoneColor) {
    sections[OVERLOAD].onColor = TransparencyHelper.computeTransparency(upperZoneColor,0);
    sections[OVERLOAD].offColor = TransparencyHelper.computeTransparency(GraphicsHelper.darkerColor(sections[OVERLOAD].onColor), getTransparency());
  }

  /**
   * @return the lower zone limit
   */
  public float getLowerZoneLimit() {
    return sections[NORMAL].upperSectionLimit;
  }

  /**
   * Change the lower zone limit.
   * @param lowerZoneLimit the new limit. It must be a number between 0 and 100.
   * All the limits have to be increasing
   * @throws IllegalArgumentException if lowerZoneLimit is < 0 or > 100
   */
  public void setLowerZoneLimit(float lowerZoneLimit)
  {
    if(lowerZoneLimit < 0 || lowerZoneLimit > 100)
    {
      throw new IllegalArgumentException("The lower zone limit must be between 0 and 100 : "+ lowerZoneLimit);
    }
    // This boundary is stored twice, as NORMAL's upper limit and HEADROOM's lower limit, and both
    // copies must stay equal. Only the range is checked here; keeping the lower limit at or below
    // the middle one is up to the caller.
    sections[NORMAL].upperSectionLimit = lowerZoneLimit;
    sections[HEADROOM].lowerSectionLimit = lowerZoneLimit;
    updateInternalBounds();
  }

  /**
   * @return the middle zone limit. This value is the real limit
   * (not relative to the lower zone limit).
   */
  public float getMiddleZoneLimit() {
    return sections[HEADROOM].upperSectionLimit;
  }

  /**
   * Change the second limit.
   * @param middleZoneLimit the real limit (not relative to the lower one).
   * It must be a value between 0 and 100.
   * All the limits have to be increasing
   * @throws IllegalArgumentException if middleZoneLimit is < 0 or > 100
   */
  public void setMiddleZoneLimit(float middleZoneLimit)
  {
    if(middleZoneLimit < 0 || middleZoneLimit > 100)
    {
      throw new IllegalArgumentException("The lower zone limit must be between 0 and 100 : "+ middleZoneLimit);
    }
    // Shared boundary, stored as HEADROOM's upper limit and OVERLOAD's lower limit. The setters
    // never write NORMAL's lower limit (0) or OVERLOAD's upper limit (100).
    sections[HEADROOM].upperSectionLimit = middleZoneLimit;
    sections[OVERLOAD].lowerSectionLimit = middleZoneLimit;
    updateInternalBounds();
  }

  /**
   * @return the orientation angle.
   */
  public float getOrientationAngle() {
    return orientationAngle;
  }

  /**
   * Set the orientation of this component.
   * @param iOrientationAngle 0 is left, 90 is bottom, 180 is right, 270 is top.
   * @throws UnsupportedOperationException if the angle is not one of these four
   */
  public void setOrientationAngle(float iOrientationAngle) {
    // The angle is checked only inside updateInternalBounds, by exact comparison with 0, 90, 180
    // and 270. Any other value throws from there.
    this.orientationAngle = iOrientationAngle;
    updateInternalBounds();
  }

  /**
   * Change the transparency percentage of this bar
   */
  public void setTransparency(int iTransparency) {
    // super runs first so the colour setters below read the new value from getTransparency() when
    // they rebuild the off colours.
    super.setTransparency(iTransparency);

    // ensure that the off colors are recalculated, based on the current
    // transparency percentage
    setLowerZoneColor( getLowerZoneColor() );
    setMiddleZoneColor( getMiddleZoneColor() );
    setUpperZoneColor( getUpperZoneColor() );
  }

  /**
   * @return the peak. The return value will be between 0 and 100
   */
  public float getPeak() {
    return peak;
  }

  /**
   * Change the peak level of this bar.
   * @param peak the peak level. The value has to be between 0 and 100
   */
  public void setPeak(float peak) {
    // Not range-checked and no repaint here; the value shows on the next paint call.
    this.peak = peak;
  }

  /**
   * @return the vu level. The return value will be between 0 and 100
   */
  public float getVu() {
    return vu;
  }

  /**
   * Change the vu level of this bar.
   * @param vu the vu level. The value has to be between 0 and 100
   */
  public void setVu(float vu) {
    this.vu = vu;
  }

  /**
   * Return true if the peak is actualy displayed on this bar.
   * @return true if the peak is actualy displayed on this bar.
   */
  public boolean isShowPeak() {
    return showPeak;
  }

  /**
   * Enable or disable the displaying of the peak.
   * @param iShowPeak true to enable the peak, false to disable it.
   */
  public void setShowPeak(boolean iShowPeak) {
    this.showPeak = iShowPeak;
  }

  /**
   * Return true if the vu is actualy displayed on this bar.
   * @return true if the vu is actualy displayed on this bar.
   */
  public boolean isShowVu() {
    return showVu;
  }

  /**
   * Enable or disable the displaying of the vu.
   * @param iShowVu true if you want to enable the vu, false to disable it.
   */
  public void setShowVu(boolean iShowVu) {
    this.showVu = iShowVu;
  }

  /**
   * This will compute the bounds of the zone (the three zones).
   * This will compute the limit using orientation.
   */
  private void updateInternalBounds(){
    // Section rectangles include getX() and getY(), so they share the coordinate space the paint
    // methods draw in. At 0 degrees the sections are laid end to end from the left edge. Each
    // width is the rounded end of that section minus the width already used, so the widths add up
    // exactly, with no gap or overlap. Only upper limits are read here.
    if(this.orientationAngle == 0){
      int previousWidth = 0;
      for(int section = 0; section<sections.length; section++){
        Rectangle rect = getBounds();
        rect.x = getX() + previousWidth;
        // With width 100 and limits 33.3, 66.6 and 100, the ends round to 33, 67 and 100, giving
        // widths 33, 34 and 33.
        rect.width = (int)(getWidth()*(sections[section].upperSectionLimit/100.0) + 0.5) - previousWidth;
        previousWidth += rect.width;
        sections[section].sectionBound = rect;
      }
    }
    else if(this.orientationAngle == 90){
      for(int section = 0; section<sections.length; section++){
        Rectangle rect = getBounds();
        rect.y = getY() + (int)(getHeight()*(1.0 - sections[section].upperSectionLimit/100.0) + 0.5);
        // Both edges are rounded the same way from the section's own limits, so a section's bottom
        // row lands exactly on the next section's top. With height 100, NORMAL spans y 67 to 100,
        // HEADROOM 33 to 67 and OVERLOAD 0 to 33. The 90 and 180 layouts read lowerSectionLimit,
        // which is why each limit setter writes both neighbouring sections.
        rect.height = getY() + (int)(getHeight()*(1.0 - sections[section].lowerSectionLimit/100.0) + 0.5) - rect.y;
        sections[section].sectionBound = rect;
      }
    }
    else if(this.orientationAngle == 180){
      for(int section = 0; section<sections.length; section++){
        Rectangle rect = getBounds();
        rect.x = getX() + (int)(getWidth()*(1.0 - sections[section].upperSectionLimit/100.0) + 0.5);
        rect.width = getX() + (int)(getWidth()*(1.0 - sections[section].lowerSectionLimit/100.0) + 0.5) - rect.x;
        sections[section].sectionBound = rect;
      }
    }
    else if(this.orientationAngle == 270){
      // Same cumulative layout as 0 degrees, running down from the top edge.
      int previousHeight = 0;
      for(int section = 0; section<sections.length; section++){
        Rectangle rect = getBounds();
        rect.y = getY() + previousHeight;
        rect.height = (int)(getHeight()*(sections[section].upperSectionLimit/100.0) + 0.5) - previousHeight;
        previousHeight += rect.height;
        sections[section].sectionBound = rect;
      }
    }
    else{
      throw new UnsupportedOperationException("Orientation not suported for the moment :"+
          this.orientationAngle);
    }
  }

  /**
   * This method will paint the differences between the current data and the
   * previous ones. It may be faster than the paintComponent method.
   * After the component is repainted, the current data are stored
   * in {@link #previousBarLevel} and {@link #previousDotLevel} as new previous
   * data.
   * Each orientation has its own drawing code.
   * @param g the graphic on which this component will be drawn
   */
  public void paintIncrementally(Graphics g){

    // Levels are fractions from 0 to 1. With neither vu nor peak shown, both stay 0: the bar is
    // drawn all off and with no dot.
    float barLevel = 0;
    float dotLevel = 0;

    // compute the usefull level depending if we display Vu or not
    if(isShowVu()){
      barLevel = vu/100f;
      if(isShowPeak()){
        dotLevel = peak/100f;
      }
    }
    else if(isShowPeak()){
      // With the peak alone, the peak is drawn as the bar and there is no separate dot.
      barLevel = peak/100f;
      dotLevel = 0;
    }

    if(this.getOrientationAngle() == 0){

      // compute the pixel level for the bar and the dot
      int pixelBarLevel = (int)(barLevel*getWidth()+0.5) + getX();
      // Example: width 200, getX() 10, level 0.5 gives x 110. A previous level of -1 on the first
      // pass maps to a pixel left of the bar.
      int pixelDotLevel = (int)(dotLevel*getWidth()+0.5) + getX();
      int previousPixelDotLevel = (int)(previousDotLevel *getWidth()+0.5) + getX();
      int previousPixelBarLevel = (int)(previousBarLevel*getWidth()+0.5) + getX();

      // The steps run in a fixed order: erase the old dot, repaint the changed stretch of the bar,
      // draw the new dot, then redraw the ticks. The new dot comes after the bar fill so the fill
      // cannot cover it, and the ticks come last so they stay on top of both.
      boolean somethingChanged = false;

      // erase the old dot
      if(dotLevel != previousDotLevel && previousDotLevel != 0
          && previousPixelDotLevel > previousPixelBarLevel
          && previousPixelDotLevel > pixelBarLevel){

        // The old dot is only erased when it lies beyond both the old and the new bar end;
        // otherwise the bar step repaints those pixels anyway. On the first pass previousDotLevel
        // is -1, which gives the same pixel as previousBarLevel, so nothing is erased.
        Color underColor = null;
        Rectangle sectionRect = null;

        // find the color
        for (AudioSection element : sections) {
          // At this angle the dot occupies the DOT_THICK pixels just before its level pixel, so a
          // section is matched over (x, x+width] rather than [x, x+width).
          if(previousPixelDotLevel > element.sectionBound.x
              && previousPixelDotLevel <= element.sectionBound.x+element.sectionBound.width){
            underColor = element.offColor;
            sectionRect = element.sectionBound;
            break;
          }
        }

        if(underColor != null){
          g.setColor(underColor);
          // The erase starts at max(old dot - DOT_THICK, old bar end) and is at most the gap wide,
          // so it never paints into the old bar. Example: old dot at 50 and old bar at 49 fills
          // one column at x 49.
          g.fillRect(Math.max(previousPixelDotLevel-DOT_THICK,previousPixelBarLevel),
              sectionRect.y,
              Math.min(DOT_THICK, previousPixelDotLevel-previousPixelBarLevel),
              sectionRect.height);
          somethingChanged = true;
        }
      }



      // set the bar
      if(barLevel != previousBarLevel){

        // set the right color
        for(AudioSection element : sections){
          // Each section touched by the old or the new bar end gets the span between the two ends,
          // clipped to the section. It is filled with the on colour when the bar grows and the off
          // colour when it shrinks. Example: section x 33 to 67, old end 20, new end 50 fills x 33
          // to 50 in the on colour.
          Rectangle rect = element.sectionBound;
          // the old or the new level touches this section
          if((pixelBarLevel >= rect.x || previousPixelBarLevel >= rect.x)
              && (pixelBarLevel <= rect.x+rect.width || previousPixelBarLevel <= rect.x+rect.width)){

            // Compute the difference between the actual level and the previous one
            if(pixelBarLevel > previousPixelBarLevel){
              g.setColor(element.onColor);
              int minX = Math.max(previousPixelBarLevel, rect.x);
              int maxX = Math.min(pixelBarLevel, rect.x+rect.width);
              g.fillRect(minX, rect.y,
                  maxX-minX, rect.height);
            }
            else {
              g.setColor(element.offColor);
              int minX = Math.max(pixelBarLevel, rect.x);
              int maxX = Math.min(previousPixelBarLevel, rect.x+rect.width);
              g.fillRect(minX, rect.y,
                  maxX-minX, rect.height);
            }
            somethingChanged = true;
          }
        }

      }

      // add the new dot
      if(dotLevel != previousDotLevel && dotLevel != 0){
        Color dotColor = null;
        Rectangle sectionRect = null;
        for (AudioSection element : sections) {
          if(pixelDotLevel > element.sectionBound.x
              && pixelDotLevel <= element.sectionBound.x+element.sectionBound.width){
            dotColor = element.onColor;
            sectionRect = element.sectionBound;
            break;
          }
        }

        if(dotColor != null){
          g.setColor(dotColor);
          // The dot covers [pixelDotLevel - DOT_THICK, pixelDotLevel), clipped at the section
          // start.
          g.fillRect(Math.max(pixelDotLevel - DOT_THICK, sectionRect.x), sectionRect.y, Math.min(DOT_THICK, pixelDotLevel-sectionRect.x), sectionRect.height);
          somethingChanged = true;
        }
      }

      // add the ticks if needed
      if(isTicksEnabled() && somethingChanged && ticksPosition != null){
        // set the color of the ticks and display it
        for (float element : ticksPosition) {
          // no tick to draw at 0
          if(element != 0){

            // The tick sits on the last column before its position. With width 200, 50 gives
            // getX()+99 and 100 gives the last column. A position of 0 would give getX()-1,
            // outside the bar, which is why 0 is skipped.
            int tickX = (getX() - 1) + (int)(element*getWidth()/100f+0.5);
            // Only ticks inside pixels just repainted are redrawn: those between the old and new
            // bar ends, or under the old or new dot. The others are still intact.
            if((tickX >= previousPixelBarLevel || tickX >= pixelBarLevel ||
                (tickX >= previousPixelDotLevel - DOT_THICK && tickX < previousPixelDotLevel) ||
                (tickX >= pixelDotLevel - DOT_THICK && tickX < pixelDotLevel)) &&
                (tickX <= previousPixelBarLevel || tickX <= pixelBarLevel ||
                (tickX >= previousPixelDotLevel - DOT_THICK && tickX < previousPixelDotLevel) ||
                (tickX >= pixelDotLevel - DOT_THICK && tickX < pixelDotLevel))){

              Color tickColor = this.tickColor;

              // A tick at a zone boundary takes the on colour of the zone that starts there; every
              // other tick uses tickColor. Example: width 100, tick at 33.3 gives column
              // getX()+32, which is HEADROOM.x - 1, so it gets HEADROOM's colour.
              for (AudioSection element2 : sections) {
                if(tickX == element2.sectionBound.x - 1){
                  tickColor = element2.onColor;
                  break;
                }
              }

              g.setColor(tickColor);
              g.drawLine(tickX, this.getY(), tickX, this.getY() + this.getHeight() -1);
            }
          }
        }
      }
    }

    else if(this.getOrientationAngle() == 90){

      // compute the pixel level for the bar and the dot
      int pixelBarLevel = (int)((1f-barLevel)*getHeight()+0.5) + getY();
      // The level is measured up from the bottom edge: 1 maps to getY() and 0 to
      // getY()+getHeight(). Example: height 100, level 0.25 gives getY()+75.
      int pixelDotLevel = (int)((1f-dotLevel)*getHeight()+0.5) + getY();
      int previousPixelDotLevel = (int)((1f-previousDotLevel)*getHeight()+0.5) + getY();
      int previousPixelBarLevel = (int)((1f-previousBarLevel)*getHeight()+0.5) + getY();

      boolean somethingChanged = false;

      // erase the old dot
      if(dotLevel != previousDotLevel && previousDotLevel != 0
          && previousPixelDotLevel < previousPixelBarLevel
          && previousPixelDotLevel < pixelBarLevel){

        Color underColor = null;
        Rectangle sectionRect = null;

        // find the color
        for (AudioSection element : sections) {
          // At 90 degrees the dot hangs below its level pixel, so a section is matched over [y,
          // y+height).
          if(previousPixelDotLevel >= element.sectionBound.y
              && previousPixelDotLevel < element.sectionBound.y+element.sectionBound.height){
            underColor = element.offColor;
            sectionRect = element.sectionBound;
            break;
          }
        }

        if(underColor != null){
          g.setColor(underColor);
          // Covers at most DOT_THICK rows down from the old dot, stopping at the section bottom
          // and at the old bar end, so it never paints into the old bar.
          g.fillRect(sectionRect.x,
              previousPixelDotLevel,
              sectionRect.width,
              Math.min(DOT_THICK, Math.min(sectionRect.y+sectionRect.height, previousPixelBarLevel)-previousPixelDotLevel));
          somethingChanged = true;
        }
      }

      // set the bar
      if(barLevel != previousBarLevel){

        // set the right color
        for(AudioSection element : sections){
          Rectangle rect = element.sectionBound;
          // the old or the new level touches this section
          if((pixelBarLevel >= rect.y || previousPixelBarLevel >= rect.y)
              && (pixelBarLevel < rect.y+rect.height || previousPixelBarLevel < rect.y+rect.height)){
            // At this angle growth means a smaller y, so a decreasing pixel value takes the on
            // colour.
            if(previousPixelBarLevel > pixelBarLevel){
              g.setColor(element.onColor);

              int minY = Math.max(pixelBarLevel, rect.y);
              int maxY = Math.min(rect.y + rect.height, previousPixelBarLevel);

              g.fillRect(rect.x, minY, rect.width, maxY-minY);

            }
            else {
              g.setColor(element.offColor);

              int minY = Math.max(previousPixelBarLevel, rect.y);
              int maxY = Math.min(rect.y + rect.height, pixelBarLevel);

              g.fillRect(rect.x, minY, rect.width, maxY-minY);
            }
            somethingChanged = true;
          }
        }

      }

      // add the new dot
      if(dotLevel != previousDotLevel && dotLevel != 0){
        Color dotColor = null;
        Rectangle sectionRect = null;
        for (AudioSection element : sections) {
          if(pixelDotLevel >= element.sectionBound.y
              && pixelDotLevel < element.sectionBound.y+element.sectionBound.height){
            dotColor = element.onColor;
            sectionRect = element.sectionBound;
            break;
          }
        }

        if(dotColor != null){
          g.setColor(dotColor);
          g.fillRect(sectionRect.x, pixelDotLevel, sectionRect.width, Math.min(DOT_THICK, sectionRect.y+sectionRect.height-pixelDotLevel));
          somethingChanged = true;
        }
      }

      // add the ticks if needed
      if(isTicksEnabled() && somethingChanged && ticksPosition != null){

        // draw the ticks
        for (float element : ticksPosition) {
          // no tick to draw at 0
          if(element != 0){

            // Position 100 gives getY(). Position 0 would give getY()+getHeight(), one row below
            // the bar.
            int tickY = this.getY() + (int)((1f-element/100f)*getHeight()+0.5);
            if((tickY >= previousPixelBarLevel || tickY >= pixelBarLevel ||
                (tickY < previousPixelDotLevel + DOT_THICK && tickY >= previousPixelDotLevel) ||
                (tickY < pixelDotLevel + DOT_THICK && tickY >= pixelDotLevel)) &&
                (tickY < previousPixelBarLevel || tickY < pixelBarLevel ||
                (tickY < previousPixelDotLevel + DOT_THICK && tickY >= previousPixelDotLevel) ||
                (tickY < pixelDotLevel + DOT_THICK && tickY >= pixelDotLevel))){

              Color tickColor = this.tickColor;

              for (AudioSection element2 : sections) {
                // A section's y+height is the first row below it, so a tick on a boundary takes
                // the colour of the zone whose lower limit it marks. Example: height 100, tick at
                // 33.3 lands on y 67, HEADROOM's y+height.
                if(tickY == element2.sectionBound.y+element2.sectionBound.height){
                  tickColor = element2.onColor;
                  break;
                }
              }

              g.setColor(tickColor);
              g.drawLine(this.getX(), tickY, this.getX() + this.getWidth() -1, tickY);
            }
          }
        }
      }
    }
    else if(this.getOrientationAngle() == 180){
      // compute the pixel level for the bar and the dot
      int pixelBarLevel = (int)((1f-barLevel)*getWidth()+0.5) + getX();
      // Mirror of 0 degrees: level 1 maps to getX() and 0 to getX()+getWidth(), with NORMAL at the
      // right end.
      int pixelDotLevel = (int)((1f-dotLevel)*getWidth()+0.5) + getX();
      int previousPixelDotLevel = (int)((1f-previousDotLevel)*getWidth()+0.5) + getX();
      int previousPixelBarLevel = (int)((1f-previousBarLevel)*getWidth()+0.5) + getX();

      boolean somethingChanged = false;

      // erase the old dot
      if(dotLevel != previousDotLevel && previousDotLevel != 0
          && previousPixelDotLevel < previousPixelBarLevel
          && previousPixelDotLevel < pixelBarLevel){

        Color underColor = null;
        Rectangle sectionRect = null;

        // find the color
        for (AudioSection element : sections) {
          if(previousPixelDotLevel >= element.sectionBound.x
              && previousPixelDotLevel < element.sectionBound.x+element.sectionBound.width){
            underColor = element.offColor;
            sectionRect = element.sectionBound;
            break;
          }
        }

        if(underColor != null){
          g.setColor(underColor);
          g.fillRect(previousPixelDotLevel, sectionRect.y,
              Math.min(DOT_THICK, Math.min(sectionRect.x+sectionRect.width, previousPixelBarLevel)-previousPixelDotLevel),
              sectionRect.height);
          somethingChanged = true;
        }
      }

      // set the bar
      if(barLevel != previousBarLevel){

        // set the right color
        for(AudioSection element : sections){
          Rectangle rect = element.sectionBound;
          // the old or the new level touches this section
          if((pixelBarLevel >= rect.x || previousPixelBarLevel >= rect.x)
              && (pixelBarLevel < rect.x+rect.width || previousPixelBarLevel < rect.x+rect.width)){
            // Growth means a smaller x at this angle.
            if(previousPixelBarLevel > pixelBarLevel){

              g.setColor(element.onColor);

              int minX = Math.max(pixelBarLevel, rect.x);
              int maxX = Math.min(rect.x+rect.width, previousPixelBarLevel);

              g.fillRect(minX,
                  rect.y,
                  maxX-minX,
                  rect.height);
            }
            else {

              g.setColor(element.offColor);

              int minX = Math.max(previousPixelBarLevel, rect.x);
              int maxX = Math.min(rect.x+rect.width, pixelBarLevel);

              g.fillRect(minX,
                  rect.y,
                  maxX-minX,
                  rect.height);
            }
            somethingChanged = true;
          }
        }
      }

      // add the new dot
      if(dotLevel != previousDotLevel && dotLevel != 0){
        Color dotColor = null;
        Rectangle sectionRect = null;
        for (AudioSection element : sections) {
          if(pixelDotLevel >= element.sectionBound.x
              && pixelDotLevel < element.sectionBound.x+element.sectionBound.width){
            dotColor = element.onColor;
            sectionRect = element.sectionBound;
            break;
          }
        }

        if(dotColor != null){
          g.setColor(dotColor);
          g.fillRect(
              pixelDotLevel,
              sectionRect.y,
              Math.min(DOT_THICK,sectionRect.x+sectionRect.width-pixelDotLevel),
              sectionRect.height);
          somethingChanged = true;
        }
      }

      // add the ticks if needed
      if(isTicksEnabled() && somethingChanged && ticksPosition != null){
        // set the color of the ticks and display it
        for (float element : ticksPosition) {
          // no tick to draw at 0
          if(element != 0){

            int tickX = this.getX() + (int)((1f-element/100f)*getWidth()+0.5);
            if((tickX >= previousPixelBarLevel || tickX >= pixelBarLevel ||
                (tickX < previousPixelDotLevel + DOT_THICK && tickX >= previousPixelDotLevel) ||
                (tickX < pixelDotLevel + DOT_THICK && tickX >= pixelDotLevel)) &&
                (tickX < previousPixelBarLevel || tickX < pixelBarLevel ||
                (tickX < previousPixelDotLevel + DOT_THICK && tickX >= previousPixelDotLevel) ||
                (tickX < pixelDotLevel + DOT_THICK && tickX >= pixelDotLevel))){

              Color tickColor = this.tickColor;

              for (AudioSection element2 : sections) {
                if(tickX == element2.sectionBound.x+element2.sectionBound.width){
                  tickColor = element2.onColor;
                  break;
                }
              }

              g.setColor(tickColor);
              g.drawLine(tickX, this.getY(), tickX, this.getY() + this.getHeight() -1);
            }
          }
        }
      }
    }

    else if(this.getOrientationAngle() == 270){
      // compute the pixel level for the bar and the dot
      int pixelBarLevel = (int)(barLevel*getHeight()+0.5) + getY();
      // Like 0 degrees but along y: level 0 maps to getY() and the bar grows downward.
      int pixelDotLevel = (int)(dotLevel*getHeight()+0.5) + getY();
      int previousPixelDotLevel = (int)(previousDotLevel*getHeight()+0.5) + getY();
      int previousPixelBarLevel = (int)(previousBarLevel*getHeight()+0.5) + getY();

      boolean somethingChanged = false;

      // erase the old dot
      if(dotLevel != previousDotLevel && previousDotLevel != 0
          && previousPixelDotLevel > previousPixelBarLevel
          && previousPixelDotLevel > pixelBarLevel){

        Color underColor = null;
        Rectangle sectionRect = null;

        // find the color
        for (AudioSection element : sections) {
          if(previousPixelDotLevel > element.sectionBound.y
              && previousPixelDotLevel <= element.sectionBound.y+element.sectionBound.height){
            underColor = element.offColor;
            sectionRect = element.sectionBound;
            break;
          }
        }

        if(underColor != null){
          g.setColor(underColor);
          g.fillRect(sectionRect.x, Math.max(previousPixelDotLevel-DOT_THICK,previousPixelBarLevel),
              sectionRect.width,
              Math.min(DOT_THICK, previousPixelDotLevel-previousPixelBarLevel));
          somethingChanged = true;
        }
      }

      // set the bar
      if(barLevel != previousBarLevel){
        // set the right color
        for(AudioSection element : sections){
          Rectangle rect = element.sectionBound;
          // the old or the new level touches this section
          if((pixelBarLevel >= rect.y || previousPixelBarLevel >= rect.y)
              && (pixelBarLevel <= rect.y+rect.height || previousPixelBarLevel <= rect.y+rect.height)){
            if(pixelBarLevel > previousPixelBarLevel){

              g.setColor(element.onColor);

              int minY = Math.max(previousPixelBarLevel, rect.y);
              int maxY = Math.min(pixelBarLevel, rect.y+rect.height);

              g.fillRect(rect.x, minY, rect.width, maxY-minY);
            }
            else {
              g.setColor(element.offColor);

              int minY = Math.max(pixelBarLevel, rect.y);
              int maxY = Math.min(previousPixelBarLevel, rect.y+rect.height);

              g.fillRect(rect.x, minY, rect.width, maxY-minY);
            }
            somethingChanged = true;
          }
        }
      }

      // add the new dot
      if(dotLevel != previousDotLevel && dotLevel != 0){
        Color dotColor = null;
        Rectangle sectionRect = null;
        for (AudioSection element : sections) {
          if(pixelDotLevel > element.sectionBound.y
              && pixelDotLevel <= element.sectionBound.y+element.sectionBound.height){
            dotColor = element.onColor;
            sectionRect = element.sectionBound;
            break;
          }
        }

        if(dotColor != null){
          g.setColor(dotColor);
          g.fillRect(sectionRect.x, Math.max(pixelDotLevel-DOT_THICK,sectionRect.y), sectionRect.width, Math.min(DOT_THICK, pixelDotLevel-sectionRect.y));
          somethingChanged = true;
        }
      }

      // add the ticks if needed
      if(isTicksEnabled() && somethingChanged && ticksPosition != null){
        // draw the ticks
        for (float element : ticksPosition) {
          // no tick to draw at 0
          if(element != 0){

            int tickY = (this.getY()-1) + (int)(element*getHeight()/100f+0.5);
            if((tickY >= previousPixelBarLevel || tickY >= pixelBarLevel ||
                (tickY >= previousPixelDotLevel - DOT_THICK && tickY < previousPixelDotLevel) ||
                (tickY >= pixelDotLevel - DOT_THICK && tickY < pixelDotLevel)) &&
                (tickY <= previousPixelBarLevel || tickY <= pixelBarLevel ||
                (tickY >= previousPixelDotLevel - DOT_THICK && tickY < previousPixelDotLevel) ||
                (tickY >= pixelDotLevel - DOT_THICK && tickY < pixelDotLevel))){
              Color tickColor = this.tickColor;

              for (AudioSection element2 : sections) {
                if(tickY == element2.sectionBound.y-1){
                  tickColor = element2.onColor;
                  break;
                }
              }

              g.setColor(tickColor);
              g.drawLine(this.getX(), tickY, this.getX() + this.getWidth() -1, tickY);
            }
          }
        }
      }
    }

    // These levels are saved for the next diff. paintComponent saves them too, so an incremental
    // pass after a full paint only draws what changed since that paint.
    previousBarLevel = barLevel;
    previousDotLevel = dotLevel;
  }

  /**
   * Paint this component
   * @param g the graphic to paint on.
   */
  public void paintComponent(Graphics g){

    // The same level selection as paintIncrementally. Both must stay in step because either
    // method's saved levels feed the next incremental diff.
    float barLevel = 0;
    float dotLevel = 0;

    // compute the usefull level depending if we display Vu or not
    if(isShowVu()){
      barLevel = this.vu/100f;
      if(isShowPeak()){
        dotLevel = this.peak/100f;
      }
    }
    else if(isShowPeak()){
      barLevel = this.peak/100f;
      dotLevel = 0;
    }

    if(this.getOrientationAngle() == 0){

      // compute the pixel level for the bar and the dot
      int pixelBarLevel = (int)(barLevel*getWidth()+0.5) + getX();
      int pixelDotLevel = (int)(dotLevel*getWidth()+0.5) + getX();

      // Each section is repainted in full: on colour from its origin edge up to the bar end, off
      // colour beyond. A section entirely on one side of the bar end gets only one of the two
      // fills.
      for(AudioSection element : sections){
        Rectangle rect = element.sectionBound;

        // set the on color
        if(pixelBarLevel > rect.x){
          g.setColor(element.onColor);

          g.fillRect(rect.x, rect.y,
              Math.min(pixelBarLevel-rect.x,rect.width), rect.height);
        }

        // set the off color
        if(pixelBarLevel < rect.x+rect.width){
          g.setColor(element.offColor);
          // compute the x point
          int tmpX = Math.max(pixelBarLevel, rect.x);

          // Example: section x 33, width 34, bar end 50 gives on from 33 to 50 and off from 50, 17
          // columns wide.
          g.fillRect(tmpX, rect.y,
              Math.min(rect.width, rect.width-(pixelBarLevel-rect.x)), rect.height);
        }
      }

      // set the dot
      if(dotLevel != 0){
        Color dotColor = null;
        Rectangle sectionRect = null;
        for (AudioSection element : sections) {
          if(pixelDotLevel > element.sectionBound.x && pixelDotLevel <= element.sectionBound.x+element.sectionBound.width){
            dotColor = element.onColor;
            sectionRect = element.sectionBound;
            break;
          }
        }

        if(dotColor != null){
          g.setColor(dotColor);
          g.fillRect(Math.max(pixelDotLevel-DOT_THICK, sectionRect.x), sectionRect.y, Math.min(DOT_THICK, pixelDotLevel-sectionRect.x), sectionRect.height);
        }
      }

      // add the ticks if needed
      if(isTicksEnabled() && ticksPosition != null){

        // draw the ticks
        for (float element : ticksPosition) {
          //no tick to draw at 0
          if(element != 0){

            // Every tick is redrawn because the whole bar was just repainted. A null position
            // array draws no ticks here.
            int tickX = (this.getX()-1) + (int)(element*getWidth()/100f+0.5);

            Color tickColor = this.tickColor;

            for (AudioSection element2 : sections) {
              if(tickX == element2.sectionBound.x-1){
                tickColor = element2.onColor;
                break;
              }
            }

            g.setColor(tickColor);

            g.drawLine(tickX, this.getY(), tickX, this.getY() + this.getHeight() -1);
          }
        }
      }
    }
    else if(this.getOrientationAngle() == 90){

      // compute the pixel level for the bar and the dot
      int pixelBarLevel = (int)((1f-barLevel)*getHeight()+0.5) + getY();
      int pixelDotLevel = (int)((1f-dotLevel)*getHeight()+0.5) + getY();

      for(AudioSection element : sections){
        Rectangle rect = element.sectionBound;

        // set the on color
        if(pixelBarLevel < rect.y+rect.height){
          g.setColor(element.onColor);

          // The on part runs from max(y, bar end) down to the section bottom.
          g.fillRect(rect.x, Math.max(rect.y, pixelBarLevel),
              rect.width, Math.min(rect.height, rect.height-(pixelBarLevel-rect.y)));
        }

        // set the off color
        if(pixelBarLevel > rect.y){
          g.setColor(element.offColor);
          g.fillRect(rect.x, rect.y,
              rect.width, Math.min(rect.height, pixelBarLevel-rect.y));
        }
      }

      // set the dot
      if(dotLevel != 0){
        Color dotColor = null;
        Rectangle sectionRect = null;

        for (AudioSection element : sections) {
          if(pixelDotLevel >= element.sectionBound.y && pixelDotLevel < element.sectionBound.y+element.sectionBound.height){
            dotColor = element.onColor;
            sectionRect = element.sectionBound;
            break;
          }
        }

        if(dotColor != null){
          g.setColor(dotColor);
          g.fillRect(sectionRect.x, pixelDotLevel, sectionRect.width, Math.min(DOT_THICK, sectionRect.y+sectionRect.height-pixelDotLevel));
        }
      }

      // add the ticks if needed
      if(isTicksEnabled() && ticksPosition != null){
        // set the color of the ticks and display it
        for (float element : ticksPosition) {
          // no tick to draw at 0
          if(element != 0){

            int tickY = this.getY() + (int)((1f-element/100f)*getHeight()+0.5);

            Color tickColor = this.tickColor;

            for (AudioSection element2 : sections) {
              if(tickY == element2.sectionBound.y+element2.sectionBound.height){
                tickColor = element2.onColor;
                break;
              }
            }

            g.setColor(tickColor);

            g.drawLine(this.getX(), tickY, this.getX() + this.getWidth() -1, tickY);
          }
        }
      }
    }
    else if(this.getOrientationAngle() == 180){
      // compute the pixel level for the bar and the dot
      int pixelBarLevel = (int)((1f-barLevel)*getWidth()+0.5) + getX();
      int pixelDotLevel = (int)((1f-dotLevel)*getWidth()+0.5) + getX();

      for(AudioSection element : sections){
        Rectangle rect = element.sectionBound;

        // set the on color
        if(pixelBarLevel < rect.x+rect.width){
          g.setColor(element.onColor);

          g.fillRect(Math.max(rect.x, pixelBarLevel),
              rect.y, Math.min(rect.width, rect.width-(pixelBarLevel-rect.x)), rect.height);
        }

        // set the off color
        if(pixelBarLevel > rect.x){
          g.setColor(element.offColor);
          g.fillRect(rect.x, rect.y,Math.min(rect.width, pixelBarLevel-rect.x), rect.height);
        }
      }

      // set the dot
      if(dotLevel != 0){
        Color dotColor = null;
        Rectangle sectionRect = null;
        for (AudioSection element : sections) {
          if(pixelDotLevel >= element.sectionBound.x && pixelDotLevel < element.sectionBound.x+element.sectionBound.width){
            dotColor = element.onColor;
            sectionRect = element.sectionBound;
            break;
          }
        }

        if(dotColor != null){
          g.setColor(dotColor);
          g.fillRect(pixelDotLevel, sectionRect.y,
              Math.min(DOT_THICK,sectionRect.x+sectionRect.width-pixelDotLevel), sectionRect.height);
        }
      }

      // add the ticks if needed
      if(isTicksEnabled() && ticksPosition != null){
        // set the color of the ticks and display it
        for (float element : ticksPosition) {
          // no tick to draw at 0
          if(element != 0){

            int tickX = this.getX() + (int)((1f-element/100f)*getWidth()+0.5);

            Color tickColor = this.tickColor;

            for (AudioSection element2 : sections) {
              if(tickX == element2.sectionBound.x+element2.sectionBound.width){
                tickColor = element2.onColor;
                break;
              }
            }

            g.setColor(tickColor);

            g.drawLine(tickX, this.getY(), tickX, this.getY() + this.getHeight() -1);
          }
        }
      }
    }

    else if(this.getOrientationAngle() == 270){
      // compute the pixel level for the bar and the dot
      int pixelBarLevel = (int)(barLevel*getHeight()+0.5) + getY();
      int pixelDotLevel = (int)(dotLevel*getHeight()+0.5) + getY();

      for(AudioSection element : sections){
        Rectangle rect = element.sectionBound;

        // set the on color
        if(pixelBarLevel > rect.y){
          g.setColor(element.onColor);
          // The on part runs from the section top down to the bar end, at most the section height.
          g.fillRect(rect.x, rect.y, rect.width, Math.min(pixelBarLevel-rect.y, rect.height));
        }

        // set the off color
        if(pixelBarLevel < rect.y+rect.height){

          g.setColor(element.offColor);

          int tmpY = Math.max(pixelBarLevel, rect.y);

          g.fillRect(rect.x, tmpY, rect.width, Math.min(rect.height, rect.height-(pixelBarLevel-rect.y)));
        }
      }

      // set the dot
      if(dotLevel != 0){
        Color dotColor = null;
        Rectangle sectionRect = null;
        for (AudioSection element : sections) {
          if(pixelDotLevel > element.sectionBound.y && pixelDotLevel <= element.sectionBound.y+element.sectionBound.height){
            dotColor = element.onColor;
            sectionRect = element.sectionBound;
            break;
          }
        }

        if(dotColor != null){
          g.setColor(dotColor);
          g.fillRect(sectionRect.x, Math.max(pixelDotLevel-DOT_THICK,sectionRect.y), sectionRect.width, Math.min(DOT_THICK, pixelDotLevel-sectionRect.y));
        }
      }

      // add the ticks if needed
      if(isTicksEnabled() && ticksPosition != null){
        // draw the ticks
        for (float element : ticksPosition) {
          // no tick to draw at 0
          if(element != 0){

            int tickY = (this.getY()-1) + (int)(element*getHeight()/100f+0.5);

            Color tickColor = this.tickColor;

            for (AudioSection element2 : sections) {
              if(tickY == element2.sectionBound.y-1){
                tickColor = element2.onColor;
                break;
              }
            }

            g.setColor(tickColor);

            g.drawLine(this.getX(), tickY, this.getX() + this.getWidth() -1, tickY);
          }
        }
      }
    }

    previousBarLevel = barLevel;
    previousDotLevel = dotLevel;
  }

  /**
   * Override the setBounds method to enable to update the bounds of each part
   * of this component.
   * @param iX the x position of the component
   * @param iY the y position of the component
   * @param iWidth the width of the component
   * @param iHeight the height of the component
   */
  public void setBounds(int iX, int iY, int iWidth, int iHeight) {
    // Section rectangles are absolute, so they are recomputed on every move or resize. super runs
    // first so getX() and getWidth() already return the new values.
    super.setBounds(iX, iY, iWidth, iHeight);
    updateInternalBounds();
  }

  /**
   * If this value is true, ticks will be displayed at the position they
   * are defined in
   * @param enabled true to enable the ticks, false to disable them
   */
  public void setTicksEnabled(boolean enabled) {
    // Repaints only when the value actually changes.
    if(ticksEnabled != enabled){
      ticksEnabled = enabled;
      repaint();
    }
  }

  /**
   * Tells if the ticks are enabled or not
   * @return true is ticks are enabled
   * @see #setTicksEnabled(boolean)
   */
  public boolean isTicksEnabled() {
    return ticksEnabled;
  }

  /**
   * Define the positions of the ticks
   * @param position a table of position. Each value in the table must be
   * between 0 and 100.
   * @see #ticksEnabled
   */
  public void setTicksPosition(float[] position) {
    // The caller's array itself is stored, so later edits to it show on the next paint. Values are
    // not range-checked.
    ticksPosition = position;
    repaint();
  }

  /**
   * @return the ticks position
   */
  public float[] getTicksPosition() {
    return ticksPosition;
  }

  /**
   * This is the private class that manage each of the parts displayed by
   * this component. Managing, but not interpreting.
   *
   */
  private static final class AudioSection{
    /**
     * Represent the current rectangle bounds for this section
     */
    public Rectangle sectionBound = null;

    /**
     * The color when this section is enabled
     */
    public Color onColor = Color.white;
    
    /**
     * The color when this section is disabled
     */
    public Color offColor = Color.black;    
    
    /**
     * The real value of the upper limit for this section (relative to the max 
     * of this data, which is 100.0).
     */
    public float upperSectionLimit = 100.0f;
    
    /**
     * The real value of the lower limit for this section (relative to the max
     * of this data, which is 100.0).
     */
    public float lowerSectionLimit = 0.0f;
  }
}
