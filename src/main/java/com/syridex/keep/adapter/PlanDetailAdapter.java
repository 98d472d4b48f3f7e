/*
 * Shows a plan's details as a list of mixed rows: one intro row with ability bars, one description
 * row, then one row per step. buildItems flattens the detail object into DetailItem entries. Each
 * entry's type picks both its layout in getLayoutId and its binder in convert. setDetail rebuilds
 * the rows the same way for new data and refreshes the list.
 */
package com.syridex.keep.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syridex.core.adapter.CommonViewHolder;
import com.syridex.core.adapter.ListBaseAdapter;
import com.syridex.keep.KeepResources;
import com.syridex.keep.bean.KeepMenuDetail;

import java.util.ArrayList;
import java.util.List;

public class PlanDetailAdapter extends ListBaseAdapter<PlanDetailAdapter.DetailItem> {
    private Context context;

    public PlanDetailAdapter(Context context, KeepMenuDetail detail) {
        super(buildItems(detail));
        this.context = context;
    }

    /**
     * A null detail yields an empty list. Otherwise the order is intro, then description, then the
     * steps in the order getAll_steps returns them.
     */
    private static List<DetailItem> buildItems(KeepMenuDetail detail) {
        List<DetailItem> list = new ArrayList<>();
        if (detail != null) {
            list.add(new DetailItem(DetailItem.TYPE_INTRO, detail.getPlanIntro()));
            list.add(new DetailItem(DetailItem.TYPE_DESC, detail.getPlan_detail().getDesc()));
            for (KeepMenuDetail.PlanDetailBean.StepsBean step : detail.getPlan_detail().getAll_steps()) {
                list.add(new DetailItem(DetailItem.TYPE_STEP, step));
            }
        }
        return list;
    }

    @Override
    public int getViewTypeCount() {
        // The three types match the three kinds of item buildItems creates; TYPE_OTHER is never
        // built here.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return ((DetailItem) getItem(position)).type;
    }

    @Override
    public int getLayoutId(int position) {
        switch (getItemViewType(position)) {
            case DetailItem.TYPE_INTRO:
                return KeepResources.layout.keep_item_list_menu_detail_intro;
            case DetailItem.TYPE_STEP:
                return KeepResources.layout.keep_item_list_menu_detail_step;
            case DetailItem.TYPE_DESC:
                return KeepResources.layout.keep_item_list_menu_detail_desc;
            case DetailItem.TYPE_OTHER:
            default:
                return 0;
        }
    }

