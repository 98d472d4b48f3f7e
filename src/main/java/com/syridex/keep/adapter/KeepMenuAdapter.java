/*
 * Lists plan menus in a grid, choosing a highlighted layout for recommended or in-progress menus,
 * and opens a screen chosen by the menu's status on tap. Binding sets the picture, the name, a
 * status-specific button image and a corner label. openMenu maps the status to an activity and
 * passes the menu as "extra_data". Status 3 also records in shared config that its result page has
 * been seen, so where a tap leads depends on earlier taps.
 */
package com.syridex.keep.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syridex.file.ResourceUtils;
import com.syridex.prefs.ConfigPrefs;
import com.syridex.core.adapter.RecyclerViewHolder;
import com.syridex.core.analytics.AnalyticsEvents;
import com.syridex.keep.KeepResources;
import com.syridex.keep.activity.KeepActivity;
import com.syridex.keep.activity.KeepDetailActivity;
import com.syridex.keep.activity.KeepResultActivity;
import com.syridex.keep.bean.KeepMenu;

import java.util.List;

public class KeepMenuAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {
    /**
     * These are the two view type values; onCreateViewHolder compares against the literal 0, which
     * is recommendType.
     */
    private final int recommendType = 0;
    private final int normalType = 1;
    private Context context;
    private List<KeepMenu> menus;

    public KeepMenuAdapter(Context context, List<KeepMenu> menus) {
        this.context = context;
        this.menus = menus;
    }

    @Override
    public int getItemViewType(int position) {
        KeepMenu menu = menus.get(position);
        // A menu gets the recommend layout if it is recommended or has status 1; only menus that
        // are neither use the normal layout.
        if (!menu.isRecommend() && menu.getStatus() != 1) {
            return normalType;
        } else {
            return recommendType;
        }
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = viewType == 0 ? KeepResources.layout.keep_item_grid_menu_recommend : KeepResources.layout.keep_item_grid_menu;
        return new RecyclerViewHolder(ResourceUtils.getLayoutInflater().inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        final KeepMenu menu = menus.get(position);

        SimpleDraweeView draweeView = (SimpleDraweeView) holder.findView(KeepResources.id.keep_img);
        draweeView.setImageURI(menu.getPic());
        holder.setText(KeepResources.id.keep_name, menu.getName());
        holder.setImageResource(KeepResources.id.keep_btn_action, getButtonTextRes(menu.getStatus()));
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMenu(menu);
            }
        });

        // 状态
        if (menu.getStatus() == 1) {
            // Status 1 takes precedence over the recommend flag, so an in-progress recommended
            // menu shows the doing label.
            holder.setVisibleIf(KeepResources.id.keep_label, true);
            holder.setImageResource(KeepResources.id.keep_label, KeepResources.drawable.keep_label_doing);
        } else if (menu.isRecommend()) {
            holder.setVisibleIf(KeepResources.id.keep_label, true);
            holder.setImageResource(KeepResources.id.keep_label, KeepResources.drawable.keep_label_commend);
        } else {
            // Hiding the label here matters because recycled holders may still show a label from
            // an earlier menu.
            holder.setVisibleIf(KeepResources.id.keep_label, false);
        }
    }

    private void openMenu(KeepMenu menu) {
        Intent intent = null;
        // Status 0 or 5 opens the detail page, 1 opens the map screen with the plan id, 2 opens
        // the result page, and 3 is handled below. Any other status leaves intent null, so the tap
        // does nothing.
        switch (menu.getStatus()) {
            case 0:
            case 5:
                AnalyticsEvents.logEvent(context, "keep_detail");
                intent = new Intent(context.getApplicationContext(), KeepDetailActivity.class);
                break;
            case 1:
                AnalyticsEvents.logEvent(context, "keep_map");
                intent = new Intent(context.getApplicationContext(), KeepActivity.class);
                intent.putExtra("plan_id", menu.getId());
                break;
            case 3:
                // The result page is shown only once; later visits open the detail page
                boolean readDetail = ConfigPrefs.getInstance().getBoolean("keep" + menu.getId(), false);
                if (!readDetail) {
                    ConfigPrefs.getInstance().putBoolean("keep" + menu.getId(), true);
                } else {
                    intent = new Intent(context.getApplicationContext(), KeepDetailActivity.class);
                    break;
                }
            case 2:
                intent = new Intent(context.getApplicationContext(), KeepResultActivity.class);
                break;
        }

        if (intent != null) {
            intent.putExtra("extra_data", menu);
            context.startActivity(intent);
        }
    }

    /**
     * Maps a status to its button image; statuses without a case, such as 4, give 0.
     */
    private int getButtonTextRes(int status) {
        switch (status) {
            case 0:
                return KeepResources.drawable.keep_btn_startstudy;
            case 1:
                return KeepResources.drawable.keep_btn_continue;
            case 2:
                return KeepResources.drawable.keep_btn_toget;
            case 5:
                return KeepResources.drawable.keep_btn_review;
            case 3:
                return KeepResources.drawable.keep_btn_restrat;
            default:
                return 0;
        }
    }

    @Override
    public int getItemCount() {
        return menus.size();
    }

}
