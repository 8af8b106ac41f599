package com.briberia.miro.text;

/**
 * TextWidget multiplies a non-ScaledFont size by this once.
 */
public interface TextHelperInterface
{
    /**
     * The current scaling ratio.  
     */
    public double getScalingRatio();
}
