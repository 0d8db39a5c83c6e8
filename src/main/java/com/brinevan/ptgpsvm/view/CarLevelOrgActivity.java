/*
 * Lets the user pick vehicles by walking down an organisation-unit tree, with one instance of this
 * activity per level, each started for a result by the level above. The first instance gets no
 * unit id, asks the server for the level list and shows the user's own unit. Deeper instances
 * receive the unit id, the full unit list and the current selection in the intent, and either show
 * child units found locally or request that unit's vehicles. The selection goes down in intent
 * extras and comes back up in results. Confirming returns it with the flag set so each level above
 * finishes in turn; leaving any other way returns it with the flag cleared, so the parent keeps
 * the changes and stays open.
 */
package com.brinevan.ptgpsvm.view;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import com.brinevan.ptgpsvm.widget.FunctionItemView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_car_level_org)
public class CarLevelOrgActivity extends BaseActivity {

    /**
     * Extras passed to the next-level instance: the unit to open and the full unit list, so child
     * units can be found without another request.
     */
    private static final String UNIT_ID_TAG = "unit_id";
    private static final String UNIT_LIST_TAG = "unit_list";

    /**
     * Key for the current selection, used both when opening a child level and when opening the
     * selected-cars screen.
     */
    private static final String SELECTED_CAR_LIST_TAG = "selected_car_list";

    /**
     * Result extra: true when the user confirmed, false when the page was left any other way; a
     * parent uses it to decide whether to finish as well.
     */
    private static final String RESULT_FLAG_TAG = "result_flag";

    /**
     * Result extra holding the selection; public so the screen that started the first level can
     * read it.
     */
    public static final String RESULT_CAR_LIST_TAG = "result_car_list";

    /**
     * Request code for a child level, whose result may carry a confirmation that has to be passed
     * further up.
     */
    private static final int NEXT_LEVEL_SHOW_REQ = 1001;

    /**
     * Request code for the selected-cars screen, whose result replaces the selection.
     */
    private static final int SELECTED_CAR_SHOW_REQ = 1002;

    @ViewInject(R.id.level_company_container)
    private LinearLayout levelContainer;
    @ViewInject(R.id.car_list_view)
    private ListView carListView;
    @ViewInject(R.id.target_position_et)
    private EditText filterInputEt;
    @ViewInject(R.id.car_list_layout)
    private View carListLayout;
    @ViewInject(R.id.no_data_layout)
    private View noDataLayout;

    @ViewInject(R.id.bottom_result_layout)
    private View bottomResultLayout;
    @ViewInject(R.id.select_car_number_tv)
    private TextView mSelectedCarNo;
    @ViewInject(R.id.select_car_comfir)
    private Button selectComfirBtn;

    /**
     * Selection shared across levels. It is taken from the intent, replaced by each returned
     * result, and sent on to children and back to the parent. It is never null after initViewKind.
     */
    private ArrayList<SimpleCarRecord> selectedCarList;

    /**
     * Unfiltered list from the last response. The filter always starts from this list, so clearing
     * the text restores every row.
     */
    private List<SimpleCarRecord> currentShowCarList = null;

    private LayoutInflater inflater;

    private MyListApapter mAdapter;

    /**
     * Full unit list as received or loaded, forwarded to children so deeper levels can find their
     * sub-units locally. It stays null on a page that only shows cars.
     */
    private ArrayList<SimpleOrgUnit> orgUnitList = null;

