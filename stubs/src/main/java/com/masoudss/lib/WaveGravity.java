// Stand-in for WaveformSeekBar (com.masoudss.lib, not served): a View that draws the given samples.
package com.masoudss.lib;

/** Where the bars sit vertically. */
public enum WaveGravity { TOP, CENTER, BOTTOM }
