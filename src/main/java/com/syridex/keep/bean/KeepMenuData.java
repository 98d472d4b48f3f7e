/*
 * Wraps a list of KeepMenu values, storing the given list reference without copying it.
 */
package com.syridex.keep.bean;

import com.syridex.mark.UnMix;

import java.util.List;

/**
 * 菜谱列表
 */
public class KeepMenuData implements UnMix {
    public List<KeepMenu> mMenus;

    public KeepMenuData(List<KeepMenu> menus) {
        mMenus = menus;
    }
}
