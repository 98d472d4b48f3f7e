/*
 * Sells diamond packs through WeChat Pay. onCreate builds the views and a bottom-sheet pay dialog,
 * then fetches the product list, which fills a grid. Tapping a card stores the chosen product and
 * opens the dialog. The pay button sends a buy request for that product and hands the returned
 * order info to the WeChat helper. A DiamondsChangedEvent subscription keeps the diamond counter
 * current until onDestroy disposes it.
 */
package com.syridex.core.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.syridex.prefs.ConfigPrefs;
import com.syridex.file.ScreenUtils;
import com.syridex.core.HimiApplication;
import com.syridex.core.R2;
import com.syridex.core.ToastUtils;
import com.syridex.core.adapter.CommonViewHolder;
import com.syridex.core.adapter.ListBaseAdapter;
import com.syridex.core.analytics.AnalyticsEvents;
import com.syridex.core.audio.SoundManager;
import com.syridex.core.bean.Products;
import com.syridex.core.bean.WeChatOrder;
import com.syridex.core.listener.TouchActionListener;
import com.syridex.core.util.WeChatPayHelper;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.event.RxBus;
import com.syridex.event.RxSubscriber;
import com.syridex.event.RxUtils;
import com.syridex.rx.event.DiamondsChangedEvent;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class ProductsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Latest product list from the server; the adapter gets the same list and card touches read it
     * by position.
     */
    private List<Products.Product> products;

    private GridView diamondGrid;
    private TextView diamondCount;
    /**
     * Bottom sheet built once in initPayDialog and reused for every purchase; the price and icon
     * fields below live inside it.
     */
    private BottomSheetDialog payDialog;
    private TextView payPrice;
    private RelativeLayout payButton;
    private ImageView paySelectedIcon;

    /**
     * Set by the card touch handler and read by the pay button, so a card must be touched before
     * pay is pressed.
     */
    private Products.Product selectedProduct;

    /**
     * Overlay shown just before handing the order to WeChat Pay and hidden again in onResume, so
     * it covers the screen while the user is in the payment flow.
     */
    private View cover;

    /**
     * Held so onDestroy can dispose the event-bus subscription made in initViews.
     */
    private Disposable eventSubscription;

    private static final int PAY_TYPE_ALIPAY = 2;
    private static final int PAY_TYPE_WECHAT = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which looks up views in it.
        setContentView(R2.layout.activity_products);

        AnalyticsEvents.logEvent(getApplicationContext(), "buy_diamond");
        initViews();
        initPayDialog();
        loadProducts();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the payment flow resumes this screen, and this removes the overlay set
        // when the order was placed.
        if (cover != null) {
            cover.setVisibility(View.GONE);
        }

        // The voice prompt is played only the first time this screen is shown
        if (!ConfigPrefs.getInstance().getBoolean(getClass().getSimpleName(), false)) {
            SoundManager.getInstance().playMusic("sound/BuyDiamonds.mp3", false);
            // The flag is keyed by the simple class name, so each screen keeps its own first-visit
            // flag.
            ConfigPrefs.getInstance().putBoolean(getClass().getSimpleName(), true);
        }
    }

    private void initViews() {
        cover = findViewById(R2.id.cover);
        diamondGrid = (GridView) findViewById(R2.id.grid_diamond);
        diamondCount = (TextView) findViewById(R2.id.tv_num_diamond);
        // Initial value; later changes arrive through the subscription below.
        diamondCount.setText("x " + HimiApplication.selfInfo.getDiamonds());
        findViewById(R2.id.btn_close).setOnClickListener(this);
        eventSubscription = RxBus.getInstance().toObservable(DiamondsChangedEvent.class)
                .subscribe(new Consumer<DiamondsChangedEvent>() {
                    @Override
                    public void accept(DiamondsChangedEvent event) throws Exception {
                        diamondCount.setText("x " + HimiApplication.selfInfo.getDiamonds());
                    }
                });
    }

    private void initPayDialog() {
        payDialog = new BottomSheetDialog(this);
        payDialog.setContentView(R2.layout.pay_bottom_sheet);
        // Converts 170 dp to pixels for the current screen and sets it as the sheet's peek height,
        // so the dialog first opens to that height.
        BottomSheetBehavior.from(payDialog.getWindow().findViewById(android.support.design.R.id.design_bottom_sheet)).setPeekHeight(ScreenUtils.dpToPx(170));
        payPrice = (TextView) payDialog.findViewById(R2.id.tv_pay_price);
        payButton = (RelativeLayout) payDialog.findViewById(R2.id.rl_pay);
        paySelectedIcon = (ImageView) payDialog.findViewById(R2.id.img_pay_slected);
        payDialog.findViewById(R2.id.btn_pay_close).setOnClickListener(this);
        payButton.setOnClickListener(this);
    }

    private void showPayDialog(Products.Product product) {
        // Reset on every opening, so the selected mark appears only after the pay button is
        // pressed.
        paySelectedIcon.setVisibility(View.INVISIBLE);
        payPrice.setText("￥" + product.price_fee);
        payDialog.show();
    }

    private void loadProducts() {
        // The request is registered with addSubscription; the response replaces the product list
        // and refreshes the grid.
        addSubscription(ApiRequest.create(1, ApiConfig.PREBUY_URL)
                        .setCache(true)
                        .setResponseType(new TypeToken<Products>() {
                        }.getType())
                        .addParams("action", "word_index")
                        .subscribe(new RxSubscriber<Products>() {
                            @Override
                            public void onNext(Products products) {
                                super.onNext(products);
                                ProductsActivity.this.products = products.products;
                                updateProductList();
                            }
                        }.setShowLoading(true))
        );
    }

    private ProductAdapter productAdapter;

    private void updateProductList() {
        // The first response creates and attaches the adapter; later responses only swap its data.
        if (productAdapter == null) {
            productAdapter = new ProductAdapter(products);
            diamondGrid.setAdapter(productAdapter);
        } else {
            productAdapter.setData(products);
        }
    }

    private void startWeChatPay(String product_id) {
        // Checks that the WeChat app package is present before asking the server for an order.
        if (!isAppInstalled("com.tencent.mm")) {
            ToastUtils.showToast("您还没有安装微信，请先去安装微信");
        } else {
            // Sends one unit of the product with pay type 3, the same value as PAY_TYPE_WECHAT,
            // plus the app id the WeChat helper works with.
            ApiRequest.create(2, ApiConfig.BUY_URL)
                    .setCache(false)
                    .setResponseType(new TypeToken<WeChatOrder>() {
                    }.getType())
                    .addParams("product_id", product_id,
                            "count", String.valueOf(1),
                            "pay_type", String.valueOf(3),
                            "appid", HimiApplication.wechatAppId)
                    .subscribe(new RxSubscriber<WeChatOrder>() {
                        @Override
                        public void onNext(WeChatOrder order) {
                            super.onNext(order);
                            if (cover != null) {
                                cover.setVisibility(View.VISIBLE);
                            }
                            // The order info from the buy response is passed unchanged to the
                            // helper.
                            WeChatPayHelper.payWithWeChat(order.orderinfo);
                        }
                    }.setShowLoading(true));
        }
    }

    public boolean isAppInstalled(String pn) {
        boolean installed = false;
        // A null or empty package name skips the lookup and returns false.
        if (!TextUtils.isEmpty(pn)) {
            try {
                // The lookup throws NameNotFoundException when the package is unknown, which the
                // catch below turns into false; GET_UNINSTALLED_PACKAGES also lets it find
                // packages uninstalled with their data kept.
                getPackageManager().getApplicationInfo(pn, PackageManager.GET_UNINSTALLED_PACKAGES);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }
        }
        return installed;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R2.id.btn_close) {
            finish();
        } else if (view.getId() == R2.id.btn_pay_close) {
            payDialog.dismiss();
        } else if (view.getId() == R2.id.rl_pay) {
            // The check mark is shown and the dialog closed before the order request, which uses
            // selectedProduct.
            paySelectedIcon.setVisibility(View.VISIBLE);
            payDialog.dismiss();
            startWeChatPay(selectedProduct.product_id);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing before the activity is destroyed avoids a dialog window outliving its
        // activity.
        if (payDialog != null) {
            payDialog.dismiss();
        }
        super.onDestroy();
        RxUtils.dispose(eventSubscription);
    }

    /**
     * Inner class, so it can read the activity's products list and call showPayDialog directly.
     */
    class ProductAdapter extends ListBaseAdapter<Products.Product> {

        public ProductAdapter(List<Products.Product> dataList) {
            super(dataList);
        }

        @Override
        public int getLayoutId(int position) {
            return R2.layout.product_grid_item;
        }

        @Override
        public void convert(CommonViewHolder holder, Products.Product product, final int position, ViewGroup parent) {
            // Card backgrounds are named product_diamond1, product_diamond2, ...
            int id = getResources().getIdentifier("product_diamond" + (position + 1), "drawable", getPackageName());
            holder.findView(R2.id.rl_product_card).setBackgroundResource(id);
            holder.setText(R2.id.tv_num_diamond, String.valueOf(product.count));
            holder.setText(R2.id.tv_price, "￥" + product.price_fee);
            holder.findView(R2.id.rl_product_card).setOnTouchListener(new TouchActionListener(ProductsActivity.this, false) {
                @Override
                public void onTouchAction() {
                    // Opens the dialog and records the product, which onClick then buys when the
                    // pay button is pressed.
                    showPayDialog(products.get(position));
                    selectedProduct = products.get(position);
                }
            });
        }
    }

}
