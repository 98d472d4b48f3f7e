/*
 * Shows the notice text passed in the "notice" extra and returns the user's choice to the caller
 * as a result code. Yes returns 1000, and no returns 2000. Leaving by Back keeps Activity's
 * default result, RESULT_CANCELED.
 */
package com.syridex.dubbing.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syridex.dubbing.R;

public class DubNoticeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dub_notice);
        String noticeText = getIntent().getStringExtra("notice");
        ((TextView) findViewById(R.id.notice_text)).setText(noticeText);
        findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(1000);
                finish();
            }
        });

        findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(2000);
                finish();
            }
        });
    }
}
