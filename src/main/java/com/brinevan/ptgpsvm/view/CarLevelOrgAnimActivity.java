/*
 * Lets the user pick vehicles by walking down an organisation tree, stacking one full-size page
 * per level in a frame. On start it reads any earlier selection from the intent and requests the
 * hierarchy. When levels come back, it then requests the car list of the user's own unit. Each
 * car-list answer caches the cars on the matching unit and pushes a page of child units, cars, or
 * a no-data view. Opening a unit pushes its level, from cache or through a new request, and the
 * shared listener keeps selectedCarList and the bottom bar in step. Back pops pages until one
 * remains, and confirm returns the selection as the result.
 */
package com.brinevan.ptgpsvm.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinevan.ptframe.request.event.RequestEvent;
import com.brinevan.ptframe.utils.CommonUtil;
import com.brinevan.ptframe.view.BaseActivity;
import com.brinevan.ptgpsvm.R;
import com.brinevan.ptgpsvm.bean.request.CarLevelReqBean;
import com.brinevan.ptgpsvm.bean.request.LevelCarListReqBean;
import com.brinevan.ptgpsvm.bean.response.CarLevelResBean;
import com.brinevan.ptgpsvm.bean.response.LevelCarListResBean;
import com.brinevan.ptgpsvm.dao.LoginInfoDao;
import com.brinevan.ptgpsvm.events.responseEvent.CarLevelResEvent;
import com.brinevan.ptgpsvm.events.responseEvent.LevelCarListResEvent;
import com.brinevan.ptgpsvm.pojo.LoginInfo;
import com.brinevan.ptgpsvm.pojo.SimpleCarRecord;
import com.brinevan.ptgpsvm.pojo.SimpleOrgUnit;
import com.brinevan.ptgpsvm.pojo.UserCacheData;
import com.brinevan.ptgpsvm.widget.CarSelectListView;
import com.brinevan.ptgpsvm.widget.FunctionItemView;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_car_anim_level_org)
public class CarLevelOrgAnimActivity extends BaseActivity {

    /**
     * Key for the returned selection, and also the key read back from the selected-cars screen in
     * onActivityResult.
     */
    public static final String RESULT_CAR_LIST_TAG = "result_car_list";
    /**
     * Key for the selection this screen receives, and also the key it sends on to the
     * selected-cars screen.
     */
    public static final String SELECTED_CAR_LIST_TAG = "selected_car_list";

    /**
     * Request code that onActivityResult matches to recognise the selected-cars screen's answer.
     */
    private static final int SELECTED_CAR_SHOW_REQ = 1002;

    @ViewInject(R.id.bottom_result_layout)
    private View bottomResultLayout;
    @ViewInject(R.id.select_car_comfir)
    private Button selectComfirBtn;
    @ViewInject(R.id.select_car_number_tv)
    private TextView mSelectedCarNo;
    @ViewInject(R.id.select_root_frame)
    private FrameLayout selectFrameRoot;

    /**
     * Loaded on first use and then shared by every page that slides in.
     */
    private Animation inAnimation = null;
    private Animation outAnimation = null;

    /**
     * One params instance reused for every page, so each page fills the frame and covers the pages
     * stacked below it.
     */
    private FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams
            .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    private LayoutInflater inflater;
    /**
     * Flat list of every unit from the hierarchy response, each linked to its parent by
     * parentUnitID. It stays null until a response with levels arrives, and all level lookups
     * iterate it.
     */
    private ArrayList<SimpleOrgUnit> orgUnitList;
    /**
     * Current selection. Callbacks and the selected-cars screen replace it as a whole, and each
     * new page is built with it.
     */
    private ArrayList<SimpleCarRecord> selectedCarList;

    /**
     * Shared by every list page. A selection change refreshes the bottom bar, and a request to
     * open a unit pushes that unit's level.
     */
    public CarSelectListView.UpdateSelectedListener updateSelectedListener = new CarSelectListView
            .UpdateSelectedListener() {
        @Override
        public void updateSelected(ArrayList<SimpleCarRecord> selected) {
            selectedCarList = selected;
            updateBottomView();
        }

        @Override
        public void doshowNextLevel(SimpleOrgUnit nextUnit) {
            startShowNextLevel(nextUnit);
        }
    };

    /**
     * Uses the cars already cached on the unit when present. Otherwise it requests them, and the
     * page is pushed later by the LevelCarListResEvent handler.
     */
    private void startShowNextLevel(SimpleOrgUnit orgUnit) {
        if (orgUnit.hasLoadCarList) {
            showNextLevelView(orgUnit.unitId, orgUnit.carRecords);
        } else {
            startCarListRequest(orgUnit.unitId);
            showAlertDialog(AlertDialogType.Wait, R.string.common_wait_msg);
        }
    }