    /**
     * Refilters on every edit. It is attached only in showCarList, after currentShowCarList has
     * been set, so the filter never runs on a null list.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            filerListByStr(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Builds a new list instead of changing the shown one, which keeps currentShowCarList intact.
     * Matching is a case-sensitive substring test on vehicleNo: with "A1", "XA12" is kept and
     * "xa12" is dropped. An empty string keeps every record.
     */
    private void filerListByStr(String s) {
        List<SimpleCarRecord> carRecords = new ArrayList<>();
        for (SimpleCarRecord simpleRecord : currentShowCarList) {
            if (!"".equals(s) && !simpleRecord.vehicleNo.contains(s)) {
                continue;
            }
            carRecords.add(simpleRecord);
        }
        mAdapter.updateData(carRecords);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkAndRun(new Runnable() {
            @Override
            public void run() {
                // The inflater is set before initViewKind can lead to any rows being built, since
                // the adapter inflates rows with it.
                inflater = LayoutInflater.from(CarLevelOrgActivity.this);
                carListView.setOnItemClickListener(listClickListener);
                initViewKind();
            }
        });
    }

    private void initViewKind() {
        Intent intent = getIntent();
        String uid = intent.getStringExtra(UNIT_ID_TAG);
        ArrayList<SimpleOrgUnit> unitList = intent.getParcelableArrayListExtra(UNIT_LIST_TAG);
        // A missing selection means a fresh start. It is replaced by an empty list so later code
        // can read it and add to it without null checks.
        selectedCarList = intent.getParcelableArrayListExtra(SELECTED_CAR_LIST_TAG);
        if (selectedCarList == null) {
            selectedCarList = new ArrayList<>();
        }
        // The bottom bar shows the incoming selection before any response arrives.
        updateBottomView();

        // An empty unit id marks the top level, which needs the level list from the server.
        if (!TextUtils.isEmpty(uid)) {
            if (!CommonUtil.isEmpty(unitList)) {
                // Child units are looked up by parentUnitID in the list handed down. A unit with
                // no children is a leaf, and its vehicles are fetched instead, as they are when no
                // list was passed.
                ArrayList<SimpleOrgUnit> orgUnits = findTargetParentLevel(unitList, uid);
                if (!CommonUtil.isEmpty(orgUnits)) {
                    levelContainer.setVisibility(View.VISIBLE);
                    // Kept so that a click on a child row can hand the same full list further
                    // down.
                    orgUnitList = unitList;
                    showParentLevelList(orgUnits, uid);
                } else {
                    startCarListRequest(uid);
                    showAlertDialog(AlertDialogType.Wait, R.string.common_wait_msg);
                }
            } else {
                startCarListRequest(uid);
                showAlertDialog(AlertDialogType.Wait, R.string.common_wait_msg);
            }
        } else {
            startLevelRequest();
            showAlertDialog(AlertDialogType.Wait, R.string.common_wait_msg);
        }
    }

    /**
     * Returns every unit whose parentUnitID equals uid, in list order. An empty result means uid
     * has no sub-units.
     */
    private ArrayList<SimpleOrgUnit> findTargetParentLevel(ArrayList<SimpleOrgUnit> unitList, String uid) {
        ArrayList<SimpleOrgUnit> units = new ArrayList<>();
        for (SimpleOrgUnit unitItem : unitList) {
            if (unitItem.parentUnitID.equals(uid)) {
                units.add(unitItem);
            }
        }
        return units;
    }

    private void startCarListRequest(String uid) {
        LoginInfoDao loginInfoDao = new LoginInfoDao();
        LoginInfo loginInfo = loginInfoDao.getCurrentLoginInfo();
        LevelCarListReqBean reqBean = new LevelCarListReqBean();
        reqBean.userId = loginInfo.id;
        reqBean.code = loginInfo.code;
        reqBean.unitId = uid;
        // The vehicles arrive as a LevelCarListResEvent, handled below.
        execProcess(reqBean, LevelCarListResEvent.class, LevelCarListResBean.class);
    }

    private void startLevelRequest() {
        LoginInfoDao loginInfoDao = new LoginInfoDao();
        LoginInfo loginInfo = loginInfoDao.getCurrentLoginInfo();
        CarLevelReqBean reqBean = new CarLevelReqBean();
        reqBean.userId = loginInfo.id;
        reqBean.code = loginInfo.code;
        // No unit id is sent for the top level. The answer comes as a CarLevelResEvent.
        execProcess(reqBean, CarLevelResEvent.class, CarLevelResBean.class);
    }

