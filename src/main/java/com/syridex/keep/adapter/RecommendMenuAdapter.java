/*
 * Lists recommended menus by name, each with an optional time badge, and opens the detail page for
 * a menu on tap, passing the menu as "extra_data". The list passed in is read directly for the
 * count and for each bind, so changes to it appear after the adapter is notified.
 */
package com.syridex.keep.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syridex.core.adapter.RecyclerViewHolder;
import com.syridex.keep.KeepResources;
import com.syridex.keep.activity.KeepDetailActivity;
import com.syridex.keep.bean.KeepMenu;

import java.util.List;

public class RecommendMenuAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {
    public Context context;
    public List<KeepMenu> menus;

    public RecommendMenuAdapter(Context context, List<KeepMenu> menus) {
        this.context = context;
        this.menus = menus;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(KeepResources.layout.keep_item_list_recommend, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // The menu is final so the click listener can send this row's menu rather than whichever
        // menu is bound later.
        final KeepMenu menu = menus.get(position);

        String name = menu.getName();
        holder.setText(KeepResources.id.keep_tv_name, name);
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context.getApplicationContext(), KeepDetailActivity.class);
                intent.putExtra("extra_data", menu);
                context.startActivity(intent);
            }
        });
        // Limit type 0 hides the badge, 1 shows the time logo, and any other value shows the
        // countdown icon. The hide branch is needed because recycled holders keep the badge
        // visibility from their last bind.
        if (menu.getLimit_type() == 0) {
            holder.setVisibleIf(KeepResources.id.keep_iv_time, false);
        } else {
            holder.setVisibleIf(KeepResources.id.keep_iv_time, true);
            holder.setImageResource(KeepResources.id.keep_iv_time, 1 == menu.getLimit_type() ? KeepResources.drawable.keep_logo_time : KeepResources.drawable.keep_ic_countdown);
        }
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context.getApplicationContext(), KeepDetailActivity.class);
                intent.putExtra("extra_data", menu);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return menus.size();
    }
}