    private View.OnClickListener levelOnclickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only views tagged with a SimpleOrgUnit react; any other tag, or no tag, is ignored.
            Object obj = v.getTag();
            if (obj != null && obj instanceof SimpleOrgUnit) {
                SimpleOrgUnit orgUnit = (SimpleOrgUnit) obj;
                startShowNextLevel(orgUnit);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkAndRun(new Runnable() {
            @Override
            public void run() {
                // The inflater must exist before showNoDataView runs, which can happen as soon as
                // the first response arrives.
                inflater = LayoutInflater.from(CarLevelOrgAnimActivity.this);
                initViewKind();
            }
        });
    }

    private void initViewKind() {
        selectedCarList = this.getIntent().getParcelableArrayListExtra
                (SELECTED_CAR_LIST_TAG);
        // A caller that passes no selection gets an empty list, so size checks and list pages
        // never see null.
        if (selectedCarList == null) {
            selectedCarList = new ArrayList<SimpleCarRecord>();
        }
        updateBottomView();
        // Only the hierarchy is requested here; its handler starts the car-list request for the
        // user's unit.
        startLevelRequest();
        showAlertDialog(AlertDialogType.Wait, R.string.common_wait_msg);
    }

    /**
     * 发起某个层级下车辆列表请求
     */
    private void startCarListRequest(String uid) {
        // The current login's id and code identify the user, and unitId picks the level. The
        // response handler reads unitId back to know which level was answered.
        LoginInfoDao loginInfoDao = new LoginInfoDao();
        LoginInfo loginInfo = loginInfoDao.getCurrentLoginInfo();
        LevelCarListReqBean reqBean = new LevelCarListReqBean();
        reqBean.userId = loginInfo.id;
        reqBean.code = loginInfo.code;
        reqBean.unitId = uid;
        execProcess(reqBean, LevelCarListResEvent.class, LevelCarListResBean.class);
    }

    /**
     * 发起组织层级加载请求
     */
    private void startLevelRequest() {
        LoginInfoDao loginInfoDao = new LoginInfoDao();
        LoginInfo loginInfo = loginInfoDao.getCurrentLoginInfo();
        CarLevelReqBean reqBean = new CarLevelReqBean();
        reqBean.userId = loginInfo.id;
        reqBean.code = loginInfo.code;
        execProcess(reqBean, CarLevelResEvent.class, CarLevelResBean.class);
    }

    public void onEventMainThread(LevelCarListResEvent event) {
        if (checkEvent(event)) {
            // The unit id comes from the originating request bean, so the response is tied to the
            // unit it was asked for.
            LevelCarListResBean resBean = event.getData();
            RequestEvent requestEvent = event.requestEvent;
            LevelCarListReqBean reqBean = requestEvent.getData();
            // 设置目标层级的数据
            setTargetLevelData(reqBean.unitId, resBean.vehicle);
            showNextLevelView(reqBean.unitId, resBean.vehicle);
        }
    }

    private void setTargetLevelData(String unitId, ArrayList<SimpleCarRecord> vehicle) {
        for (SimpleOrgUnit unitItem : orgUnitList) {
            if (unitItem.unitId.equals(unitId)) {
                unitItem.hasLoadCarList = true;
                unitItem.carRecords = vehicle;
                break;
            }
        }
    }


    /**
     * Picks the page from two facts: whether any unit names this one as parent, and whether it has
     * cars. For example, a unit with two children and no cars gets a page of two unit rows, while
     * a unit with no children and no cars gets the no-data view.
     */
    private void showNextLevelView(String unitId, ArrayList<SimpleCarRecord> vehicle) {
        boolean hasNextLevel = isHaveNextLevel(unitId);
        //检测是否是当前用户组织结构
        UserCacheData userCacheData = UserCacheData.load();
        boolean animFlag = false;
        // The user's own unit is the first page and appears without sliding; every deeper unit
        // slides in.
        if (!userCacheData.unitId.equals(unitId)) {
            animFlag = true;
        }
        if (CommonUtil.isEmpty(vehicle)) {
            // 分为两种情况
            if (!hasNextLevel) {
                // 空白页面 无数据
                showNoDataView(animFlag);
            } else {
                // 可进入下级界面, 下级界面可展示包含车辆的层级
                showLevelOrgList(animFlag, unitId, true);
            }
        } else {
            // 需要展示车辆列表
            if (!hasNextLevel) {
                showCarListView(animFlag, vehicle);
            } else {
                // Child units are listed first, followed by the unit's cars.
                showCarOrUnitListView(animFlag, vehicle, unitId, true);
            }
        }
    }


