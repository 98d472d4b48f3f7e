/*
 * Holds an int alias and a list of tag strings, and toString prints both.
 */
package com.syridex.core.bean;

import com.syridex.mark.UnMix;

import java.util.List;

public class MiPushResult implements UnMix {
    public int alias;
    public List<String> tags;

    @Override
    public String toString() {
        return "MiPushResult{" +
                "alias=" + alias +
                ", tags=" + tags +
                '}';
    }
}
