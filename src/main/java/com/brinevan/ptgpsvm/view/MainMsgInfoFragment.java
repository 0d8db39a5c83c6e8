/*
 * Shows six categories of pushed alert messages as items with unread-count badges, built from the
 * locally stored push message list. initRedPotView recounts the total and unread messages of each
 * type from PushMsgInfoDao, then writes badges and enabled states to the six FunctionItemView
 * fields. It runs once when the view is created (through checkAndRun) and again on every
 * PushMsgStatuEvent. The per-type counter fields are shared between that recount and the click
 * handlers, which open PushMsgListActivity for a type only while its total is above zero, put the
 * type under MSG_KIND and launch with REQ_CODE.
 */
package com.brinevan.ptgpsvm.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinevan.ptframe.request.event.ResponseEvent;
import com.brinevan.ptgpsvm.R;
import com.brinevan.ptgpsvm.dao.PushMsgInfoDao;
import com.brinevan.ptgpsvm.events.PushMsgStatuEvent;
import com.brinevan.ptgpsvm.pojo.PushMsgInfo;
import com.brinevan.ptgpsvm.pojo.TabInfo;
import com.brinevan.ptgpsvm.view.base.TabHostFragmentBase;
import com.brinevan.ptgpsvm.widget.FunctionItemView;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_message_layout)
public class MainMsgInfoFragment extends TabHostFragmentBase {
    private String nameStr;
    /**
     * Copied from TabInfo through the arguments bundle; when true, onCreateView calls
     * onFragmentSelected itself at creation.
     */
    private boolean isInitFocus = false;

    /**
     * Intent extra key under which each click handler puts the PushMsgInfo.MsgType value that
     * PushMsgListActivity receives.
     */
    static final String MSG_KIND = "msg_kind";

    @ViewInject(R.id.overspeed_message_fiv)
    private FunctionItemView overSpeedMsgItem;

    @ViewInject(R.id.power_down_fiv)
    private FunctionItemView powerDownMsgItem;

    @ViewInject(R.id.press_warning_fiv)
    private FunctionItemView pressMsgItem;

    @ViewInject(R.id.oil_add_fiv)
    private FunctionItemView oilAddMsgItem;

    @ViewInject(R.id.oil_dec_fiv)
    private FunctionItemView oilDecMsgItem;

    @ViewInject(R.id.post_check_fiv)
    private FunctionItemView postCheckMsgItem;

    /**
     * Upper bound for a badge: 150 unread messages of one type are shown as 99.
     */
    private static final int MAX_SHOW_NUMBER = 99;

    private static final int REQ_CODE = 1011;

    public static final int RESULT_CODE = 1012;

    // 未读各消息数目
    private int overSpeedNewMsgNum = 0;
    private int powerDownNewMsgNum = 0;
    private int wheelPressNewMsgNum = 0;
    private int oilAddNewMsgNum = 0;
    private int oilDecNewMsgNum = 0;
    private int postCheckNewMsgNum = 0;

    // 各消息总数目
    private int overSpeedMsgNum = 0;
    private int powerDownMsgNum = 0;
    private int wheelPressMsgNum = 0;
    private int oilAddMsgNum = 0;
    private int oilDecMsgNum = 0;
    private int postCheckMsgNum = 0;

