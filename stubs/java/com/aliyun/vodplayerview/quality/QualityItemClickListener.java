// Stand-in for the Aliyun player view's package-private
// com.aliyun.vodplayerview.quality.QualityItemClickListener (vendor SDK demo view, not served): a
// tapped row closes the popup and reports its quality.
package com.aliyun.vodplayerview.quality;

import android.view.View;
import android.widget.AdapterView;

class QualityItemClickListener implements AdapterView.OnItemClickListener {
    final QualityPopup qualityPopup;

    QualityItemClickListener(QualityPopup qualityPopup) {
        this.qualityPopup = qualityPopup;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        qualityPopup.dismiss();
        if (qualityPopup.listener != null) {
            qualityPopup.listener.onQualitySelect(qualityPopup.qualities.get(position));
        }
    }
}
