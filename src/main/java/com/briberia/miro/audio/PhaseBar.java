package com.briberia.miro.audio;

import com.briberia.commons.ui.TransparencyHelper;
import com.briberia.miro.util.GraphicsHelper;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * This class emulates a basic stereo phase bar with two sections,
 * in phase and out of phase.<br>
 * It can be constructed manually, like any other {@link javax.swing.JComponent}.
 */
public class PhaseBar extends AbstractAudioSubComponent {

  /**
   *
   * sections idexes
   */
  private final static int IN_PHASE = 0;
  private final static int OUT_OF_PHASE = 1;
  private final static int NSECTIONS = 2;

  /**
   *
   * The sections internal descriptions.
   */
  private PhaseSection[] sections = new PhaseSection[NSECTIONS];

  /**
   * The default of 90 is vertical, filling from the bottom.
   */
  private float orientationAngle = 90f;

  /**
   * The internal linear phase to display
   */
  transient private float phase = 0f;
  /**
   * The previous internal linear phase to display
   * this is only used for incremental rendering.
   */
  transient private float previousPhaseLevel = -1f;

  /**
   * Creates a phase bar.
   */
  public PhaseBar() {
    super();
    initGUI();
  }

  private void initGUI() {
    // This must run first, because the color setters and setPhaseZoneLimit write into the
    // sections. setPhaseZoneLimit also calls updateInternalBounds, which gives each sectionBound a
    // value before any paint.
    initSections();
    setInPhaseColor(Color.magenta);
    setOutOfPhaseColor(Color.red);
    // DEFAULT: limit at 0
    setPhaseZoneLimit(0f);

    // Prevents the component from being double buffered, we use
    // an optimized incremental repainting technique.
    setDoubleBuffered(false);
  }

  /**
   * Initializes the internal sections
   */
  private void initSections() {
    sections[IN_PHASE] = new PhaseSection();
    sections[OUT_OF_PHASE] = new PhaseSection();
  }

  /**
   * Sets the limit at which the color zone change.
   * The preferred coordinate to introduce the factor is in the range -1f to +1f.
   */
  public void setPhaseZoneLimit(float factor) {
    // sanity check.
    if ((factor < -1f) || (factor > 1f)) {
      // A factor outside -1..+1 would give a section limit below 0 or above 100 percent.
      throw new IllegalArgumentException(
          "The phase zone limit must be between -1 and +1 : " + factor);
    }
    {
      // Only the in-phase section gets a limit here. The out-of-phase section keeps its default of
      // 100, so it always runs from this limit to the far edge. For example, factor 0 gives 50, so
      // each section takes half the bar. Factor -1 gives 100 and leaves the out-of-phase section
      // empty, and factor +1 gives 0.
      sections[IN_PHASE].upperSectionLimit = 50 * (1f - factor);
      // Don't forget to update the bounds.
      updateInternalBounds();
    }
  }

  /**
   * Returns the zone limit as a factor between -1f and +1f.
   */
  public float getPhaseZoneLimit() {
    // This is the inverse of setPhaseZoneLimit, so a limit of 50 gives 0, 100 gives -1 and 0 gives
    // +1.
    return 1f - (sections[IN_PHASE].upperSectionLimit / 50);
  }

  /**
   * Returns the angle of the rotation to apply to the normal orientation
   * of the bar.  <br>
   * The preferred values for this angle are : 0,90,180,270.
   */
  public float getOrientationAngle() {
    return orientationAngle;
  }

  /**
   * Sets the angle of the rotation to apply to the normal orientation
   * of the bar. <br>
   * The preferred values for this angle are 0,90,180,270.
   */
  public void setOrientationAngle(float orientationAngle) {
    // Only 0, 90, 180 and 270 are handled. updateInternalBounds throws for any other value.
    this.orientationAngle = orientationAngle;
    // Don't forget to update the bounds.
    updateInternalBounds();
  }