    /**
     * Only one of the two layouts, no-data or car list, is made visible for the requested unit.
     */
    public void onEventMainThread(LevelCarListResEvent event) {
        if (checkEvent(event)) {
            LevelCarListResBean resBean = event.getData();
            if (CommonUtil.isEmpty(resBean.vehicle)) {
                noDataLayout.setVisibility(View.VISIBLE);
            } else {
                carListLayout.setVisibility(View.VISIBLE);
                showCarList(resBean.vehicle);
            }
        }
    }

    public void onEventMainThread(CarLevelResEvent event) {
        if (checkEvent(event)) {
            CarLevelResBean resBean = event.getData();
            // The server may answer with vehicles instead of levels, and then this top page
            // becomes a car list with no level rows.
            if (resBean.isOnlyShowCarList()) {
                if (CommonUtil.isEmpty(resBean.vehicle)) {
                    noDataLayout.setVisibility(View.VISIBLE);
                } else {
                    carListLayout.setVisibility(View.VISIBLE);
                    showCarList(resBean.vehicle);
                }
            } else {
                if (CommonUtil.isEmpty(resBean.level)) {
                    noDataLayout.setVisibility(View.VISIBLE);
                } else {
                    // The user's own unit id from the cache picks which top-level row is shown.
                    UserCacheData cacheData = UserCacheData.load();
                    levelContainer.setVisibility(View.VISIBLE);
                    showTargetLevelList(resBean.level, cacheData.unitId);
                }
            }
        }
    }

    /**
     * Adds one clickable row for each unit whose unitId equals unitId. The whole list is then kept
     * in orgUnitList, so clicks pass every unit down, not just the shown ones.
     */
    private void showTargetLevelList(ArrayList<SimpleOrgUnit> vehicle, String unitId) {
        levelContainer.removeAllViews();
        for (SimpleOrgUnit unitItem : vehicle) {
            if (unitItem.unitId.equals(unitId)) {
                FunctionItemView functionItem = new FunctionItemView(this);
                functionItem.setContent(unitItem.unitName);
                functionItem.setIconEnable(false);
                functionItem.setEnable(true);
                functionItem.setTag(unitItem);
                functionItem.setOnClickListener(levelOnclickListner);
                levelContainer.addView(functionItem);
            }
        }
        orgUnitList = vehicle;
    }

    /**
     * Adds one clickable row per child unit. Each row's tag holds its unit, which the click
     * listener reads.
     */
    private void showParentLevelList(ArrayList<SimpleOrgUnit> vehicle, String unitId) {
        levelContainer.removeAllViews();
        for (SimpleOrgUnit unitItem : vehicle) {
            FunctionItemView functionItem = new FunctionItemView(this);
            functionItem.setContent(unitItem.unitName);
            functionItem.setIconEnable(false);
            functionItem.setEnable(true);
            functionItem.setTag(unitItem);
            functionItem.setOnClickListener(levelOnclickListner);
            levelContainer.addView(functionItem);
        }
    }

    /**
     * The adapter is created once and afterwards only given new data. The text watcher is attached
     * here, after currentShowCarList is set.
     */
    private void showCarList(List<SimpleCarRecord> vehicles) {
        if (mAdapter == null) {
            mAdapter = new MyListApapter(vehicles);
            carListView.setAdapter(mAdapter);
        } else {
            mAdapter.updateData(vehicles);
            mAdapter.notifyDataSetChanged();
        }
        currentShowCarList = vehicles;
        filterInputEt.addTextChangedListener(textWatcher);
    }

