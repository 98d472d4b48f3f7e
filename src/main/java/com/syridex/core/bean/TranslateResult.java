/*
 * Plain result object holding a single string field, en.
 */
package com.syridex.core.bean;

import com.syridex.mark.UnMix;

public class TranslateResult implements UnMix {
    public String en;
}
