/*
 * Plain result object holding one public int, stars.
 */
package com.syridex.core.bean;

import com.syridex.mark.UnMix;

public class BuyAvatarResult implements UnMix{
    public int stars;
}