    /**
     * Example: with three cars selected the text shows 3 in blue and the bar and button are
     * enabled. With none they are grey and disabled, so neither the selected-cars screen nor
     * confirmation can be opened.
     */
    private void updateBottomView() {
        if (selectedCarList.size() > 0) {
            mSelectedCarNo.setText(getString(R.string.select_car_number_desc, selectedCarList.size()));
            mSelectedCarNo.setTextColor(getResources().getColor(R.color.normal_text_color_blue));
            selectComfirBtn.setBackgroundResource(R.drawable.select_blue_button_all);
            bottomResultLayout.setEnabled(true);
            selectComfirBtn.setEnabled(true);
        } else {
            mSelectedCarNo.setText(getString(R.string.select_car_number_desc, 0));
            mSelectedCarNo.setTextColor(getResources().getColor(R.color.normal_text_color));
            selectComfirBtn.setBackgroundResource(R.drawable.select_gray_button_all);
            bottomResultLayout.setEnabled(false);
            selectComfirBtn.setEnabled(false);
        }
    }

    @Event(value = {R.id.bottom_result_layout})
    private void doClickShowSelectedCar(View view) {
        Intent intent = new Intent(this, SelectedCarsShowActivity.class);
        intent.putParcelableArrayListExtra(SELECTED_CAR_LIST_TAG, selectedCarList);
        startActivityForResult(intent, SELECTED_CAR_SHOW_REQ);
    }

