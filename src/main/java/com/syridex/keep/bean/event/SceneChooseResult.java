package com.syridex.keep.bean.event;

import com.syridex.mark.UnMix;

/**
 * 功能描述：场景切换完成的事件
 *
 */
public class SceneChooseResult implements UnMix {
}
