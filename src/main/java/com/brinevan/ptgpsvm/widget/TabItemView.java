/*
 * A tab cell that inflates its layout into itself and uses xUtils to fill its annotated view
 * fields. setTabContent stores the focused and unfocused icons and shows the unfocused one;
 * setFocus swaps the icon and text color. If listening is switched on before the view is attached,
 * it registers with EventBus while attached. Push-message events then show or hide the red dot on
 * the message tab.
 */
package com.brinevan.ptgpsvm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinevan.ptgpsvm.R;
import com.brinevan.ptgpsvm.common.utils.MsgUtils;
import com.brinevan.ptgpsvm.events.PushMsgStatuEvent;
import com.brinevan.ptgpsvm.pojo.TabInfo;

import de.greenrobot.event.EventBus;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TabItemView extends RelativeLayout {

    @ViewInject(R.id.tab_icon_img)
    protected ImageView mTabIconImg;
    /**
     * The same view as this, because init inflates the layout with this as the root.
     */
    protected View rootView;
    @ViewInject(R.id.red_point_img)
    private ImageView mHotPointImg;
    @ViewInject(R.id.tab_name_tv)
    private TextView mTabNameTv;
    @ViewInject(R.id.left_divide_line)
    private View mDivideView;
    private Context mContext;
    private int mFocusId;
    private boolean isNeedListen;
    private int mUnfocusId;
    private String mTabname,tabId;

    /**
     * EventBus delivers events to methods named onEventMainThread on the main thread. Only the tab
     * whose id equals TabInfo.TabId.MESSAGE reacts; MsgUtils.isNoNewMsg decides whether the dot is
     * shown.
     */
    public void onEventMainThread(PushMsgStatuEvent messageEvent) {
        if (TabInfo.TabId.MESSAGE.equals(tabId)){
            if (MsgUtils.isNoNewMsg()) {
                mHotPointImg.setVisibility(View.GONE);
            } else {
                mHotPointImg.setVisibility(View.VISIBLE);
            }
        }
    }

    public TabItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    public TabItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public TabItemView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        // attachToRoot is true, so the layout's children become children of this view, and
        // injection then looks up the @ViewInject fields under it.
        rootView = LayoutInflater.from(mContext).inflate(R.layout.widget_tab_item_layout, this, true);
        x.view().inject(rootView);
    }

    public void setTabContent(int focusId, int unfocusId, String tabId, String name) {
        mFocusId = focusId;
        mUnfocusId = unfocusId;
        mTabname = name;
        this.tabId=tabId;
        mTabNameTv.setText(mTabname);
        // Every tab starts unfocused until setFocus(true) is called.
        mTabIconImg.setImageResource(mUnfocusId);
    }

    /**
     * Read only in onAttachedToWindow and onDetachedFromWindow, so it has to be set before the
     * view is attached.
     */
    public void setListenedAcition(boolean isNeedListen) {
        this.isNeedListen = isNeedListen;
    }

    public void setFocus(boolean isFocus) {
        if (isFocus) {
            mTabIconImg.setImageResource(mFocusId);
            mTabNameTv.setTextColor(mContext.getResources().getColor(R.color.normal_text_color_blue));
        } else {
            mTabIconImg.setImageResource(mUnfocusId);
            mTabNameTv.setTextColor(mContext.getResources().getColor(R.color.assist_text_color));
        }
    }

    public void hidenRedPoint() {
        mHotPointImg.setVisibility(View.GONE);
    }

    public void showRedPoint() {
        mHotPointImg.setVisibility(View.VISIBLE);
    }

    public void hidenLeftDivideLine() {
        mDivideView.setVisibility(View.GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isNeedListen) {
            // The isRegistered check keeps the view from registering twice on the default bus,
            // which EventBus rejects with an exception.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (isNeedListen) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }
}