    public void onEventMainThread(CarLevelResEvent event) {
        if (checkEvent(event, false)) {
            CarLevelResBean resBean = event.getData();
            // The branches are checked in order: car-only mode, then levels, then loose vehicles,
            // then no data. Only the levels branch leaves the wait dialog open, because a second
            // request follows.
            if (resBean.isOnlyShowCarList()) {
                if (CommonUtil.isEmpty(resBean.vehicle)) {
                    showNoDataView(false);
                } else {
                    showCarListView(false, resBean.vehicle);
                }
                dismissAlertDialog();
            } else if (!CommonUtil.isEmpty(resBean.level)) {
                // Must be stored before the car-list request, because its response walks this
                // list.
                orgUnitList = resBean.level;
                // 有子机构
                UserCacheData cacheData = UserCacheData.load();
                // 加载当前用户所在层级的车辆列表
                startCarListRequest(cacheData.unitId);
            } else if (!CommonUtil.isEmpty(resBean.vehicle)) {
                showCarListView(false, resBean.vehicle);
                dismissAlertDialog();
            } else {
                showNoDataView(false);
                dismissAlertDialog();
            }
        }
    }

    private void showLevelOrgList(boolean needAnim, String unitId, boolean
            isMatchParent) {
        // Rows come only from child units (isMatchParent is true here), so this page lists no
        // cars.
        CarSelectListView selectListView = new CarSelectListView(this);
        ArrayList<SimpleCarRecord> carRecord = createUnitCarSimple(unitId, isMatchParent);
        selectListView.setUpdateSelectedListener(updateSelectedListener);
        selectListView.setCarData(selectedCarList, carRecord);
        selectFrameRoot.addView(selectListView, flp);
        // Keeps the newest page last and on top, which is what finish and removeTopView rely on
        // when popping.
        selectListView.bringToFront();
        if (needAnim) {
            if (inAnimation == null) {
                inAnimation = AnimationUtils.loadAnimation(this, R.anim.level_in_translate);
            }
            selectListView.startAnimation(inAnimation);
        }
    }

    /**
     * 初始化当前层级
     *
     * @param levelOrgView  父布局
     * @param unitId        当前层级
     * @param isMatchParent true 按父层级匹配, false 按自身层级匹配
     */
    private void initCurrentLevelOrg(LinearLayout levelOrgView, String unitId, boolean
            isMatchParent) {
        for (SimpleOrgUnit unitItem : orgUnitList) {
            // When isMatchParent is true this picks the children of unitId; when false it picks
            // the unit itself.
            if ((!isMatchParent && unitItem.unitId.equals(unitId)) ||
                    (isMatchParent && unitItem.parentUnitID.equals(unitId))) {
                FunctionItemView functionItem = new FunctionItemView(this);
                functionItem.setContent(unitItem.unitName);
                functionItem.setIconEnable(false);
                functionItem.setEnable(true);
                // The tag carries the unit so levelOnclickListner can open it.
                functionItem.setTag(unitItem);
                functionItem.setOnClickListener(levelOnclickListner);
                levelOrgView.addView(functionItem);
            }
        }
    }

    private void showCarOrUnitListView(boolean needAnim, ArrayList<SimpleCarRecord> vehicle,
                                       String unitId,
                                       boolean isMatchParent) {
        CarSelectListView selectListView = new CarSelectListView(this);
        ArrayList<SimpleCarRecord> carRecord = createUnitCarSimple(unitId, isMatchParent);
        // createUnitCarSimple returns a new list, so appending the cars leaves the vehicle list
        // unchanged.
        carRecord.addAll(vehicle);
        selectListView.setUpdateSelectedListener(updateSelectedListener);
        selectListView.setCarData(selectedCarList, carRecord);
        selectFrameRoot.addView(selectListView, flp);
        selectListView.bringToFront();
        if (needAnim) {
            if (inAnimation == null) {
                inAnimation = AnimationUtils.loadAnimation(this, R.anim.level_in_translate);
            }
            selectListView.startAnimation(inAnimation);
        }
    }


    /**
     * Wraps each matching unit in a record with only orgUnit set, so units and cars share one
     * list. For example, with B and C under A, unitId A gives records for B and C when
     * isMatchParent is true, or one record for A when it is false.
     */
    private ArrayList<SimpleCarRecord> createUnitCarSimple(String unitId, boolean isMatchParent) {
        ArrayList<SimpleCarRecord> simpleCarRecords = new ArrayList<>();
        for (SimpleOrgUnit unitItem : orgUnitList) {
            if ((!isMatchParent && unitItem.unitId.equals(unitId)) ||
                    (isMatchParent && unitItem.parentUnitID.equals(unitId))) {
                SimpleCarRecord record = new SimpleCarRecord();
                record.orgUnit = unitItem;
                simpleCarRecords.add(record);
            }
        }
        return simpleCarRecords;
    }

