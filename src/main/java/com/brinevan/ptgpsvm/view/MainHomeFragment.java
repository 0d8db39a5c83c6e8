/*
 * Runs the home tab of a vehicle-tracking screen: a map of marked cars, online and offline
 * counters, and a plate search box with live suggestions. Each request is built from the current
 * login's id and code and sent through execProcess. Each reply comes back as an event to one of
 * the onEventMainThread overloads, which updates the map, the counters or the suggestion list.
 * Choosing a suggestion, or pressing add with a full plate, either focuses a car that is already
 * marked or asks for its position, and addCarsInfo then sorts the reply into cars to draw and cars
 * to report. The organize screen and the status list return through onActivityResult, which
 * compares the marked cars with the new selection or refreshes the counters.
 */
package com.brinevan.ptgpsvm.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinevan.ptframe.request.event.RequestEvent;
import com.brinevan.ptframe.utils.CommonUtil;
import com.brinevan.ptframe.utils.ParseUtils;
import com.brinevan.ptframe.view.BaseActivity;
import com.brinevan.ptgpsvm.R;
import com.brinevan.ptgpsvm.bean.request.GetCarPositionReqBean;
import com.brinevan.ptgpsvm.bean.request.GetCarStatuReqBean;
import com.brinevan.ptgpsvm.bean.request.GetSearchSuggReqBean;
import com.brinevan.ptgpsvm.bean.response.GetCarPositionResBean;
import com.brinevan.ptgpsvm.bean.response.GetCarStatuResBean;
import com.brinevan.ptgpsvm.bean.response.GetSearchSuggResBean;
import com.brinevan.ptgpsvm.common.utils.PositionUtils;
import com.brinevan.ptgpsvm.dao.LoginInfoDao;
import com.brinevan.ptgpsvm.events.CarWatchResultEvent;
import com.brinevan.ptgpsvm.events.responseEvent.GetCarPositionEvent;
import com.brinevan.ptgpsvm.events.responseEvent.GetCarStatuResEvent;
import com.brinevan.ptgpsvm.events.responseEvent.GetSearchSuggEvent;
import com.brinevan.ptgpsvm.pojo.CarPostionInfo;
import com.brinevan.ptgpsvm.pojo.LoginInfo;
import com.brinevan.ptgpsvm.pojo.SimpleCarRecord;
import com.brinevan.ptgpsvm.pojo.Suggestion;
import com.brinevan.ptgpsvm.pojo.TabInfo;
import com.brinevan.ptgpsvm.view.base.TabHostFragmentBase;
import com.brinevan.ptgpsvm.widget.HomeMapView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * xUtils inflates fragment_home for this fragment and fills the ViewInject fields and the Event
 * click handlers from that layout.
 */
@ContentView(R.layout.fragment_home)
public class MainHomeFragment extends TabHostFragmentBase {
    /**
     * The suggestion list shows this many rows at most before it switches to a fixed, scrolling
     * height.
     */
    private static final int MAX_RESULT_NUMBER = 5;
    /**
     * Request codes that onActivityResult uses to tell the organize screen's result apart from the
     * status list's result.
     */
    private static final int CAR_LEVEL_SELECTED = 1002;
    private static final int CAR_STATU_LIST = 1003;

    @ViewInject(R.id.home_map_view)
    private HomeMapView mapView;

    @ViewInject(R.id.car_online_number_tv)
    private TextView onlineTv;

    @ViewInject(R.id.car_offline_number_tv)
    private TextView offlineTv;

    @ViewInject(R.id.target_position_et)
    private EditText searchInputEt;

    @ViewInject(R.id.result_listview)
    private ListView reusltListView;

    @ViewInject(R.id.list_view_layout)
    private View listViewContainer;

    @ViewInject(R.id.edit_clear_iv)
    private ImageView editClearIv;
    /**
     * Time of the latest keystroke in the search box; suggestion replies to requests made before
     * it are dropped.
     */
    private long lastRequsettime = 0;
    /**
     * Set in init and used by the adapter to inflate row views, so rows can only be built after
     * init has run.
     */
    private LayoutInflater inflater;
    private MyListApapter mAdapter;