    private AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SimpleCarRecord carRecord = (SimpleCarRecord) mAdapter.getItem(position);
            if (carRecord.isSelected) {
                SimpleCarRecord targetRecord = null;
                for (SimpleCarRecord carItem : selectedCarList) {
                    if (carItem.vehicleId.equals(carRecord.vehicleId)) {
                        targetRecord = carItem;
                        break;
                    }
                }
                if (targetRecord != null) {
                    selectedCarList.remove(targetRecord);
                }
            } else {
                selectedCarList.add(carRecord);
            }
            ImageView img = (ImageView) view.findViewById(R.id.car_item_select_im);
            // The flag is flipped after the list change. For an added record this sets isSelected
            // true on the very object now in selectedCarList, which setDataToView reads later to
            // draw the row as checked.
            carRecord.isSelected = !carRecord.isSelected;
            if (carRecord.isSelected) {
                img.setImageResource(R.mipmap.ic_check_box_select);
            } else {
                img.setImageResource(R.mipmap.ic_check_box_unselect);
            }
            updateBottomView();
        }
    };

    /**
     * Opens the clicked unit in a new instance of this activity, passing its id, the full unit
     * list and the current selection.
     */
    private View.OnClickListener levelOnclickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object obj = v.getTag();
            if (obj != null && obj instanceof SimpleOrgUnit) {
                SimpleOrgUnit orgUnit = (SimpleOrgUnit) obj;
                Intent intent = new Intent(CarLevelOrgActivity.this, CarLevelOrgActivity.class);
                intent.putExtra(UNIT_ID_TAG, orgUnit.unitId);
                intent.putParcelableArrayListExtra(UNIT_LIST_TAG, orgUnitList);
                intent.putParcelableArrayListExtra(SELECTED_CAR_LIST_TAG, selectedCarList);
                startActivityForResult(intent, NEXT_LEVEL_SHOW_REQ);
            }
        }
    };

    private final class ViewHolder {
        private TextView carNoTv;
        private ImageView selectIv;
    }

    /**
     * Adapter over the records currently shown. updateData only swaps the list, so callers must
     * call notifyDataSetChanged afterwards.
     */
    private final class MyListApapter extends BaseAdapter {

        private List<SimpleCarRecord> mData;

        public MyListApapter(List<SimpleCarRecord> data) {
            mData = data;
        }

        public void updateData(List<SimpleCarRecord> data) {
            mData = data;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            try {
                SimpleCarRecord data = mData.get(position);
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.level_car_list_item_layout, null);
                    ViewHolder viewHolder = initViewHolder(convertView);
                    convertView.setTag(viewHolder);
                    setDataToView(viewHolder, data);
                } else {
                    Object obj = convertView.getTag();
                    if (obj != null && obj instanceof ViewHolder) {
                        ViewHolder viewHolder = (ViewHolder) obj;
                        setDataToView(viewHolder, data);
                    } else {
                        ViewHolder viewHolder = initViewHolder(convertView);
                        convertView.setTag(viewHolder);
                        setDataToView(viewHolder, data);
                    }
                }
            } catch (Exception e) {
                convertView = new View(CarLevelOrgActivity.this);
            }
            return convertView;
        }

        private ViewHolder initViewHolder(View convertView) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.carNoTv = (TextView) convertView.findViewById(R.id.car_item_no_tv);
            viewHolder.selectIv = (ImageView) convertView.findViewById(R.id.car_item_select_im);
            return viewHolder;
        }
    }

    @Event(R.id.select_car_comfir)
    private void doClickCofirmSelectedCar(View view) {
        Intent intent = new Intent();
        intent.putExtra(RESULT_FLAG_TAG, true);
        intent.putParcelableArrayListExtra(RESULT_CAR_LIST_TAG, selectedCarList);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Event(R.id.title_right_clear_input)
    private void doClickClearInput(View view) {
        filterInputEt.setText("");
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra(RESULT_FLAG_TAG, false);
        intent.putParcelableArrayListExtra(RESULT_CAR_LIST_TAG, selectedCarList);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches act only on RESULT_OK, which both exits of this activity set.
        if (RESULT_OK == resultCode) {
            if (NEXT_LEVEL_SHOW_REQ == requestCode) {
                ArrayList<SimpleCarRecord> carRecordList = data.getParcelableArrayListExtra(RESULT_CAR_LIST_TAG);
                // The child's selection replaces this page's, including any cars it added or
                // removed.
                selectedCarList = carRecordList;
                boolean isComfir = data.getBooleanExtra(RESULT_FLAG_TAG, false);
                // On confirmation the child's intent is returned with its flag still true, and
                // super.finish() skips the false-flag override. Each level repeats this until the
                // first caller is reached.
                if (isComfir) {
                    data.putParcelableArrayListExtra(RESULT_CAR_LIST_TAG, selectedCarList);
                    setResult(RESULT_OK, data);
                    super.finish();
                } else {
                    updateBottomView();
                }
            } else if (SELECTED_CAR_SHOW_REQ == requestCode) {
                // The returned selection may have dropped cars. Notifying the adapter rebinds the
                // rows, and setDataToView checks each row against the new list.
                ArrayList<SimpleCarRecord> carRecordList = data.getParcelableArrayListExtra(RESULT_CAR_LIST_TAG);
                selectedCarList = carRecordList;
                updateBottomView();
                // a level-only page has no car list adapter
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Returns the first selected record with that vehicleId, or null if there is none.
     */
    private SimpleCarRecord findRecordInSelectedCar(String vehicleId) {
        SimpleCarRecord record = null;
        for (SimpleCarRecord carRecord : selectedCarList) {
            if (carRecord.vehicleId.equals(vehicleId)) {
                record = carRecord;
                break;
            }
        }
        return record;
    }

    private void setDataToView(ViewHolder viewHolder, SimpleCarRecord data) {
        SimpleCarRecord selectItemRecord = findRecordInSelectedCar(data.vehicleId);
        viewHolder.carNoTv.setText(data.vehicleNo);
        // The check state comes from the selection list, not from the record's own flag, so rows
        // from a fresh response or a replaced selection show correctly. A matching entry whose
        // isSelected is false still shows unchecked.
        data.isSelected = (selectItemRecord == null) ? false : selectItemRecord.isSelected;
        if (data.isSelected) {
            viewHolder.selectIv.setImageResource(R.mipmap.ic_check_box_select);
        } else {
            viewHolder.selectIv.setImageResource(R.mipmap.ic_check_box_unselect);
        }
    }
}
