/*
 * Shows a paged list of vehicles with each vehicle's plate number, GPS online status and running
 * state, each with an icon. PaginationListView drives paging through the listener callbacks.
 * loadNextPage receives the last id and sends a request through execProcess. The
 * CarStateResultEvent then arrives in onEventMainThread, which appends the rows through updateData
 * and decides whether more pages exist. The hasLoadFinished flag is shared between that event
 * handler and hasNextPage. A wait dialog shown at start stays up until firstPageDataLoaded, and an
 * empty first response shows the no-data layout instead of the list.
 */
package com.brinevan.ptgpsvm.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinevan.ptframe.view.BaseActivity;
import com.brinevan.ptgpsvm.R;
import com.brinevan.ptgpsvm.bean.request.CarStateReqBean;
import com.brinevan.ptgpsvm.bean.response.CarStateResBean;
import com.brinevan.ptgpsvm.events.responseEvent.CarStateResultEvent;
import com.brinevan.ptgpsvm.pojo.UserCacheData;
import com.brinevan.ptgpsvm.widget.PaginationListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_car_state_list)
public class CarStateListActivity extends BaseActivity implements PaginationListView.PaginationListListener{

    /**
     * Set when a response has fewer than EACH_PAGE_NUMBER rows, or is empty after rows are already
     * showing; hasNextPage then reports that no further pages exist.
     */
    private boolean hasLoadFinished;
    private UserCacheData userCacheData;
    /**
     * Expected page size; a page shorter than this is treated as the last one.
     */
    private static final int EACH_PAGE_NUMBER = 20;

    @ViewInject(R.id.car_state_listview)
    private PaginationListView listView;
    @ViewInject(R.id.car_state_no_data_layout)
    private LinearLayout carStateNoDataLayout;

    /**
     * Matched exactly against the row's state string in initViewData to pick the state icon; any
     * other state value gets no icon.
     */
    private final String STATE_STARTED = "启动";
    private final String STATE_ALARM = "报警";
    private final String STATE_DOWN = "熄火";
    Drawable onLineIcon;
    Drawable offLineIcon;
    Drawable alarmIcon;
    Drawable stopIcon;
    Drawable startIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkAndRun(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    /**
     * Each icon needs explicit bounds because setCompoundDrawables draws a drawable at its
     * existing bounds; here they are set to the drawable's minimum size.
     */
    private void init() {
        userCacheData = UserCacheData.load();
        offLineIcon = getResources().getDrawable(R.mipmap.car_state_offline);
        offLineIcon.setBounds(0, 0, offLineIcon.getMinimumWidth(), offLineIcon.getMinimumHeight());
        onLineIcon = getResources().getDrawable(R.mipmap.car_state_online);
        onLineIcon.setBounds(0, 0, onLineIcon.getMinimumWidth(), onLineIcon.getMinimumHeight());
        startIcon = getResources().getDrawable(R.mipmap.car_state_started);
        startIcon.setBounds(0, 0, startIcon.getMinimumWidth(), startIcon.getMinimumHeight());
        alarmIcon = getResources().getDrawable(R.mipmap.car_state_alarm);
        alarmIcon.setBounds(0, 0, alarmIcon.getMinimumWidth(), alarmIcon.getMinimumHeight());
        stopIcon = getResources().getDrawable(R.mipmap.car_state_stoped);
        stopIcon.setBounds(0, 0, stopIcon.getMinimumWidth(), stopIcon.getMinimumHeight());

        listView.setPreLoadNumber(1);
        listView.setListItemResId(R.layout.car_state_list_item_layout);
        // The item layout and the listener are set before load() so they are already in place when
        // loading starts.
        listView.setPaginationListListener(this);
        listView.load();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        // This wait dialog stays open until firstPageDataLoaded dismisses it.
        showAlertDialog(BaseActivity.AlertDialogType.Wait,R.string.common_wait_msg);
    }

    /**
     * A null or empty lastId, as on the first page, is sent as "0"; later pages pass the vehicleId
     * of the last row received.
     */
    private void loadStateData(String lastId) {
        CarStateReqBean reqBean = new CarStateReqBean();
        reqBean.userId = userCacheData.getAccount();
        reqBean.lastId = TextUtils.isEmpty(lastId)?"0":lastId;
        execProcess(reqBean,CarStateResultEvent.class,CarStateResBean.class);
    }

    /**
     * Looks up the three row TextViews once so initViewData can fill them without searching the
     * row again.
     */
    @Override
    public Object initViewHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.carPlateNum = (TextView) view.findViewById(R.id.car_state_plate_num);
        holder.carLocAble = (TextView) view.findViewById(R.id.car_state_loc);
        holder.carState = (TextView) view.findViewById(R.id.car_state_sta);
        return holder;
    }