    /**
     * Type "1" asks for positions by vehicle id; ids may hold several ids joined by commas, as
     * onActivityResult sends them.
     */
    private void getCarPositionInfo(String vehicleId) {
        LoginInfoDao loginInfoDao = new LoginInfoDao();
        LoginInfo loginInfo = loginInfoDao.getCurrentLoginInfo();
        GetCarPositionReqBean reqBean = new GetCarPositionReqBean();
        reqBean.type = "1";
        reqBean.userId = loginInfo.id;
        reqBean.ids = vehicleId;
        reqBean.code = loginInfo.code;
        execProcess(reqBean, GetCarPositionEvent.class,GetCarPositionResBean.class);
    }

    /**
     * Same request with type "2", which sends the typed plate number instead of an id.
     */
    private void getCarPositionByCarNo(String vehicleNo){
        LoginInfoDao loginInfoDao = new LoginInfoDao();
        LoginInfo loginInfo = loginInfoDao.getCurrentLoginInfo();
        GetCarPositionReqBean reqBean = new GetCarPositionReqBean();
        reqBean.type = "2";
        reqBean.userId = loginInfo.id;
        reqBean.ids = vehicleNo;
        reqBean.code = loginInfo.code;
        execProcess(reqBean, GetCarPositionEvent.class,GetCarPositionResBean.class);
    }

