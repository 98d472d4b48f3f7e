/*
 * Plain result object holding a single int field, user_age.
 */
package com.syridex.core.bean;

import com.syridex.mark.UnMix;

public class UpdateInfoResult implements UnMix {
    public int user_age;
}