  @Override
  public void setTransparency(int iTransparency) {
    // The super call must come first so that getTransparency() returns the new value. Calling the
    // setters again then rebuilds the off colors with it, from the stored on colors, which keep
    // transparency 0.
    super.setTransparency(iTransparency);
    setInPhaseColor(getInPhaseColor());
    setOutOfPhaseColor(getOutOfPhaseColor());
  }

  /**
   * Returns the internal linear phase.
   *
   * @return Returns the phase.
   */
  public float getPhase() {
    return phase;
  }

  /**
   * Sets the internal linear phase.
   *
   * @param phase The phase to set.
   */
  public void setPhase(float phase) {
    // This only stores the value, and nothing is redrawn here.
    this.phase = phase;
  }

  public void setInPhaseColor(Color inColor) {
    // On colors are stored with transparency 0. Only the off colors take the component
    // transparency, and they are built from a darker shade of the given color.
    sections[IN_PHASE].onColor = TransparencyHelper.computeTransparency(inColor, 0);
    sections[IN_PHASE].offColor = TransparencyHelper.computeTransparency(GraphicsHelper.darkerColor(inColor),
                                                                         getTransparency());
  }

  public Color getInPhaseColor() {
    return sections[IN_PHASE].onColor;
  }

  public void setOutOfPhaseColor(Color outColor) {
    sections[OUT_OF_PHASE].onColor = TransparencyHelper.computeTransparency(
        outColor, 0);
    sections[OUT_OF_PHASE].offColor = TransparencyHelper.computeTransparency(
        GraphicsHelper.darkerColor(outColor), getTransparency());
  }

  public Color getOutOfPhaseColor() {
    return sections[OUT_OF_PHASE].onColor;
  }