    /**
     * Stores columnName and isInitFocus in the arguments bundle under "name" and "is_init_focus",
     * the keys onCreate reads back; fragment arguments are restored by Android when the fragment
     * is recreated, unlike plain fields.
     */
    public static TabHostFragmentBase createFragment(TabInfo tabInfo) {
        MainMsgInfoFragment fragment = new MainMsgInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("name", tabInfo.columnName);
        bundle.putBoolean("is_init_focus", tabInfo.isInitFocus);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: the fragment is built through createFragment, which always sets a bundle;
        // without it getArguments returns null and the next line throws.
        Bundle bundle = getArguments();
        nameStr = bundle.getString("name");
        // A missing key falls back to false, so the tab is treated as not initially focused.
        isInitFocus = bundle.getBoolean("is_init_focus", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        checkAndRun(new Runnable() {
            @Override
            public void run() {
                loadView();
            }
        });
        // An initially focused tab gets its selection hook here, during view creation.
        if (isInitFocus)
            onFragmentSelected();
        return view;
    }

    @Override
    public void onFragmentSelected() {
        setVisiableMenuItem(null);
    }

    private void loadView() {
        initRedPotView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * No network responses are handled by this tab; its only refresh trigger is the
     * PushMsgStatuEvent overload.
     */
    @Override
    public void onEventMainThread(ResponseEvent event) {
    }

    /**
     * 设置功能item是否可用
     *
     * @param msgItem 指定消息类型图标item
     * @param msgNum  指定类型消息总数目
     */
    private void setFuncionItemEnable(FunctionItemView msgItem, int msgNum) {
        // Enabled state follows the total, not the unread count, so a type whose messages are all
        // read stays enabled; zero or a negative count disables it.
        if (msgNum <= 0) {
            msgItem.setEnable(false);
        } else {
            msgItem.setEnable(true);
        }
    }

    /**
     * 设置功能Item的数字
     *
     * @param msgItem 指定消息类型图标item
     * @param msgNum  指定类型消息未读数目
     */
    private void setFuncionItemNumber(FunctionItemView msgItem, int msgNum) {
        // Three cases: 0 unread hides the badge, 5 shows 5, 120 is capped to MAX_SHOW_NUMBER and
        // shows 99.
        if (msgNum > 0 && msgNum <= MAX_SHOW_NUMBER) {
            msgItem.setHotNumber(msgNum);
        } else if (msgNum > MAX_SHOW_NUMBER) {
            msgItem.setHotNumber(MAX_SHOW_NUMBER);
        } else {
            msgItem.hidenHotNumber();
        }
    }

    @Event(R.id.overspeed_message_fiv)
    private void doClickOverSpeedMsg(View view) {
        // Same rule as the enabled state: with a total of zero the tap does nothing, whatever the
        // view's own enabled handling does.
        if (overSpeedMsgNum > 0) {
            Intent intent = new Intent(getActivity(), PushMsgListActivity.class);
            intent.putExtra(MSG_KIND, PushMsgInfo.MsgType.OVER_SPEED_MSG);
            checkAndRunForResult(intent, REQ_CODE);
        }
    }

    @Event(R.id.power_down_fiv)
    private void doClickPowerDownMsg(View view) {
        if (powerDownMsgNum > 0) {
            Intent intent = new Intent(getActivity(), PushMsgListActivity.class);
            intent.putExtra(MSG_KIND, PushMsgInfo.MsgType.POWER_OFF_MSG);
            checkAndRunForResult(intent, REQ_CODE);
        }
    }

    @Event(R.id.press_warning_fiv)
    private void doClickWheelPressWarningMsg(View view) {
        if (wheelPressMsgNum > 0) {
            Intent intent = new Intent(getActivity(), PushMsgListActivity.class);
            intent.putExtra(MSG_KIND, PushMsgInfo.MsgType.PRESS_WARING_MSG);
            checkAndRunForResult(intent, REQ_CODE);
        }
    }

    @Event(R.id.oil_dec_fiv)
    private void doClickOilDecWarningMsg(View view) {
        if (oilDecMsgNum > 0) {
            Intent intent = new Intent(getActivity(), PushMsgListActivity.class);
            intent.putExtra(MSG_KIND, PushMsgInfo.MsgType.OIL_DEC_MSG);
            checkAndRunForResult(intent, REQ_CODE);
        }
    }

    @Event(R.id.oil_add_fiv)
    private void doClickOilAddMsg(View view) {
        if (oilAddMsgNum > 0) {
            Intent intent = new Intent(getActivity(), PushMsgListActivity.class);
            intent.putExtra(MSG_KIND, PushMsgInfo.MsgType.OIL_ADD_MSG);
            checkAndRunForResult(intent, REQ_CODE);
        }
    }

    @Event(R.id.post_check_fiv)
    private void doClickPostCheck(View view) {
        if (postCheckMsgNum > 0) {
            Intent intent = new Intent(getActivity(), PushMsgListActivity.class);
            // Each handler differs only in its counter, its MsgType and its view id; all of them
            // reuse REQ_CODE.
            intent.putExtra(MSG_KIND, PushMsgInfo.MsgType.POST_CHECK_MSG);
            checkAndRunForResult(intent, REQ_CODE);
        }
    }

    /**
     * 读取状态发生改变后，刷新界面
     */
    public void onEventMainThread(PushMsgStatuEvent event) {
        // Recounting everything from storage, instead of adjusting one counter, means the screen
        // matches the stored read flags whichever message changed.
        initRedPotView();
    }

    private void initRedPotView() {
        // The counters are fields incremented with ++, so they must be zeroed first; without it,
        // three stored over-speed messages would show a total of 6 on the second refresh.
        numberClear();
        // A null list is treated like an empty one: every count stays zero, every badge is hidden
        // and every item is disabled.
        List<PushMsgInfo> msgList = PushMsgInfoDao.getInstance().getPushMsgList();
        if (msgList != null) {
            for (PushMsgInfo infoMsg : msgList) {
                // Calling equals on the constant keeps a message with a null type from throwing;
                // messages of any type not listed here are skipped and counted nowhere.
                if (PushMsgInfo.MsgType.OVER_SPEED_MSG.equals(infoMsg.type)) {
                    // 超速告警
                    overSpeedMsgNum++;
                    // Only messages with hasRead false add to the unread count; read ones add to
                    // the total alone.
                    if (!infoMsg.hasRead)
                        overSpeedNewMsgNum++;
                } else if (PushMsgInfo.MsgType.POWER_OFF_MSG.equals(infoMsg.type)) {
                    // 断电告警
                    powerDownMsgNum++;
                    if (!infoMsg.hasRead)
                        powerDownNewMsgNum++;
                } else if (PushMsgInfo.MsgType.PRESS_WARING_MSG.equals(infoMsg.type)) {
                    // 胎压告警
                    wheelPressMsgNum++;
                    if (!infoMsg.hasRead)
                        wheelPressNewMsgNum++;
                } else if (PushMsgInfo.MsgType.OIL_ADD_MSG.equals(infoMsg.type)) {
                    // 加油通知
                    oilAddMsgNum++;
                    if (!infoMsg.hasRead)
                        oilAddNewMsgNum++;
                } else if (PushMsgInfo.MsgType.OIL_DEC_MSG.equals(infoMsg.type)) {
                    // 减油告警
                    oilDecMsgNum++;
                    if (!infoMsg.hasRead)
                        oilDecNewMsgNum++;
                } else if (PushMsgInfo.MsgType.POST_CHECK_MSG.equals(infoMsg.type)) {
                    // 口岸检查
                    postCheckMsgNum++;
                    if (!infoMsg.hasRead)
                        postCheckNewMsgNum++;
                }
            }
        }
        // Badges take the unread counts and the enabled state takes the totals, so a type with 4
        // messages, all read, shows no badge but can still be opened.
        setFuncionItemNumber(overSpeedMsgItem, overSpeedNewMsgNum);
        setFuncionItemNumber(powerDownMsgItem, powerDownNewMsgNum);
        setFuncionItemNumber(pressMsgItem, wheelPressNewMsgNum);
        setFuncionItemNumber(oilAddMsgItem, oilAddNewMsgNum);
        setFuncionItemNumber(oilDecMsgItem, oilDecNewMsgNum);
        setFuncionItemNumber(postCheckMsgItem, postCheckNewMsgNum);
        setFuncionItemEnable(overSpeedMsgItem, overSpeedMsgNum);
        setFuncionItemEnable(powerDownMsgItem, powerDownMsgNum);
        setFuncionItemEnable(pressMsgItem, wheelPressMsgNum);
        setFuncionItemEnable(oilAddMsgItem, oilAddMsgNum);
        setFuncionItemEnable(oilDecMsgItem, oilDecMsgNum);
        setFuncionItemEnable(postCheckMsgItem, postCheckMsgNum);
    }

    /**
     * 各类型消息未读数和总数数目清零
     */
    private void numberClear() {
        // Zeroes all twelve counters, the six totals and the six unread counts, in no required
        // order.
        overSpeedNewMsgNum = 0;
        powerDownNewMsgNum = 0;
        overSpeedMsgNum = 0;
        powerDownMsgNum = 0;
        wheelPressMsgNum = 0;
        wheelPressNewMsgNum = 0;
        postCheckNewMsgNum = 0;
        oilAddMsgNum = 0;
        oilDecMsgNum = 0;
        oilAddNewMsgNum = 0;
        oilDecNewMsgNum = 0;
        postCheckMsgNum = 0;
    }
}
