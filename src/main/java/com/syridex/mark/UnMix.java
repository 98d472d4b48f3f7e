package com.syridex.mark;

/**
 * Marks a bean whose field names must stay as they are, since Gson maps them by name.
 */
public interface UnMix {
}
