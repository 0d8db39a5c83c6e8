/*
 * Row view for one push message in the post-check list, built like the message row but from
 * msg_post_check_item_layout. Each constructor inflates that layout into this LinearLayout and has
 * xUtils inject the annotated views. setMsg fills the title and time and shows the red dot when
 * unread. setMsgTag keeps a PushMsgInfo apart from the display.
 */
package com.brinevan.ptgpsvm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinevan.ptgpsvm.R;
import com.brinevan.ptgpsvm.pojo.PushMsgInfo;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 显示一条推送消息的标题、时间和未读红点
 */
public class MsgPostCheckItemView extends LinearLayout {

    @ViewInject(R.id.item_content_tv)
    protected TextView contentTextView;
    @ViewInject(R.id.item_enable_flag_ib)
    private ImageButton enableFlagView;
    @ViewInject(R.id.item_value_tv)
    protected TextView valueTextView;
    @ViewInject(R.id.red_point_img)
    private ImageView redpointView;
    /**
     * Only stored and returned through setMsgTag and getMsgTag. setMsg does not touch it, so
     * callers must set the tag themselves when they want the message back from the row.
     */
    private PushMsgInfo msgTag;

    public MsgPostCheckItemView(Context context) {
        super(context);
        init();
    }

    public MsgPostCheckItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MsgPostCheckItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setMsgTag(PushMsgInfo msgTag) {
        this.msgTag = msgTag;
    }

    public PushMsgInfo getMsgTag() {
        return msgTag;
    }

    /**
     * For a read message this leaves the dot's visibility unchanged rather than hiding it, so
     * reusing a row for a read message requires hidenHotPoint.
     */
    public void setMsg(PushMsgInfo pushMsg) {
        contentTextView.setText(pushMsg.title);
        valueTextView.setText(pushMsg.time);
        if (!pushMsg.hasRead) {
            redpointView.setVisibility(VISIBLE);
        }
    }

    public void setContent(String content) {
        contentTextView.setText(content);
    }

    public void hidenHotPoint() {
        redpointView.setVisibility(View.GONE);
    }

    /**
     * Must run before setMsg or setContent, because the text and image fields stay null until
     * inject binds them to the inflated layout.
     */
    protected void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View rootView = inflater.inflate(R.layout.msg_post_check_item_layout, this, true);
        x.view().inject(rootView);
    }
}
