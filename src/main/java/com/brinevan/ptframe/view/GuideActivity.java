/*
 * Shows a full-screen guide layout whose resource id arrives as an int Intent extra, and closes
 * when the user taps it. A missing or negative id finishes the activity at once; otherwise the
 * action bar is hidden and the layout is inflated into the guide container.
 */
package com.brinevan.ptframe.view;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.LinearLayout;

import com.brinevan.ptframe.R;
import com.brinevan.ptframe.request.event.ResponseEvent;

public class GuideActivity extends BaseActivity {
    public static final String GUIDE_LAYOUT_ID = "GuideLayoutId";

    private LinearLayout guideContent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_frame);
        guideContent = (LinearLayout) this.findViewById(R.id.guide_content);

        // -1 is the default when the extra is absent, so a missing id takes the finish branch
        // below.
        int guideLayoutId = getIntent().getIntExtra(GUIDE_LAYOUT_ID, -1);
        if (guideLayoutId < 0) {
            finish();
        } else {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            getLayoutInflater().inflate(guideLayoutId, guideContent);
            if (guideContent != null) {
                guideContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GuideActivity.this.finish();
                        // Passing 0 for both animations closes the guide with no exit transition.
                        overridePendingTransition(0, 0);
                    }
                });
            }
        }
    }

    @Override
    public void onEventMainThread(ResponseEvent event) {

    }
}