    /**
     * 显示车辆列表
     *
     * @param needAnim 是否需要动画
     * @param vehicle  车辆列表
     */
    private void showCarListView(boolean needAnim, ArrayList<SimpleCarRecord> vehicle) {
        CarSelectListView listView = new CarSelectListView(this);
        listView.setCarData(selectedCarList, vehicle);
        listView.setUpdateSelectedListener(updateSelectedListener);
        selectFrameRoot.addView(listView, flp);

        listView.bringToFront();
        if (needAnim) {
            if (inAnimation == null) {
                inAnimation = AnimationUtils.loadAnimation(this, R.anim.level_in_translate);
            }
            listView.startAnimation(inAnimation);
        }
    }

    /**
     * 显示无数据View
     *
     * @param needAnim 是否需要动画
     */
    private void showNoDataView(boolean needAnim) {
        // Inflated without a parent; the frame-filling params are applied when it is added.
        View nodataView = inflater.inflate(R.layout.widget_car_level_no_data_layout, null);
        selectFrameRoot.addView(nodataView, flp);
        if (needAnim) {
            if (inAnimation == null) {
                inAnimation = AnimationUtils.loadAnimation(this, R.anim.level_in_translate);
            }
            nodataView.startAnimation(inAnimation);
        }
        nodataView.bringToFront();
    }

    /**
     * 更新已选的车辆
     */
    private void updateBottomView() {
        // The bottom bar is enabled only while something is selected. For example, with three cars
        // the text is formatted with 3 and turns blue.
        if (selectedCarList.size() > 0) {
            mSelectedCarNo.setText(getString(R.string.select_car_number_desc,
                    selectedCarList.size()));
            mSelectedCarNo.setTextColor(getResources().getColor(R.color.normal_text_color_blue));
            bottomResultLayout.setEnabled(true);
        } else {
            mSelectedCarNo.setText(getString(R.string.select_car_number_desc, 0));
            mSelectedCarNo.setTextColor(getResources().getColor(R.color.normal_text_color));
            bottomResultLayout.setEnabled(false);
        }
    }

    /**
     * Linear scan that is true as soon as any unit lists uid as its parent.
     */
    private boolean isHaveNextLevel(String uid) {
        for (SimpleOrgUnit unitItem : orgUnitList) {
            if (unitItem.parentUnitID.equals(uid)) {
                return true;
            }
        }
        return false;
    }

    @Event(R.id.bottom_result_layout)
    private void doClickShowSelectedCar(View view) {
        Intent intent = new Intent(this, SelectedCarsShowActivity.class);
        // Sends the current selection; the edited list comes back through onActivityResult.
        intent.putParcelableArrayListExtra(SELECTED_CAR_LIST_TAG,
                selectedCarList);
        startActivityForResult(intent, SELECTED_CAR_SHOW_REQ);
    }

    @Event(R.id.select_car_comfir)
    private void doClickCofirmSelectedCar(View view) {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra(RESULT_CAR_LIST_TAG, selectedCarList);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void finish() {
        if (selectFrameRoot.getChildCount() > 1) {
            removeTopView();
        } else {
            super.finish();
        }
    }

    private void removeTopView() {
        // The top page is the last child, because each page is added last and brought to front.
        View removeView = selectFrameRoot.getChildAt(selectFrameRoot.getChildCount() - 1);
        if (outAnimation == null) {
            outAnimation = AnimationUtils.loadAnimation(this, R.anim.level_out_translate);
        }
        removeView.startAnimation(outAnimation);
        selectFrameRoot.removeView(removeView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            if (SELECTED_CAR_SHOW_REQ == requestCode) {
                ArrayList<SimpleCarRecord> carRecordList = data.getParcelableArrayListExtra
                        (RESULT_CAR_LIST_TAG);
                // The returned list replaces the local selection. Every stacked page is then
                // refreshed, not just the top one, so lower pages show the same selection when
                // revealed.
                selectedCarList = carRecordList;
                updateBottomView();
                for (int i = 0; i < selectFrameRoot.getChildCount(); i++) {
                    View rootView = selectFrameRoot.getChildAt(i);
                    if (rootView instanceof CarSelectListView) {
                        CarSelectListView selectListView = (CarSelectListView) rootView;
                        selectListView.updateSelectCar(selectedCarList);
                    } else {
                        // Pages that are not themselves a list view are searched for a
                        // car_list_view descendant to refresh.
                        View listView = rootView.findViewById(R.id.car_list_view);
                        if (listView != null && listView instanceof CarSelectListView) {
                            CarSelectListView selectListView = (CarSelectListView) listView;
                            selectListView.updateSelectCar(selectedCarList);
                        }
                    }
                }
            }
        }
    }

}
