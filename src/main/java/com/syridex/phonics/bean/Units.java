/*
 * Wraps the unit MenuItem list that UnitListLoader gets from a bundled asset or the network and
 * posts.
 */
package com.syridex.phonics.bean;

import com.syridex.mark.UnMix;

import java.util.List;

public class Units implements UnMix {
    private List<MenuItem> units;

    public List<MenuItem> getUnits() {
        return units;
    }

    public void setUnits(List<MenuItem> units) {
        this.units = units;
    }
}
