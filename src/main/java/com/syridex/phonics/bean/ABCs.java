/*
 * Holds the MenuItem list that UnitDownloader.loadLetters receives as a Gson-typed response, then
 * stores and posts on the RxBus.
 */
package com.syridex.phonics.bean;

import com.syridex.mark.UnMix;

import java.util.List;

public class ABCs implements UnMix {

    public ABCs() {
    }

    List<MenuItem> abcs;

    public ABCs(List<MenuItem> abcs) {
        this.abcs = abcs;
    }

    public List<MenuItem> getAbcs() {
        return abcs;
    }

    public void setAbcs(List<MenuItem> abcs) {
        this.abcs = abcs;
    }
}
