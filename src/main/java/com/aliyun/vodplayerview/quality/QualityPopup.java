/*
 * A dropdown of available video qualities, shown in a PopupWindow above an anchor view. The
 * constructor filters and orders the given codes, then builds a single-choice ListView whose
 * QualityAdapter draws one label per code and colors the current quality differently. showAt
 * creates the PopupWindow on first use, sized to the anchor's width and one rate_item_height per
 * entry, and places it above the anchor. Item clicks go to a QualityItemClickListener constructed
 * with this popup.
 */
package com.aliyun.vodplayerview.quality;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aliyun.vodplayerview.widget.R;

import java.util.LinkedList;
import java.util.List;

public class QualityPopup {

    /**
     * The filtered, ordered codes; row i of the list view shows qualities.get(i).
     */
    List<String> qualities;
    private String selectedQuality;
    private Activity activity;
    private ListView listView;
    private BaseAdapter adapter;
    QualitySelectListener listener;
    private PopupWindow popupWindow;


    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void setQualityListener(QualitySelectListener listener) {
        this.listener = listener;
    }

    public QualityPopup(Activity activity, List<String> qualities, String currentQuality) {
        this.activity = activity;
        // qualities must not be null, because filterQualities iterates over it directly.
        this.qualities = filterQualities(qualities);
        this.selectedQuality = currentQuality;

        adapter = new QualityAdapter();

        listView = (ListView) LayoutInflater.from(this.activity).inflate(R.layout.alivc_dialog_quality_list, null);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setVerticalScrollBarEnabled(false);
        listView.setHorizontalScrollBarEnabled(false);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new QualityItemClickListener(this));
    }

    // Keeps only known quality codes, ordered from lowest to original.
    private List<String> filterQualities(List<String> qualities) {
        // Each slot only records whether its code appeared. Duplicates collapse into one entry and
        // unknown codes are dropped, so the input [HD, LD, XX, HD] gives [LD, HD].
        String ld = null;
        String sd = null;
        String hd = null;
        String fhd = null;
        String k2 = null;
        String k4 = null;
        String od = null;
        for (String q : qualities) {
            if ("LD".equals(q)) {
                ld = "LD";
            } else if ("SD".equals(q)) {
                sd = "SD";
            } else if ("HD".equals(q)) {
                hd = "HD";
            } else if ("FHD".equals(q)) {
                fhd = "FHD";
            } else if ("2K".equals(q)) {
                k2 = "2K";
            } else if ("4K".equals(q)) {
                k4 = "4K";
            } else if ("OD".equals(q)) {
                od = "OD";
            }
        }

        // The fixed append order LD, SD, HD, FHD, 2K, 4K, OD sets the display order whatever order
        // the input had.
        List<String> out = new LinkedList<>();
        if (!TextUtils.isEmpty(ld)) {
            out.add(ld);
        }
        if (!TextUtils.isEmpty(sd)) {
            out.add(sd);
        }
        if (!TextUtils.isEmpty(hd)) {
            out.add(hd);
        }
        if (!TextUtils.isEmpty(fhd)) {
            out.add(fhd);
        }
        if (!TextUtils.isEmpty(k2)) {
            out.add(k2);
        }
        if (!TextUtils.isEmpty(k4)) {
            out.add(k4);
        }
        if (!TextUtils.isEmpty(od)) {
            out.add(od);
        }
        return out;
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * The window is built once and then reused, so its size reflects the anchor width and the
     * entry count at the first call; later calls only place it again.
     */
    public void showAt(View location) {
        if (popupWindow == null) {
            int width = location.getWidth();
            // For example, four qualities with a 40 px item height give a popup 160 px tall.
            int height = activity.getResources().getDimensionPixelSize(R.dimen.rate_item_height) * qualities.size();
            popupWindow = new PopupWindow(listView, width, height);
            // Giving the window a background together with outside-touchable lets a touch outside
            // the popup dismiss it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
        }
        int[] locationInWindow = new int[2];
        location.getLocationInWindow(locationInWindow);
        // Coordinates are window coordinates: the popup's top edge sits its own height plus 20 px
        // above the anchor's top. For example, an anchor at y=900 and a 160 px popup put the popup
        // at y=720.
        popupWindow.showAtLocation(location, Gravity.NO_GRAVITY, locationInWindow[0], locationInWindow[1] - popupWindow.getHeight() - 20);
    }

    public interface QualitySelectListener {
        void onQualitySelect(String quality);
    }

    /**
     * Row data is read by position straight from qualities, since getItem returns null; each
     * getView call inflates a new row.
     */
    private class QualityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return qualities != null ? qualities.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView item = (TextView) LayoutInflater.from(activity).inflate(R.layout.ratetype_item, null);
            if (qualities != null) {
                String q = qualities.get(position);
                item.setText(QualityType.fromCode(q).getLabel());
                // The match is by code, so a currentQuality that is absent from the filtered list
                // highlights no row.
                if (q.equals(selectedQuality)) {
                    item.setTextColor(activity.getResources().getColor(R.color.color_rate_focused));
                } else {
                    item.setTextColor(activity.getResources().getColor(R.color.color_normal_white));
                }
            }
            return item;
        }
    }
}