  // GRAPHICS code
  public void paintIncrementally(Graphics g) {
    // This maps phase +1 to 0, phase 0 to 0.5 and phase -1 to 1. The result is the fraction of the
    // bar drawn in the on color.
    float phaseLevel = (1f - phase) / 2;
    // Horizontal.
    if (getOrientationAngle() == 0) {
      // This is the rounded pixel position of the fill edge, offset by getX() like the section
      // bounds, and the fill runs left to right. For example, phase 0 with width 200 gives 100 +
      // getX().
      int pixelPhaseLevel = (int) (phaseLevel * getWidth() + 0.5) + getX();
      int previousPixelPhaseLevel = (int) (previousPhaseLevel * getWidth() +
                                           0.5) + getX();
      // nothing to repaint if the previous level and the new level are identical.
      if (phaseLevel == previousPhaseLevel) {
        // The floats are compared, not the pixels. A change too small to move a pixel still
        // reaches the loop, where its strips have zero size.
        return;
      }
      // Only the strip between the previous edge and the new edge is painted, and the rest of each
      // section is expected to be on screen from the last paint. A section is skipped when both
      // edges lie on the same side of it, and max/min clip the strip to the section.
      for (PhaseSection element : sections) {
        Rectangle rect = element.sectionBound;
        // Continue if this section is not implied
        if (!(
            ( (pixelPhaseLevel >= rect.x) || (previousPixelPhaseLevel >= rect.x))
            &&
            (
                (pixelPhaseLevel <= rect.x + rect.width) ||
                (previousPixelPhaseLevel <= rect.x + rect.width)))) {
          continue;
        }
        // Really draws something.
        if (pixelPhaseLevel > previousPixelPhaseLevel) {
          // increasing
          // Filling the empty zone.
          // x between min previous and min new.
          // width between difference abs(previous-new)
          g.setColor(element.onColor);
          // Normalize coord.
          {
            // The fill grew, so the new strip takes the on color.
            int minX = Math.max(previousPixelPhaseLevel, rect.x);
            int maxX = Math.min(pixelPhaseLevel, rect.x + rect.width);
            g.fillRect(minX, rect.y, maxX - minX, rect.height);
          }
        }
        else {
          //  decreasing
          // Filling the empty zone + redrawing necessary bars.
          // x between max previous and max new.
          // width between difference abs(previous-new)
          g.setColor(element.offColor);
          // Normalize coord.
          {
            // The fill shrank, so the uncovered strip goes back to the off color.
            int minX = Math.max(pixelPhaseLevel, rect.x);
            int maxX = Math.min(previousPixelPhaseLevel, rect.x + rect.width);
            g.fillRect(minX, rect.y, maxX - minX, rect.height);
          }
        } // else
      } // sections.
    } // Horizontal
    else if (getOrientationAngle() == 90) {
      // Vertical.
      int pixelPhaseLevel = (int) ( (1 - phaseLevel) * getHeight() + 0.5) +
          getY();
      // Both levels use 1 - level because screen y grows downward. The fill rises from the bottom,
      // so a smaller pixel value means more fill.
      int previousPixelPhaseLevel = (int) ( (1 - previousPhaseLevel) *
                                           getHeight() + 0.5) + getY();
      // nothing to repaint if the previous level and the new level are identical.
      if (phaseLevel == previousPhaseLevel) {
        return;
      }
      for (PhaseSection element : sections) {
        Rectangle rect = element.sectionBound;
        // Continue if this section is not implied
        if (!(
            ( (pixelPhaseLevel >= rect.y) || (previousPixelPhaseLevel >= rect.y))
            &&
            (
                (pixelPhaseLevel < rect.y + rect.height) ||
                (previousPixelPhaseLevel < rect.y + rect.height)))) {
          continue;
        }
        // Really draws something.
        if (previousPixelPhaseLevel > pixelPhaseLevel) {
          // increasing
          // Filling the empty zone.
          // x between min previous and min new.
          // width between difference abs(previous-new))
          g.setColor(element.onColor);
          // Normalize coord.
          {
            int minY = Math.max(pixelPhaseLevel, rect.y);
            int maxY = Math.min(rect.y + rect.height, previousPixelPhaseLevel);
            g.fillRect(rect.x, minY, rect.width, maxY - minY);
          }
        }
        else {
          // decreasing
          // Filling the empty zone + redrawing necessary bars.
          // x between max previous and max new.
          // width between difference abs(previous-new)
          g.setColor(element.offColor);
          // Normalize coord.
          {
            int minY = Math.max(previousPixelPhaseLevel, rect.y);
            int maxY = Math.min(rect.y + rect.height, pixelPhaseLevel);
            g.fillRect(rect.x, minY, rect.width, maxY - minY);
          }
        } // else
      } // sections.
    } // Vertical
    else if (getOrientationAngle() == 180) {
      // Horizontal, Backward.
      int pixelPhaseLevel = (int) ( (1 - phaseLevel) * getWidth() + 0.5) +
          getX();
      // This uses 1 - level as well, so the fill grows leftward from the right edge.
      int previousPixelPhaseLevel = (int) ( (1 - previousPhaseLevel) *
                                           getWidth() + 0.5) + getX();
      // nothing to repaint if the previous level and the new level are identical.
      if (phaseLevel == previousPhaseLevel) {
        return;
      }
      for (PhaseSection element : sections) {
        Rectangle rect = element.sectionBound;
        // Continue if this section is not implied
        if (!(
            ( (pixelPhaseLevel >= rect.x) || (previousPixelPhaseLevel >= rect.x))
            &&
            (
                (pixelPhaseLevel < rect.x + rect.width) ||
                (previousPixelPhaseLevel < rect.x + rect.width)))) {
          continue;
        }
        // Really draws something.
        if (previousPixelPhaseLevel > pixelPhaseLevel) {
          // increasing
          // Filling the empty zone.
          // x between min previous and min new.
          // width between difference abs(previous-new)
          g.setColor(element.onColor);
          // Normalize coord.
          {
            int minX = Math.max(pixelPhaseLevel, rect.x);
            int maxX = Math.min(rect.x + rect.width, previousPixelPhaseLevel);
            g.fillRect(minX, rect.y, maxX - minX, rect.height);
          }
        }
        else {
          // decreasing
          // Filling the empty zone + redrawing necessary bars.
          // x between max previous and max new.
          // width between difference abs(previous-new)
          g.setColor(element.offColor);
          // Normalize coord.
          {
            int minX = Math.max(previousPixelPhaseLevel, rect.x);
            int maxX = Math.min(rect.x + rect.width, pixelPhaseLevel);
            g.fillRect(minX, rect.y, maxX - minX, rect.height);
          }
        } // else
      } // sections.
    } // Horizontal, Backward.
    else if (getOrientationAngle() == 270) {
      // Vertical.
      int pixelPhaseLevel = (int) (phaseLevel * getHeight() + 0.5) + getY();
      // The fill grows downward from the top edge.
      int previousPixelPhaseLevel = (int) (previousPhaseLevel * getHeight() +
                                           0.5) + getY();
      // nothing to repaint if the previous level and the new level are identical.
      if (phaseLevel == previousPhaseLevel) {
        return;
      }
      for (PhaseSection element : sections) {
        Rectangle rect = element.sectionBound;
        // Continue if this section is not implied
        if (!(
            ( (pixelPhaseLevel >= rect.y) || (previousPixelPhaseLevel >= rect.y))
            &&
            (
                (pixelPhaseLevel <= rect.y + rect.height) ||
                (previousPixelPhaseLevel <= rect.y + rect.height)))) {
          continue;
        }
        // Really draws something.
        if (pixelPhaseLevel > previousPixelPhaseLevel) {
          // increasing
          // Filling the empty zone.
          // x between min previous and min new.
          // width between difference abs(previous-new))
          g.setColor(element.onColor);
          // Normalize coord.
          {
            int minY = Math.max(previousPixelPhaseLevel, rect.y);
            int maxY = Math.min(pixelPhaseLevel, rect.y + rect.height);
            g.fillRect(rect.x, minY, rect.width, maxY - minY);
          }
        }
        else {
          // decreasing
          // Filling the empty zone + redrawing necessary bars.
          // x between max previous and max new.
          // width between difference abs(previous-new)
          g.setColor(element.offColor);
          // Normalize coord.
          {
            int minY = Math.max(pixelPhaseLevel, rect.y);
            int maxY = Math.min(previousPixelPhaseLevel, rect.y + rect.height);
            g.fillRect(rect.x, minY, rect.width, maxY - minY);
          }
        } // else
      } // sections.
    } // Vertical, Backward.
    // This is kept so the next incremental paint draws only the difference. Its initial value of
    // -1 places the previous edge before the start of the bar. For example, width 200 at 0 degrees
    // gives -199 + getX(), so a first incremental paint fills from there up to the current level.
    previousPhaseLevel = phaseLevel;
  }

