/*
 * Declares an empty Episode type that only implements UnMix.
 */
package com.syridex.lcx.bean;

import com.syridex.mark.UnMix;

public class Episode implements UnMix {
}
