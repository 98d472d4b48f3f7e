/*
 * Lists plan categories as tabs over a ViewPager, with an age selector. The screen is built only
 * in landscape. onCreate sets the layout, creates a CategoryRequest and starts loadCategory, which
 * calls back onResult. onResult appends one extra category and builds the pager and tabs. Picking
 * an age stores it in the CategoryRequest and posts a KeepEvent on the RxBus. Tab colors are set
 * when each tab is created and then kept in step by the selection callbacks.
 */
package com.syridex.keep.activity;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syridex.core.HimiApplication;
import com.syridex.core.audio.SoundManager;
import com.syridex.core.ui.HimiTextView;
import com.syridex.event.RxBus;
import com.syridex.file.ResourceUtils;
import com.syridex.keep.R;
import com.syridex.keep.adapter.AgeAdapter;
import com.syridex.keep.adapter.CategoryPagerAdapter;
import com.syridex.keep.bean.KeepCategoryData;
import com.syridex.keep.bean.KeepMenu;
import com.syridex.keep.bean.ResultCallback;
import com.syridex.keep.bean.event.KeepEvent;
import com.syridex.keep.presenter.CategoryRequest;
import com.syridex.prefs.ConfigPrefs;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Also receives the category load result through ResultCallback.
 */
public class KeepMainActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener,
        View.OnClickListener, AdapterView.OnItemClickListener, ResultCallback<KeepCategoryData> {

    private final String soundPath = "keep/KeepList.mp3";
    private CategoryRequest dataManager;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ListView ageSelectorList;
    private ImageView ageSelectedView;
    private ImageView ageSwapView;
    private AgeAdapter ageAdapter;
    private KeepMenu recommendation;
    /**
     * Set only in landscape; updateSystemUi needs it.
     */
    private View decorView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int orientation = getResources().getConfiguration().orientation;
        // 2 is Configuration.ORIENTATION_LANDSCAPE; in any other orientation no layout is set and
        // every view field stays null.
        if (2 == orientation) {
            setContentView(R.layout.activity_keep_main);
            decorView = getWindow().getDecorView();
            loadCategories();
        }
    }

    @Override protected void onResume() {
        MobclickAgent.onResume(this);
        int orientation = getResources().getConfiguration().orientation;
        // Outside landscape only super runs, because decorView is null then; the analytics call
        // runs in every orientation.
        if (2 != orientation) {
            super.onResume();
        } else {
            updateSystemUi();
            super.onResume();
            // Same once-only sound rule as the detail screen, keyed by "KeepMainActivity".
            String simpleName = getClass().getSimpleName();
            boolean wasPlayed = ConfigPrefs.getInstance().getBoolean(simpleName,false);
            if (!wasPlayed) {
                SoundManager.getInstance().playMusic(soundPath, false);
                ConfigPrefs.getInstance().putBoolean(simpleName, true);
            }
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        SoundManager.getInstance().releaseMusic(soundPath);
    }

    @Override protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        SoundManager.getInstance().pauseMusic(soundPath);
    }

    protected void updateSystemUi() {
        // hide the navigation bar in sticky immersive mode when the device has one
        if (Build.VERSION.SDK_INT >= 19) {
            if (hasNavigationBar()) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }
    }

    public boolean hasNavigationBar() {
        boolean hasNavigationBar = false;
        Resources rs = getResources();
        // Starts from the platform resource, which the emulator property below can override.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }

        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            // "1" means hardware keys, so no bar; "0" forces a bar; any other value keeps the
            // resource result.
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
        }
        return hasNavigationBar;
    }

    private void loadCategories() {

        // init remote request
        dataManager = CategoryRequest.create();
        // A logged-in user starts with an age taken from the profile; otherwise the
        // CategoryRequest keeps its default.
        if (HimiApplication.isLogin()) {
            dataManager.setAgeByYears(HimiApplication.selfInfo.user_age);
        }

        // initialize ui
        initViews();

        // start request
        dataManager.loadCategory(0, true, this);
    }

    /**
     * Must run after dataManager exists, since the age icon reads its age id.
     */
    private void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.keep_tablayout);
        viewPager = (ViewPager) findViewById(R.id.keep_pager);

        findViewById(R.id.keep_iv_back).setOnClickListener(this);

        ageSelectorList = (ListView) findViewById(R.id.age_selector);
        ageSelectorList.setOnItemClickListener(this);

        ageSelectedView = (ImageView) findViewById(R.id.age_selected);

        ageSwapView = (ImageView) findViewById(R.id.age_selector_swap);
        ageSwapView.setOnClickListener(this);

        updateAgeIcon(dataManager.getAgeId());
    }

    private void showAgeSelector() {
        ageSwapView.setImageResource(R.drawable.keep_selector_open);
        // The adapter is created once and then re-synced to the current age each time the list
        // opens.
        if (ageAdapter == null) {
            ageAdapter = new AgeAdapter(dataManager.getAgeId());
        } else {
            ageAdapter.setSelectedAge(dataManager.getAgeId());
        }
        ageSelectorList.setAdapter(ageAdapter);
        ageSelectorList.setVisibility(View.VISIBLE);
        // Replays the list's layout animation on every opening.
        ageSelectorList.startLayoutAnimation();
    }

    private void hideAgeSelector() {
        ageSwapView.setImageResource(R.drawable.keep_selector_close);
        ageSelectorList.setVisibility(View.GONE);
    }

    /**
     * from category bean list, show tabs and set up info fragment view pager
     * @param data category data bean
     */
    private void showCategories(KeepCategoryData data) {
        // Skips the build when the views were never bound.
        if (viewPager != null) {
            CategoryPagerAdapter adapter =
                    new CategoryPagerAdapter(getSupportFragmentManager(), data.getCategory_list());
            viewPager.setAdapter(adapter);
            // setupWithViewPager creates one tab per pager page, so getTabAt(i) exists for each
            // category once this call has run.
            tabLayout.setupWithViewPager(viewPager);

            List<KeepCategoryData.CategoryBean> beans = data.getCategory_list();
            int count = beans.size();
            for (int i = 0; i < count; i++) {
                HimiTextView itemView = createTabView(i);
                itemView.setText(beans.get(i).getName());
                tabLayout.getTabAt(i).setCustomView(itemView);
            }
            // The listener is added after the tabs exist; the initial colors come from
            // createTabView.
            tabLayout.addOnTabSelectedListener(this);
        }
    }

    @NonNull private HimiTextView createTabView(int index) {
        HimiTextView itemView = (HimiTextView) ResourceUtils.getLayoutInflater().inflate(R.layout.keep_tab, null);
        // The tab whose index equals the current page gets the selected styling; on the first
        // build the current page is 0, so tab 0 is highlighted.
        int current = viewPager == null ? 0 : viewPager.getCurrentItem();
        if (index == current) {
            itemView.setTextColor(Color.parseColor("#f2e600"));
            itemView.setBackgroundResource(R.drawable.keep_nav_back_selected);
        } else {
            itemView.setTextColor(Color.WHITE);
        }
        int dimen = (int)getResources().getDimension(R.dimen.dp_6);
        itemView.setIncludeFontPadding(false);
        itemView.setPadding(dimen,dimen,dimen,dimen);
        itemView.setGravity(Gravity.CENTER);
        return itemView;
    }

    @Override public void onTabSelected(TabLayout.Tab tab) {
        TextView tabView = (TextView) tab.getCustomView();
        if (tabView != null) {
            tabView.setTextColor(Color.parseColor("#f2e600"));
            tabView.setBackgroundResource(R.drawable.keep_nav_back_selected);
        }
    }

    /**
     * The unselected tab is reset to white text on a transparent background.
     */
    @Override public void onTabUnselected(TabLayout.Tab tab) {
        TextView tabView = (TextView) tab.getCustomView();
        tabView.setTextColor(Color.WHITE);
        tabView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override public void onTabReselected(TabLayout.Tab tab) {}

    @Override public void onResult(KeepCategoryData data) {
        if (data != null && data.getCategory_list() != null) {
            recommendation = data.getRecommendation();
            // A category with id -1 is appended before the tabs are built, so the pager has one
            // page more than the loaded list.
            data.getCategory_list().add(
                    new KeepCategoryData.CategoryBean(-1,"已完成"));
            showCategories(data);
        }
    }

    @Override public void onClick(View v) {
        int id = v.getId();
        if (R.id.keep_iv_back == id) {
            onBackPressed();
        } else if (R.id.age_selector_swap == id) {
            if (ageSelectorList.getVisibility() == View.VISIBLE) {
                hideAgeSelector();
            } else {
                showAgeSelector();
            }
        }
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position is used directly as the age id, so item order must match the ids;
        // position 2 shows drawable keep_text_age_2.
        updateAgeIcon(position);
        dataManager.setAgeId(position);
        hideAgeSelector();
        // Subscribers to KeepEvent on the bus learn that the age changed.
        RxBus.getInstance().post(new KeepEvent());
    }

    private void updateAgeIcon(int age) {
        // getIdentifier returns 0 when no drawable has that name.
        ageSelectedView.setImageResource(getResources().getIdentifier("keep_text_age_"+ age,
                "drawable", HimiApplication.packageName));
    }
}