  @Override
  public void paintComponent(Graphics g) {
    float phaseLevel = (1f - phase) / 2;

    // Horizontal.
    if (getOrientationAngle() == 0) {
      int pixelPhaseLevel = (int) (phaseLevel * getWidth() + 0.5) + getX();
      // Each section is painted whole, with the on color from its start up to the fill edge and
      // the off color from the edge to its end. If the edge lies before the section, the section
      // is all off; if the edge lies past it, the section is all on.
      for (PhaseSection element : sections) {
        Rectangle rect = element.sectionBound;
        if (pixelPhaseLevel > rect.x) {
          g.setColor(element.onColor);
          g.fillRect(rect.x, rect.y,
                     Math.min(pixelPhaseLevel - rect.x, rect.width), rect.height);
        }
        if (pixelPhaseLevel < rect.x + rect.width) {
          g.setColor(element.offColor);
          int tmpX = Math.max(pixelPhaseLevel, rect.x);
          g.fillRect(tmpX, rect.y, Math.min(rect.width, rect.width - (pixelPhaseLevel - rect.x)),
                     rect.height);
        }
      }
    } // Horizontal.
    else if (getOrientationAngle() == 90) {
      // Vertical.
      int pixelPhaseLevel = (int) ( (1 - phaseLevel) * getHeight() + 0.5) +
          getY();
      // The on color goes below the edge and the off color above it.
      for (PhaseSection element : sections) {
        Rectangle rect = element.sectionBound;
        if (pixelPhaseLevel < rect.y + rect.height) {
          g.setColor(element.onColor);
          g.fillRect(rect.x, Math.max(rect.y, pixelPhaseLevel), rect.width,
                     Math.min(rect.height, rect.height - (pixelPhaseLevel - rect.y)));
        }
        if (pixelPhaseLevel > rect.y) {
          g.setColor(element.offColor);
          g.fillRect(rect.x, rect.y, rect.width,
                     Math.min(rect.height, pixelPhaseLevel - rect.y));
        }
      }
    } // Vertical.
    else if (getOrientationAngle() == 180) {
      // Horizontal.
      int pixelPhaseLevel = (int) ( (1 - phaseLevel) * getWidth() + 0.5) +
          getX();
      // The on color goes right of the edge and the off color left of it.
      for (PhaseSection element : sections) {
        Rectangle rect = element.sectionBound;
        if (pixelPhaseLevel < rect.x + rect.width) {
          g.setColor(element.onColor);
          g.fillRect(Math.max(rect.x, pixelPhaseLevel), rect.y,
                     Math.min(rect.width, rect.width - (pixelPhaseLevel - rect.x)),
                     rect.height);
        }
        if (pixelPhaseLevel > rect.x) {
          g.setColor(element.offColor);
          g.fillRect(rect.x, rect.y,
                     Math.min(rect.width, pixelPhaseLevel - rect.x), rect.height);
        }
      }
    } // Horizontal.
    else if (getOrientationAngle() == 270) {
      // Vertical.
      int pixelPhaseLevel = (int) (phaseLevel * getHeight() + 0.5) + getY();
      // The on color goes above the edge and the off color below it.
      for (PhaseSection element : sections) {
        Rectangle rect = element.sectionBound;
        if (pixelPhaseLevel > rect.y) {
          g.setColor(element.onColor);
          g.fillRect(rect.x, rect.y, rect.width,
                     Math.min(pixelPhaseLevel - rect.y, rect.height));
        }
        if (pixelPhaseLevel < rect.y + rect.height) {
          g.setColor(element.offColor);
          int tmpY = Math.max(pixelPhaseLevel, rect.y);
          g.fillRect(rect.x, tmpY, rect.width,
                     Math.min(rect.height, rect.height - (pixelPhaseLevel - rect.y)));
        }
      }
    } // Vertical.
    // A full paint also sets the reference, so a following incremental paint draws only what
    // changed since.
    previousPhaseLevel = phaseLevel;
  }

