/*
 * Adds no members, so calls such as ImageUtil's encodeTransparencyFromAlpha resolve to the
 * inherited helper.
 */
package com.briberia.miro.util;

public class TransparencyHelper extends com.briberia.commons.ui.TransparencyHelper {
}