    @Override
    public void initViewData(Object data, Object viewHolder) {
        // Data or holders of any other type are ignored and the row is left unchanged.
        if(!(data instanceof CarStateResBean.StateBean)||!(viewHolder instanceof ViewHolder)){ return; }
        CarStateResBean.StateBean viewData = (CarStateResBean.StateBean) data;
        ViewHolder holder = (ViewHolder) viewHolder;
        holder.carPlateNum.setText(viewData.vehicleNo);
        // A gps value of 1 means online; any other value, including 0, shows offline.
        if (viewData.gps == 1){
            holder.carLocAble.setCompoundDrawables(onLineIcon,null,null,null);
            holder.carLocAble.setText(getString(R.string.car_state_online));
        }else {
            holder.carLocAble.setCompoundDrawables(offLineIcon,null,null,null);
            holder.carLocAble.setText(getString(R.string.car_state_offline));
        }
        holder.carState.setText(viewData.state);
        // Passing null when the state matches none of the three constants clears any icon set on
        // this view earlier.
        Drawable tempIcon = null;
        if (STATE_STARTED.equals(viewData.state)){
            tempIcon = startIcon;
        }else if (STATE_ALARM.equals(viewData.state)){
            tempIcon = alarmIcon;
        }else if(STATE_DOWN.equals(viewData.state)){
            tempIcon = stopIcon;
        }
        holder.carState.setCompoundDrawables(tempIcon,null,null,null);
    }

    @Override
    public boolean hasNextPage(int i) {
        return !hasLoadFinished;
    }

    @Override
    public void loadNextPage(String lastId) {
        loadStateData(lastId);
    }

    @Override
    public void loadFirstPageDataStart() {
    }

    @Override
    public void firstPageDataLoaded() {
        dismissAlertDialog();
    }

    public void onEventMainThread(CarStateResultEvent event){
        // Events rejected by checkEvent are dropped without touching the list.
        if (!checkEvent(event)){
            return;
        }
        CarStateResBean carStateResBean = event.getData();
        // An empty page with the list already visible means earlier pages exist, so it only ends
        // paging. If the list is still hidden, nothing was ever loaded, so the no-data layout is
        // shown.
        if(carStateResBean.state == null || !(carStateResBean.state.size() > 0)){
            if (listView.getVisibility() == View.VISIBLE){
                hasLoadFinished = true;
            }else {
                carStateNoDataLayout.setVisibility(View.VISIBLE);
            }
            return;
        }

        if (listView.getVisibility()!=View.VISIBLE){
            listView.setVisibility(View.VISIBLE);
        }

        // Example: a page of 20 rows keeps paging open, while a page of 7 rows marks the end.
        if (carStateResBean.state.size()<EACH_PAGE_NUMBER){
            hasLoadFinished = true;
        }
        addData(carStateResBean.state);
    }

    /**
     * Copies the rows into an ArrayList for updateData. The caller returns early on empty pages,
     * so the last element always exists here, and its vehicleId becomes the lastId for the next
     * request.
     */
    private void addData(List<CarStateResBean.StateBean> list){
        ArrayList<CarStateResBean.StateBean> dataSet = new ArrayList<>();
        for (CarStateResBean.StateBean tempData:list){
            dataSet.add(tempData);
        }
        String lastId = dataSet.get(dataSet.size()-1).vehicleId;
        listView.updateData(dataSet,lastId);
    }

    private final class ViewHolder{
        private TextView carPlateNum;
        private TextView carLocAble;
        private TextView carState;
    }

    /**
     * Every exit from this screen, including Back, reports RESULT_OK to the caller.
     */
    @Override
    public void finish() {
        setResult(RESULT_OK);
        super.finish();
    }
}
