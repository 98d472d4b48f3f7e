/*
 * Runs a four-page first-use guide that collects a birthday and an avatar and sends them to the
 * user endpoint. Pages are inflated once from layouts named guide_page1 to guide_page4. They are
 * kept in a list that the pager adapter reuses, so the date picker on the second page and the
 * avatar grid on the third keep their state while the user moves back and forth. Every page's next
 * button routes to onClick, which checks and records the current page's input and then advances.
 * On the last page it calls submitUserInfo instead. The chosen avatar and birthday live in fields
 * shared by the click handler, the grid listener and the request callbacks.
 */
package com.syridex.core.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syridex.file.FileUtils;
import com.syridex.core.HimiApplication;
import com.syridex.core.R;
import com.syridex.core.ToastUtils;
import com.syridex.core.adapter.CommonViewHolder;
import com.syridex.core.adapter.ListBaseAdapter;
import com.syridex.core.audio.SoundManager;
import com.syridex.core.bean.Config;
import com.syridex.core.ui.pickerview.view.TimePickerView;
import com.syridex.core.util.ImageLoader;
import com.syridex.event.RxSubscriber;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 新手引导界面
 */
public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * The inflation loop, the index highlighting and the adapter's count all use this value. It
     * must match the number of guide_pageN layouts and the tv_indexN ids inside each page.
     */
    private static final int PAGE_COUNT = 4;
    /**
     * Only the first six avatars of the reversed list are shown. subList throws
     * IndexOutOfBoundsException if the config holds fewer than six.
     */
    private static final int AVATAR_PREVIEW_COUNT = 6;

    private static final String GUIDE_SOUND_PATH = "sound/GetUserInfo.mp3";

    private ViewPager viewPager;
    private List<View> pages;

    private TimePickerView timePicker;

    /**
     * Set when leaving page 1 with the next button, or read from the picker on the last page if
     * still unset. The update request on the last page sends it, and that request parses its year.
     */
    private String birthday;
    /**
     * Tracks the pager position for onClick. It is updated only in onPageSelected, so it follows
     * swipes as well as button presses.
     */
    private int currentPage;

    /**
     * Stays null until a grid cell is tapped. onClick refuses to leave page 2, or to submit, while
     * it is null.
     */
    private Config.Avatar selectedAvatar;
    /**
     * Holds the config avatars in reversed order. Grid positions index into it directly, which
     * works because the grid shows the first elements of this same list.
     */
    private List<Config.Avatar> avatars;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_guide);

        initViews();
    }

    private void initViews() {

        viewPager = (ViewPager) findViewById(R.id.viewpager_guide);
        pages = new ArrayList<>();

        // The adapter receives the same list object as the pages field, so onPageSelected and the
        // adapter see the same views.
        GuidePagerAdapter adapter = new GuidePagerAdapter(initLoadingViews());

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);

        viewPager.setCurrentItem(0);
        // Highlights index 1 on the first page. Later pages are highlighted in onPageSelected() as
        // the pager moves.
        onPageSelected(0);
    }

    private List<View> initLoadingViews() {
        View view;

        for (int i = 0; i < PAGE_COUNT; i++) {
            // Resolves the layout by name at runtime: i = 0 gives guide_page1 and i = 3 gives
            // guide_page4. A missing layout yields id 0, and inflate then throws.
            int layoutId = getResources().getIdentifier("guide_page" + (i + 1), "layout", getPackageName());
            view = LayoutInflater.from(this).inflate(layoutId, null);
            // Every page layout must contain a btn_next view. All four buttons share this
            // activity's onClick, which decides what to do by currentPage.
            view.findViewById(R.id.btn_next).setOnClickListener(this);

            // Index 1 (the second page) holds the date picker and index 2 holds the avatar grid.
            // onClick relies on the same indices.
            if (i == 1) {
                bindTimePicker(view);
            } else if (i == 2) {
                initAvatarGrid(view);
            }

            pages.add(view);
        }

        return pages;
    }

    /**
     * 绑定TimePicker
     */
    private void bindTimePicker(View view) {
        timePicker = (TimePickerView) view.findViewById(R.id.timepicker);
    }

    /**
     * 初始化头像上的preview和网格
     */
    private void initAvatarGrid(View view) {
        GridView gridView = (GridView) view.findViewById(R.id.grid_avatar);
        avatars = new ArrayList<>();

        // Fills the shared application config from the cached JSON file when nothing has loaded it
        // yet. Later readers of HimiApplication.config then see this parsed copy.
        if (HimiApplication.config == null) {
            String configJson = FileUtils.readString("cache/config");
            HimiApplication.config = (new Gson()).fromJson(configJson, Config.class);
        }

        // Copies into a new list, so reversing it does not reorder the shared config's list.
        avatars.addAll(HimiApplication.config.avatars);
        Collections.reverse(avatars); // 反向排序

        // subList is a view of avatars, so preview position p maps to avatars.get(p). For example,
        // tapping the third cell picks avatars.get(2).
        List<Config.Avatar> previewList = avatars.subList(0, AVATAR_PREVIEW_COUNT);
        AvatarGridAdapter adapter = new AvatarGridAdapter(previewList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((AvatarGridAdapter) parent.getAdapter()).selectPosition(position);
                selectedAvatar = avatars.get(position);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        SoundManager.getInstance().playMusic(GUIDE_SOUND_PATH, false);
    }

    @Override
    protected void onPause() {
        super.onPause();

        SoundManager.getInstance().pauseCurrentMusic();
    }

    /**
     * Back does nothing during the guide, so it can only end through the request callbacks in
     * submitUserInfo.
     */
    @Override
    public void onBackPressed() {
        // 引导期间屏蔽返回键
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * 控制替换当前页下标文字的颜色与透明度
     */
    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        View view = pages.get(position);
        TextView indexView;
        for (int i = 0; i < PAGE_COUNT; i++) {
            // Looks up tv_index1 to tv_index4 inside the newly selected page only, because each
            // page carries its own index row. Every page must therefore contain all four ids.
            indexView = (TextView) view.findViewById(getResources().getIdentifier("tv_index" + (i + 1), "id", getPackageName()));

            // For position 2, tv_index3 gets the highlight colour at full opacity, and the other
            // three are white at half opacity.
            if (i == position) {
                indexView.setTextColor(getResources().getColor(R.color.currentIndexText));
                indexView.setAlpha(1.0f);
            } else {
                indexView.setTextColor(getResources().getColor(R.color.white));
                indexView.setAlpha(0.5f);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 下一页
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_next) {
            // Pages 0 to 2 advance, and page 3, the last one, submits.
            if (currentPage < PAGE_COUNT - 1) {
                if (currentPage == 1) {
                    // Stores the picker value when leaving the second page by the button. If that
                    // step was skipped by swiping, the last page reads it again.
                    birthday = timePicker.getTime();
                } else if (currentPage == 2) {
                    if (selectedAvatar == null) {
                        ToastUtils.showToast("请选择头像");
                        return;
                    }
                    // Writes the chosen photo into the shared self info right away, before any
                    // request confirms it.
                    HimiApplication.selfInfo.setPhoto(selectedAvatar.url);
                }
                viewPager.setCurrentItem(currentPage + 1);
            } else {
                // Swiping can reach the last page without passing the avatar check, so the check
                // is repeated here and the pager returns to the grid page.
                if (selectedAvatar == null) {
                    ToastUtils.showToast("请选择头像");
                    viewPager.setCurrentItem(2);
                    return;
                }
                if (birthday == null) {
                    birthday = timePicker.getTime();
                }
                submitUserInfo();
            }
        }
    }

    private void submitUserInfo() {
        // Sends the birthday and the avatar id with caching off. Both outcomes end the guide, but
        // only success updates the stored birth year.
        ApiRequest.create(2, ApiConfig.USER_URL)
                .setCache(false)
                .addParams("action", "update_info", "birthday", birthday, "photo_id", String.valueOf(selectedAvatar.id))
                .subscribe(new RxSubscriber<Object>() {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // Takes the text before the first dash as the year: "2015-06-01" gives
                        // 2015. A value without a leading numeric part makes parseInt throw
                        // NumberFormatException.
                        HimiApplication.selfInfo.birth_year = Integer.parseInt(birthday.split("-")[0]);
                        finish();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        finish();
                    }
                });
    }

    /**
     * 引导页面Adapter
     */
    class GuidePagerAdapter extends PagerAdapter {

        private List<View> pages;

        public GuidePagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        /**
         * Reports PAGE_COUNT rather than the list size, so the list must hold at least that many
         * views. A null list gives zero pages.
         */
        @Override
        public int getCount() {
            // 固定为4
            return pages == null ? 0 : PAGE_COUNT;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the retained view back into the container. Pages are never recreated, so input
            // on them survives when the pager destroys and re-adds them.
            container.addView(pages.get(position));

            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * 头像预览GridView的Adapter
     */
    class AvatarGridAdapter extends ListBaseAdapter<Config.Avatar> {

        /**
         * -1 means no cell is highlighted. Positions refer to the preview list.
         */
        private int selectedPosition = -1;

        public AvatarGridAdapter(List<Config.Avatar> data) {
            super(data);
        }

        @Override
        public int getLayoutId(int position) {
            return R.layout.guide_avatar_item;
        }

        @Override
        public void convert(CommonViewHolder holder, Config.Avatar item, int position, ViewGroup parent) {
            ImageLoader.loadImageUri(item.url, (ImageView) holder.findView(R.id.avatar));
            // 选中项使用选中背景
            if (selectedPosition == position) {
                holder.findView(R.id.avatar).setBackgroundResource(R.drawable.guide_avatar_bg_selected);
            } else {
                holder.findView(R.id.avatar).setBackgroundResource(R.drawable.guide_avatar_bg);
            }
        }

        public void selectPosition(int position) {
            this.selectedPosition = position;
            // Rebinds every visible cell, so the previously selected cell drops back to the normal
            // background.
            notifyDataSetChanged();
        }
    }
}