    /**
     * An empty keyword sends nothing and hides the list, so clearing the box also clears the
     * suggestions.
     */
    private void startSuggestionRequest(String keyword){
        if(!TextUtils.isEmpty(keyword)) {
            LoginInfoDao loginInfoDao = new LoginInfoDao();
            LoginInfo loginInfo = loginInfoDao.getCurrentLoginInfo();
            GetSearchSuggReqBean reqBean = new GetSearchSuggReqBean();
            reqBean.userId = loginInfo.id;
            reqBean.keyword = keyword;
            // Stamped after onTextChanged sets lastRequsettime, so the newest request's time is
            // never below it and its reply passes the staleness check.
            reqBean.reqTime = System.currentTimeMillis();
            reqBean.code = loginInfo.code;
            execProcess(reqBean, GetSearchSuggEvent.class, GetSearchSuggResBean.class);
        }else{
            listViewContainer.setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(CarWatchResultEvent event) {
        // Position updates car info and WheelPress updates wheel pressure. Any other value is
        // ignored.
        if (CarWatchResultEvent.WatchKind.Position == event.watchKind) {
            mapView.updateCarInfo(event.carPostionInfo);
        } else if (CarWatchResultEvent.WatchKind.WheelPress == event.watchKind) {
            mapView.updateCarWheelPress(event.wheelPressMap);
        }
    }

    /**
     * An empty vehicle list in the reply means the id or plate matched nothing, so a warning is
     * shown instead of drawing anything.
     */
    public void onEventMainThread(GetCarPositionEvent event){
        if(checkEvent(event,true)){
            GetCarPositionResBean resBean = event.getData();
            if(!CommonUtil.isEmpty(resBean.vehicles)){
                addCarsInfo(resBean.vehicles);
            }else{
                showAlertDialog(BaseActivity.AlertDialogType.Warning, R.string.no_this_car);
            }
        }
    }

    public void onEventMainThread(GetSearchSuggEvent event){
        if(checkEvent(event,false)){
            RequestEvent requestEvent = event.requestEvent;
            GetSearchSuggReqBean reqBean = requestEvent.getData();
            // Ignore responses to requests older than the latest input
            if(reqBean.reqTime >= lastRequsettime) {
                GetSearchSuggResBean resBean = event.getData();
                if (!CommonUtil.isEmpty(resBean.vehicle)) {
                    listViewContainer.setVisibility(View.VISIBLE);
                    showResultInList(resBean.vehicle);
                }else{
                    listViewContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    private void showResultInList(ArrayList<Suggestion> vehicles){
        if(CommonUtil.isEmpty(vehicles)){
            listViewContainer.setVisibility(View.GONE);
        }else{
            ViewGroup.LayoutParams lp = reusltListView.getLayoutParams();
            // The cast applies to the dimension before the multiply, so a 48.5 line height gives
            // 48 * 5 = 240 pixels.
            int hight =  (int)getResources().getDimension(R.dimen.common_line_height) * MAX_RESULT_NUMBER;
            // With 3 results the list wraps its content; with 5 or more it stays at the five-row
            // height and scrolls.
            if(vehicles.size() < MAX_RESULT_NUMBER){
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }else{
                lp.height = hight;
            }

            // The adapter is made on the first results and reused after that, with new data
            // swapped in and the list told to redraw.
            if(mAdapter == null){
                mAdapter = new MyListApapter(vehicles);
                reusltListView.setAdapter(mAdapter);
            }else{
                mAdapter.updateData(vehicles);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Fills the two counters from the status reply; init shows them as 0 until this arrives.
     */
    public void onEventMainThread(GetCarStatuResEvent event){
        if(checkEvent(event,false)){
            GetCarStatuResBean resBean = event.getData();
            onlineTv.setText(getString(R.string.car_online_number_preffix,resBean.online));
            offlineTv.setText(getString(R.string.car_offline_number_preffix,resBean.offline));
        }
    }

    /**
     * Keeps the row's text view found once per row view, so recycled rows skip the lookup.
     */
    private final class ViewHolder {
        private TextView orderName;
    }

    private final class MyListApapter extends BaseAdapter {
        private ArrayList<Suggestion> mData;

        public MyListApapter(ArrayList<Suggestion> data){
            mData = data;
        }

        /**
         * Only swaps the list reference; callers must call notifyDataSetChanged for the list to
         * redraw.
         */
        public void updateData(ArrayList<Suggestion> data){
            mData = data;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            return mData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View view = convertView;
            try {
                Suggestion data = mData.get(i);
                if (convertView == null) {
                    view = inflater.inflate(R.layout.search_suggest_list_item_layout,null);
                    ViewHolder viewHolder = initViewHolder(view);
                    view.setTag(viewHolder);
                    viewHolder.orderName.setText(data.vehicleNo);
                }else{
                    Object obj = view.getTag();
                    if(obj != null && obj instanceof ViewHolder){
                        ViewHolder viewHolder = (ViewHolder)obj;
                        viewHolder.orderName.setText(data.vehicleNo);
                    }else{
                        ViewHolder viewHolder = initViewHolder(view);
                        view.setTag(viewHolder);
                        viewHolder.orderName.setText(data.vehicleNo);
                    }
                }
            } catch (Exception e) {
                view = new View(getContext());
            }
            return view;
        }

        private ViewHolder initViewHolder(View convertView) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.orderName = (TextView)convertView.findViewById(R.id.item_content_tv);
            return viewHolder;
        }
    }

    /**
     * The tab's initial-focus flag travels in the arguments bundle and onCreate reads it back
     * under the same key.
     */
    public static TabHostFragmentBase createFragment(TabInfo tabInfo) {
        TabHostFragmentBase base = new MainHomeFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_init_focus", tabInfo.isInitFocus);
        base.setArguments(bundle);
        return base;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isInitFocus = getArguments().getBoolean("is_init_focus", false);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each change records its time first, so a reply to a request made before this
            // keystroke can be told apart and dropped.
            lastRequsettime = System.currentTimeMillis();
            startSuggestionRequest(s.toString());
            // The clear button is shown only while the box holds text.
            if(!TextUtils.isEmpty(s.toString())){
                editClearIv.setVisibility(View.VISIBLE);
            }else{
                editClearIv.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A car that is already on the map is focused instead of being fetched again;
            // otherwise its position is requested by id.
            Suggestion group = (Suggestion)mAdapter.getItem(position);
            if(mapView.isCarHasMarked(group.vehicleId)){
                mapView.setMapCurrentMark(group.vehicleId);
            }else {
                getCarPositionInfo(group.vehicleId);
            }
            // The adapter gets an empty list and the list container is hidden, so the picked
            // result stays closed.
            mAdapter.updateData(new ArrayList<Suggestion>());
            listViewContainer.setVisibility(View.GONE);
            CommonUtil.hideSoftPanel(editClearIv);
        }
    };

    private boolean isInitFocus = false;

    /**
     * Adds the text and item listeners, shows zero counts, creates the inflater the adapter needs,
     * then asks the server for the car counts.
     */
    private void init(){
        searchInputEt.addTextChangedListener(textWatcher);
        reusltListView.setOnItemClickListener(clickListener);
        onlineTv.setText(getString(R.string.car_online_number_preffix,0));
        offlineTv.setText(getString(R.string.car_offline_number_preffix,0));
        inflater = LayoutInflater.from(getContext());
        startCarStatusRequest();
    }

    private void startCarStatusRequest(){
        LoginInfoDao loginInfoDao = new LoginInfoDao();
        LoginInfo loginInfo = loginInfoDao.getCurrentLoginInfo();
        GetCarStatuReqBean reqBean = new GetCarStatuReqBean();
        reqBean.userId = loginInfo.id;
        reqBean.code = loginInfo.code;
        execProcess(reqBean,GetCarStatuResEvent.class,GetCarStatuResBean.class);
    }

    /**
     * Cars with both coordinates inside the region are drawn; cars with coordinates outside it, or
     * with a negative value, go to the no-location report; cars missing lat or lng go to the
     * no-position report.
     */
    private void addCarsInfo(List<CarPostionInfo> carsList){
        List<CarPostionInfo> noOnLines = new ArrayList<>();
        List<CarPostionInfo> noLocationLines = new ArrayList<>();
        List<CarPostionInfo> needAddCars = new ArrayList<>();
        StringBuilder builder = null;
        for(CarPostionInfo  postionInfo : carsList){
            if(!TextUtils.isEmpty(postionInfo.lat) && !TextUtils.isEmpty(postionInfo.lng)){
                if(isInChina(postionInfo.lat,postionInfo.lng)) {
                    needAddCars.add(postionInfo);
                }else{
                    noLocationLines.add(postionInfo);
                }
            }else{
                noOnLines.add(postionInfo);
            }
        }

        if(needAddCars.size() > 0){
            mapView.addCarList(needAddCars);
        }

        String carNoStrNoOn = builderCarNoString(noOnLines);
        String carNoStrNoLoc = builderCarNoString(noLocationLines);

        // The no-location text comes first; the no-position text is appended after ", ", or starts
        // the message if nothing came before it.
        if(!TextUtils.isEmpty(carNoStrNoLoc)){
            builder = new StringBuilder(getString(R.string.no_location_report,carNoStrNoLoc));
        }

        if(!TextUtils.isEmpty(carNoStrNoOn)){
            if(builder == null){
                builder = new StringBuilder(getString(R.string.no_position_report, carNoStrNoOn));
            }else{
                builder.append(", ").append(getString(R.string.no_position_report, carNoStrNoOn));
            }
        }

        // A toast appears only when at least one car could not be drawn.
        if(builder != null){
            Toast.makeText(getContext(),builder.toString(),Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Joins plate numbers with ", " and returns null for an empty list, which TextUtils.isEmpty
     * treats as empty.
     */
    private String builderCarNoString(List<CarPostionInfo> noOnLines){
        StringBuilder builder = null;
        for(CarPostionInfo positioInfo : noOnLines){
            if(builder == null){
                builder = new StringBuilder(positioInfo.vehicleNo);
            }else{
                builder.append(", ").append(positioInfo.vehicleNo);
            }
        }
        return builder == null ? null : builder.toString();
    }

    private void updateStaticInfo(){

    }

    private boolean isInChina(String lat,String lng){
        double latd = ParseUtils.parseStringtoDouble(lat);
        double lngd = ParseUtils.parseStringtoDouble(lng);
        // Negative latitude or longitude counts as outside before PositionUtils is asked at all.
        return (latd >= 0) && (lngd >= 0) && !PositionUtils.outOfChina(latd,lngd);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When this tab starts focused, its menu items are set up at once, since no selection
        // event has come yet.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if(isInitFocus) {
            onFragmentSelected();
        }

        // init runs through the base class's checkAndRun instead of being called directly.
        checkAndRun(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });

      return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The map view's own lifecycle calls are forwarded here, so it pauses, resumes and is
        // destroyed along with the fragment.
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView.onDestroy();
    }

    @Override
    public void onFragmentSelected() {
        List<Integer> menuList = new ArrayList<>();
        menuList.add(R.id.show_organize);
        setVisiableMenuItem(menuList);
    }

    @Event(R.id.add_car_button)
    private void doClickAddCar(View view) {
        String result = searchInputEt.getEditableText().toString();
        // Plates shorter than 7 characters are rejected before any request, so "AB1234" (6
        // characters) shows a warning.
        if (result.length() < 7) {
            showAlertDialog(BaseActivity.AlertDialogType.Warning, R.string.please_input_right_vno);
        } else {
            getCarPositionByCarNo(result);
        }
    }

    @Event(R.id.car_statu_info_ll)
    private void doClickCarStatu(View view){
        Intent intent = new Intent(getActivity(),CarStateListActivity.class);
        // On an OK result, onActivityResult refreshes the online and offline counts under this
        // request code.
        checkAndRunForResult(intent,CAR_STATU_LIST);
    }

    @Event(R.id.edit_clear_iv)
    private void doClickClearInput(View view){
        // Setting empty text fires onTextChanged, which hides the suggestions and the clear
        // button.
        searchInputEt.setText("");
    }

    @Override
    public void onOptionsItemSelected(int menuId) {
        switch (menuId){
            case R.id.show_organize:{
                ArrayList<SimpleCarRecord> carRecords = mapView.getMarketCarIdList();
                Intent intent = new Intent(getContext(),CarLevelOrgAnimActivity.class);
                // The cars currently marked are passed out. The new selection comes back under
                // RESULT_CAR_LIST_TAG.
                intent.putParcelableArrayListExtra(CarLevelOrgAnimActivity.SELECTED_CAR_LIST_TAG,carRecords);
                startActivityForResult(intent,CAR_LEVEL_SELECTED);
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed returns leave the map and counters untouched.
        if(Activity.RESULT_OK == resultCode){
            if(CAR_LEVEL_SELECTED == requestCode){
                List<SimpleCarRecord> carMarkedList = mapView.getMarketCarIdList();
                ArrayList<SimpleCarRecord> carList = data.getParcelableArrayListExtra(CarLevelOrgAnimActivity.RESULT_CAR_LIST_TAG);
                // Example: marked {A, B} and chosen {B, C}: A is removed from the map, B stays,
                // and only C's position is requested.
                ArrayList<SimpleCarRecord> unMarkcarList = getUnMarkCarList(carList,carMarkedList);
                List<SimpleCarRecord> unSelectedMarkedList = getUnSelectMarkCarList(carList,carMarkedList);
                mapView.removeMarked(unSelectedMarkedList);
                StringBuilder caridStr = null;
                if(!CommonUtil.isEmpty(unMarkcarList)){
                    for(SimpleCarRecord carRecord : unMarkcarList){
                        // Several new ids are joined as "C,D" so that one request fetches all of
                        // them.
                        if(caridStr == null){
                            caridStr = new StringBuilder(carRecord.vehicleId);
                        }else{
                            caridStr.append(",").append(carRecord.vehicleId);
                        }
                    }
                    if(caridStr != null){
                        getCarPositionInfo(caridStr.toString());
                    }
                }
            }else if(CAR_STATU_LIST == requestCode){
                startCarStatusRequest();
            }
        }
    }

    /**
     * Returns the chosen cars whose vehicleId is not among the marked ones; this is a nested scan
     * costing chosen times marked comparisons.
     */
    private ArrayList<SimpleCarRecord> getUnMarkCarList(ArrayList<SimpleCarRecord> carList, List<SimpleCarRecord> marketList){
        ArrayList<SimpleCarRecord> unMarkCarList = new ArrayList<>();
        for(SimpleCarRecord carItem : carList){
            boolean hasMarked = false;
            for(SimpleCarRecord idItem : marketList){
                if(idItem.vehicleId.equals(carItem.vehicleId)){
                    hasMarked = true;
                    break;
                }
            }
            if(!hasMarked){
                unMarkCarList.add(carItem);
            }
        }
        return unMarkCarList;
    }

    /**
     * The reverse check: returns the marked cars whose vehicleId is absent from the chosen list,
     * which are the ones to unmark.
     */
    private List<SimpleCarRecord> getUnSelectMarkCarList(ArrayList<SimpleCarRecord> carList, List<SimpleCarRecord> marketList){
        List<SimpleCarRecord> unSelectMarkCarList = new ArrayList<>();
        for(SimpleCarRecord markedItem : marketList){
            boolean hasSelected = false;
            for(SimpleCarRecord carItem : carList){
                if(markedItem.vehicleId.equals(carItem.vehicleId)){
                    hasSelected = true;
                    break;
                }
            }
            if(!hasSelected){
                unSelectMarkCarList.add(markedItem);
            }
        }
        return unSelectMarkCarList;
    }
}
