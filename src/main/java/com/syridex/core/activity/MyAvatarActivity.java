/*
 * Lets the user pick an avatar from the app config's avatar list. The list is shown in reversed
 * order, six to a page, on a ViewPager of three-column grids, and the arrow buttons and swipes
 * stay in step through currentPage. Tapping a cell sets selectedAvatar and moves the highlight
 * across the adapters of every page. Done sends the chosen URL straight away if the avatar is free
 * or already owned. Otherwise it first buys the avatar when the user has enough stars, then sends
 * the URL; success updates selfInfo and closes the screen. Users who are not signed in are sent to
 * LoginActivity instead.
 */
package com.syridex.core.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.file.FileUtils;
import com.syridex.core.HimiApplication;
import com.syridex.core.R;
import com.syridex.core.ToastUtils;
import com.syridex.core.adapter.CommonViewHolder;
import com.syridex.core.adapter.ListBaseAdapter;
import com.syridex.core.analytics.AnalyticsEvents;
import com.syridex.core.bean.BuyAvatarResult;
import com.syridex.core.bean.Config;
import com.syridex.core.util.ImageLoader;
import com.syridex.event.RxSubscriber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyAvatarActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Page size. buildAvatarPages and selectAvatar both divide by it, so the split into pages and
     * the index mapping stay consistent.
     */
    private final int AVATARS_PER_PAGE = 6;

    private ViewPager viewPager;
    private ImageView previousButton, nextButton;

    private List<GridView> pageViews;
    private List<Config.Avatar> avatars;
    /**
     * currentPage follows the shown page, whether changed by the arrow buttons or a swipe, and
     * it drives the arrows' alpha.
     */
    private int currentPage, pageCount;
    /**
     * Avatar chosen by a tap on any page. It stays null until the first tap, even when a cell is
     * already highlighted as the current photo.
     */
    private Config.Avatar selectedAvatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_myavatar);
        AnalyticsEvents.logEvent(getApplicationContext(), "my_avatar");
        initViews();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager_avatar);
        previousButton = (ImageView) findViewById(R.id.btn_pre);
        nextButton = (ImageView) findViewById(R.id.btn_next);

        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);

        pageViews = new ArrayList<>();
        buildAvatarPages();
        viewPager.setAdapter(new AvatarPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                updateArrows();
            }
        });
        // Sets the arrow alpha for the first page, because the listener only fires when the page
        // changes.
        updateArrows();
    }

    private void buildAvatarPages() {
        // When no config is in memory, the config is parsed with Gson from the cache/config file.
        if (HimiApplication.config == null) {
            String content = FileUtils.readFile("cache/config");
            HimiApplication.config = new Gson().fromJson(content, Config.class);
        }

        // Ceiling division: 14 avatars give ceil(14 / 6.0) = 3 pages, holding 6, 6 and 2 avatars.
        pageCount = (int) Math.ceil(HimiApplication.config.avatars.size() * 1.0 / AVATARS_PER_PAGE);
        avatars = new ArrayList<>();
        avatars.addAll(HimiApplication.config.avatars);
        // A reversed copy; the page slices and selectAvatar's indexOf both use this order, not the
        // config's order.
        Collections.reverse(avatars);

        for (int i = 0; i < pageCount; i++) {
            GridView gv = new GridView(this);
            gv.setNumColumns(3);
            gv.setGravity(Gravity.CENTER);
            gv.setSelector(new ColorDrawable(0));
            // Each page gets the subList [i*6, min((i+1)*6, size)); with 14 avatars, page 2 covers
            // indexes 12 to 14.
            gv.setAdapter(new AvatarGridAdapter(
                    avatars.subList(i * AVATARS_PER_PAGE, (i + 1) * AVATARS_PER_PAGE > avatars.size() ? avatars.size() : (i + 1) * AVATARS_PER_PAGE)));
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    final Config.Avatar item = (Config.Avatar) adapterView.getAdapter().getItem(i);
                    selectedAvatar = item;
                    selectAvatar(item);
                }
            });
            pageViews.add(gv);
        }
    }

    /**
     * Maps the index in the flat list to a page and a cell: index 8 is page 8/6 = 1, cell 8%6 = 2.
     * Every other page clears its highlight, and all pages are redrawn.
     */
    private void selectAvatar(Config.Avatar avatar) {
        int index = avatars.indexOf(avatar);
        for (int i = 0; i < pageViews.size(); i++) {
            if (i == index / AVATARS_PER_PAGE) {
                ((AvatarGridAdapter) pageViews.get(i).getAdapter()).setSelectedIndex(index % AVATARS_PER_PAGE);
            } else {
                ((AvatarGridAdapter) pageViews.get(i).getAdapter()).clearSelection();
            }
            ((AvatarGridAdapter) pageViews.get(i).getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_close) {
            this.finish();
        } else if (view.getId() == R.id.btn_pre) {
            // The arrow buttons move the pager and update currentPage themselves; onPageSelected
            // then sets the same value when the page changes.
            if (currentPage > 0) {
                currentPage--;
                viewPager.setCurrentItem(currentPage);
                updateArrows();
            }
        } else if (view.getId() == R.id.btn_next) {
            if (currentPage < pageCount - 1) {
                currentPage++;
                viewPager.setCurrentItem(currentPage);
                updateArrows();
            }
        } else if (view.getId() == R.id.btn_done) {
            if (!HimiApplication.isLogin()) {
                startActivity(new Intent(MyAvatarActivity.this, LoginActivity.class));
            } else {
                if (selectedAvatar == null) {
                    ToastUtils.showToast("请选择头像");
                } else {
                    // Free or already owned avatars skip the purchase. Otherwise the stars balance
                    // must cover the price before unsubscribeEvents sends the buy request.
                    if (selectedAvatar.price == 0 || HimiApplication.selfInfo.buy_avatars.contains(selectedAvatar.id)) {
                        showLoading();
                    } else {
                        if (HimiApplication.selfInfo.getStars() < selectedAvatar.price) {
                            ToastUtils.showToast("你的金币数不够，请选择其他头像");
                        } else {
                            unsubscribeEvents();
                        }
                    }
                }
            }
        }
    }

    private void updateArrows() {
        // Dims the arrow that can't move further to 0.6. With a single page, currentPage 0 also
        // equals pageCount - 1, but the first branch wins, so the next arrow stays fully opaque.
        if (currentPage == 0) {
            previousButton.setAlpha((float) 0.6);
            nextButton.setAlpha((float) 1.0);
        } else if (currentPage == pageCount - 1) {
            previousButton.setAlpha((float) 1.0);
            nextButton.setAlpha((float) 0.6);
        } else {
            previousButton.setAlpha((float) 1.0);
            nextButton.setAlpha((float) 1.0);
        }
    }

    /**
     * Buys selectedAvatar, then records it as owned, sets the stars balance from the response and
     * continues with showLoading to apply it as the photo.
     */
    private void unsubscribeEvents() {
        ApiRequest
                .create(2, ApiConfig.HIMI_URL)
                .setCache(false)
                .setResponseType(new TypeToken<BuyAvatarResult>() {
                }.getType())
                .addParams(
                        "action", "buy_avatar",
                        "avatar", String.valueOf(selectedAvatar.id)
                )
                .subscribe(new RxSubscriber<BuyAvatarResult>() {
                    @Override
                    public void onNext(BuyAvatarResult buyAvatarResult) {
                        super.onNext(buyAvatarResult);
                        HimiApplication.selfInfo.buy_avatars.add(selectedAvatar.id);
                        HimiApplication.selfInfo.setStars(buyAvatarResult.stars);
                        showLoading();
                    }
                }.setShowLoading(true));
    }

    /**
     * Sends reset_photo with the avatar URL. Only onComplete is overridden, so the photo in
     * selfInfo is updated and the screen closes when the request completes.
     */
    private void showLoading() {
        ApiRequest
                .create(2, ApiConfig.USER_URL)
                .setCache(false)
                .addParams(
                       "action", "reset_photo",
                       "photo", selectedAvatar.url
                )
                .subscribe(new RxSubscriber<Object>() {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        HimiApplication.selfInfo.setPhoto(selectedAvatar.url);
                        MyAvatarActivity.this.finish();
                    }
                }.setShowLoading(true));
    }

    /**
     * Adapter for one page. selectedIndex is a position within this page's sublist, and -1 means
     * nothing is highlighted.
     */
    class AvatarGridAdapter extends ListBaseAdapter<Config.Avatar> {
        private int selectedIndex = -1;

        public AvatarGridAdapter(List<Config.Avatar> list) {
            super(list);
            markSelected(list);
        }

        @Override
        public int getLayoutId(int position) {
            return R.layout.myavatar_item_grid;
        }

        @Override
        public void convert(CommonViewHolder viewHolder, Config.Avatar o, int index, ViewGroup viewGroup) {
            ImageLoader.loadImageUri(o.url, (ImageView) viewHolder.findView(R.id.avatar));
            if (index == selectedIndex) {
                viewHolder.findView(R.id.avatar).setBackgroundResource(R.drawable.avatar_frame_selected);
            } else {
                viewHolder.findView(R.id.avatar).setBackgroundResource(R.drawable.avatar_frame);
            }

            if (o.price != 0 && !HimiApplication.selfInfo.buy_avatars.contains(o.id)) {
                viewHolder.findView(R.id.price).setVisibility(View.VISIBLE);
                viewHolder.setText(R.id.price, String.valueOf(o.price));
            } else {
                viewHolder.findView(R.id.price).setVisibility(View.INVISIBLE);
            }
        }

        @NonNull
        public void markSelected(List<Config.Avatar> list) {
            // Highlights the cell whose URL equals the current photo; if several match, the last
            // one wins.
            for (int i = 0; i < list.size(); i++) {
                if (HimiApplication.selfInfo.getPhoto().equals(list.get(i).url)) {
                    selectedIndex = i;
                }
            }
        }

        public void setSelectedIndex(int index) {
            selectedIndex = index;
        }

        public void clearSelection() {
            selectedIndex = -1;
        }
    }

    /**
     * Its pages are the GridViews already built in pageViews. instantiateItem adds and returns the
     * same instance, so isViewFromObject can compare by identity.
     */
    class AvatarPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
