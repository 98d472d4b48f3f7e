/*
 * Data holder with a single stars count.
 */
package com.syridex.picbook.bean;

import com.syridex.mark.UnMix;

public class ReadStar implements UnMix {
    public int stars;
}