    @Override
    public void convert(CommonViewHolder holder, DetailItem data, int position, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case DetailItem.TYPE_INTRO:
                bindIntro(holder, data);
                break;
            case DetailItem.TYPE_STEP:
                bindStep(holder, data);
                break;
            case DetailItem.TYPE_DESC:
                bindDescription(holder, data);
                break;
            default:
                break;
        }
    }

    private void bindDescription(CommonViewHolder holder, DetailItem data) {
        // Description rows carry the desc value, which is cast to CharSequence here.
        holder.setText(KeepResources.id.keep_desc, (CharSequence) data.data);
    }

    private void bindStep(CommonViewHolder holder, DetailItem data) {
        KeepMenuDetail.PlanDetailBean.StepsBean step = (KeepMenuDetail.PlanDetailBean.StepsBean) data.data;
        holder.setText(KeepResources.id.keep_tv_step_name, step.getName());
        // Tasks are joined one per line and the trailing newline is dropped: tasks "a" and "b"
        // give "a\nb\n", which is trimmed to "a\nb". With no tasks the text is empty.
        StringBuilder sb = new StringBuilder();
        for (String task : step.getTasks()) {
            sb.append(task).append("\n");
        }
        holder.setText(KeepResources.id.keep_tv_step_content, sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "");

    }

    private void bindIntro(CommonViewHolder holder, DetailItem data) {
        KeepMenuDetail.PlanIntro detailBean = (KeepMenuDetail.PlanIntro) data.data;

        // Each ability maps to the child at the same index in this container, so the child order
        // follows the abilitys list.
        LinearLayout layout = (LinearLayout) holder.findView(KeepResources.id.keep_ll_ability_container);
        LayoutInflater inflater = LayoutInflater.from(context);

        // Reuse the ability rows that were inflated on an earlier bind
        for (int i = 0, size = detailBean.abilitys.size(); i < size; i++) {
            KeepMenuDetail.PlanDetailBean.AbilityBean ability = detailBean.abilitys.get(i);

            View child;
            if (i < layout.getChildCount()) {
                child = layout.getChildAt(i);
            } else {
                child = inflater.inflate(KeepResources.layout.keep_item_ability_layout, layout, false);
                layout.addView(child);
            }
            TextView tvAbility = (TextView) child.findViewById(KeepResources.id.keep_tv_ability);
            // The text is the user value, a plus sign, then the plan value in a colored font; for
            // example, user 3 and plan 2 read "3+2" with the 2 colored.
            tvAbility.setText(Html.fromHtml(
                    String.format(ability.getUser() + "+<font color=\"#f8b62d\">" + ability.getPlan() + "</font>")));

            String name = ability.getName();
            ImageView tvAbilityType = (ImageView) child.findViewById(KeepResources.id.keep_tv_ability_name);
            // Ability names with no case in getAbilityNameRes get image resource 0.
            tvAbilityType.setImageResource(getAbilityNameRes(name));

            ProgressBar pb = (ProgressBar) child.findViewById(KeepResources.id.keep_pb_ability);
            // With max 10, user 3 and plan 2, the bar fills to 3 and the secondary bar to 5,
            // showing the planned gain on top of the current level.
            pb.setMax(ability.getMax());
            pb.setProgress(ability.getUser());
            pb.setSecondaryProgress(ability.getUser() + ability.getPlan());
        }
        int count = detailBean.abilitys.size();
        // Rows left over from a longer earlier list are removed: with 5 children and 3 abilities,
        // the 2 views from index 3 on are dropped.
        if (layout.getChildCount() > count) {
            layout.removeViews(count, layout.getChildCount() - count);
        }

    }

    public void setDetail(KeepMenuDetail detail) {
        // Rebuilds the rows with buildItems into the list from getData, so a null detail empties
        // the list.
        List<DetailItem> list = getData();
        list.clear();
        list.addAll(buildItems(detail));
        super.notifyDataSetChanged();
    }

    private int getAbilityNameRes(String name) {
        switch (name) {
            case "oral_communication":
                return KeepResources.drawable.keep_name_oral_communication;
            case "create_association":
                return KeepResources.drawable.keep_name_create_association;
            case "relationships":
                return KeepResources.drawable.keep_name_relationships;
            case "logical_thinking":
                return KeepResources.drawable.keep_name_logical_thinking;
            case "listening_training":
                return KeepResources.drawable.keep_name_listening_training;
            case "personality_training":
                return KeepResources.drawable.keep_name_personality_training;
            case "habits_developing":
                return KeepResources.drawable.keep_name_habits_developing;
            case "reading_comprehension":
                return KeepResources.drawable.keep_name_reading_comprehension;
            default:
                return 0;
        }
    }

    /**
     * One list row: type is one of the TYPE_ constants, and data holds the payload for it. That
     * payload is a PlanIntro for intro rows, the description for desc rows and a StepsBean for
     * step rows; the binders cast data according to type.
     */
    public static class DetailItem {
        public static final int TYPE_INTRO = 0;
        public static final int TYPE_STEP = 1;
        public static final int TYPE_DESC = 2;
        public static final int TYPE_OTHER = 3;

        public int type;
        public Object data;

        public DetailItem(int type, Object data) {
            this.type = type;
            this.data = data;
        }
    }
}