  private void updateInternalBounds() {
    if (orientationAngle == 0) {
      // Horizontal...
      // This is a bad hack
      // We have the upper limit of each section here, but not the lower.
      // we need the lower to compute the section's bounds, so we have to mantain
      // a refernce on the previous height deployed until now ...
      int previousWidth = 0;
      // Each section starts where the previous one ended. Its width is its rounded end position
      // minus the width already used, so the widths add up to the rounded total with no gap or
      // overlap. For example, width 200 with limit 50 gives 0..100 and then 100..200. The
      // rectangle is copied from getBounds(), so y and height come from the component, and x is
      // offset by getX() just like the pixel levels in the paint methods.
      for (int section = 0; section < sections.length; section++) {
        Rectangle rect = getBounds();
        rect.x = getX() + previousWidth;
        rect.width = (int) (getWidth() * (sections[section].upperSectionLimit / 100.0)
                            + 0.5) -
            previousWidth;
        // Keeps this height as reference for the next section.
        previousWidth += rect.width;
        sections[section].sectionBound = rect;
      }
    }
    else if (orientationAngle == 90) {
      // Vertical...
      // This is a bad hack
      // We have the upper limit of each section here, but not the lower.
      // we need the lower to compute the section's bounds, so we have to mantain
      // a refernce on the previous height deployed until now ...
      int previousHeight = 0;
      for (int section = 0; section < sections.length; section++) {
        Rectangle rect = getBounds();
        // Sections stack upward from the bottom edge, and the top of each one is the bottom minus
        // its rounded upper limit. For example, height 100 with limit 50 puts in-phase at
        // y+50..y+100 and out-of-phase at y..y+50.
        rect.y = getY() + getHeight() -
            (int) (getHeight() * (sections[section].upperSectionLimit / 100.0) +
            0.5);
        rect.height = (int) (getHeight() * (sections[section].upperSectionLimit / 100.0)
                             + 0.5) -
            previousHeight;
        // Keeps this height as reference for the next section.
        previousHeight += rect.height;
        sections[section].sectionBound = rect;
      }
    }
    else if (orientationAngle == 180) {
      // Horizontal, Backward...
      // This is a bad hack
      // We have the upper limit of each section here, but not the lower.
      // we need the lower to compute the section's bounds, so we have to mantain
      // a refernce on the previous height deployed until now ...
      int previousWidth = 0;
      for (int section = 0; section < sections.length; section++) {
        Rectangle rect = getBounds();
        // This mirrors the 0 degree case, with sections laid out leftward from the right edge.
        rect.x = getX() + getWidth() -
            (int) (getWidth() * (sections[section].upperSectionLimit / 100.0) +
            0.5);
        rect.width = (int) (getWidth() * (sections[section].upperSectionLimit / 100.0)
                            + 0.5) -
            previousWidth;
        // Keeps this height as reference for the next section.
        previousWidth += rect.width;
        sections[section].sectionBound = rect;
      }
    }
    else if (orientationAngle == 270) {
      // Vertical...
      // This is a bad hack
      // We have the upper limit of each section here, but not the lower.
      // we need the lower to compute the section's bounds, so we have to mantain
      // a refernce on the previous height deployed until now ...
      int previousHeight = 0;
      for (int section = 0; section < sections.length; section++) {
        Rectangle rect = getBounds();
        // Sections stack downward from the top edge.
        rect.y = getY() + previousHeight;
        rect.height = (int) (getHeight() * (sections[section].upperSectionLimit / 100.0)
                             + 0.5) -
            previousHeight;
        // Keeps this height as reference for the next section.
        previousHeight += rect.height;
        sections[section].sectionBound = rect;
      }
    }
    else {
      // setOrientationAngle stores the angle before this runs, so an unsupported angle stays
      // stored after the exception, and both paint methods then draw nothing.
      throw new UnsupportedOperationException("Orientation not suported for the moment :" +
                                              orientationAngle);
    }
  }

  @Override
  public void setBounds(int iX, int iY, int iWidth, int iHeight) {
    super.setBounds(iX, iY, iWidth, iHeight);
    // Section bounds are derived from the component position and size, so they are rebuilt on
    // every call.
    updateInternalBounds();
  }

  /**
   *
   * Private static class.
   * This class represent an internal section of the component's meter.
   * As we support four orientations : 0,90,180 and 270 this component
   * serves for all of them.
   */
  private static final class PhaseSection {
    /**
     * The bounds of the section in the component's frame reference origin.
     * Offsets the coordinates in the global component.
     */
    public Rectangle sectionBound = null;
    /**
     * These are placeholders, and initGUI replaces both colors of each section.
     */
    public Color onColor = Color.white;
    public Color offColor = Color.black;
    /**
     * percentage of the upper limit of the section.
     */
    public float upperSectionLimit = 100f;

  }

}
