/*
 * Base for pager adapters that play something on each page: each page view is its own key, so
 * isViewFromObject compares by identity, and subclasses supply play state, pause toggling, release
 * and a completion callback.
 */
package com.mellerix.reader.base;

import android.support.v4.view.PagerAdapter;
import android.view.View;

public abstract class PlayablePagerAdapter extends PagerAdapter {
    public interface CompletionListener {
        void onCompleted();
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
    /**
     * 是否处于暂停状态（true 表示已暂停）
     */
    public abstract boolean isPlaying();
    /**
     * 释放内存
     */
    public abstract void release();
    /**
     * 播放状态切换
     */
    public abstract void togglePause();
}
