/*
 * Compound view listing vehicles and organisation units, with a text filter and tick-box
 * selection. setCarData supplies the shared selected-vehicle list and the full display list, and
 * must run before any typing or clicking. Typing filters vehicles by plate while keeping every
 * unit row. Clicking a vehicle toggles it in the selected list and reports that list to
 * UpdateSelectedListener. Clicking a unit row asks the listener to show the unit's next level. The
 * adapter redraws every tick box from the selected list.
 */
package com.brinevan.ptgpsvm.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinevan.ptgpsvm.R;
import com.brinevan.ptgpsvm.pojo.SimpleCarRecord;
import com.brinevan.ptgpsvm.pojo.SimpleOrgUnit;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CarSelectListView extends LinearLayout {
    /**
     * Runs on each edit: refilters the list, then shows the clear icon only while the text is
     * non-empty.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            filerListByStr(s.toString());
            if(!TextUtils.isEmpty(s.toString())) {
                clearIv.setVisibility(View.VISIBLE);
            }else {
                clearIv.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the adapter's current data, which may be a filtered subset, not
            // currentShowCarList.
            SimpleCarRecord carRecord =(SimpleCarRecord) mAdapter.getItem(position);
            // A null orgUnit marks a vehicle row; any other row is a unit row.
            if(carRecord.orgUnit == null) {
                if(carRecord.isSelected) {
                    // Matches by vehicleId, not by reference, because the caller's selected list
                    // may hold other instances of the same vehicle; only the first match is
                    // removed.
                    SimpleCarRecord targetRecord = null;
                    for(SimpleCarRecord carItem : selectedCarList) {
                        if(carItem.vehicleId.equals(carRecord.vehicleId)) {
                            targetRecord = carItem;
                            break;
                        }
                    }
                    if(targetRecord != null) {
                        selectedCarList.remove(targetRecord);
                    }
                }else {
                    selectedCarList.add(carRecord);
                }

                // The list is updated first, then the flag is flipped and the clicked row's icon
                // is swapped directly, without a full notifyDataSetChanged.
                ImageView img = (ImageView) view.findViewById(R.id.car_item_select_im);
                carRecord.isSelected = !carRecord.isSelected;
                if (carRecord.isSelected) {
                    img.setImageResource(R.mipmap.ic_check_box_select);
                } else {
                    img.setImageResource(R.mipmap.ic_check_box_unselect);
                }
                if (updateSelectedListener != null) {
                    updateSelectedListener.updateSelected(selectedCarList);
                }
            }else {
                if(updateSelectedListener != null) {
                    updateSelectedListener.doshowNextLevel(carRecord.orgUnit);
                }
            }
        }
    };

    public interface UpdateSelectedListener{
        public void updateSelected(ArrayList<SimpleCarRecord> carList);
        public void doshowNextLevel(SimpleOrgUnit orgUnit);
    }
    /**
     * Rebuilds from the full currentShowCarList each time, so a shorter query widens the result
     * again. Unit rows always pass; vehicles pass when the upper-cased plate contains the
     * upper-cased query. For example, "ab" keeps "XAB123", and an empty query keeps every vehicle.
     */
    private void filerListByStr(String s) {
        List<SimpleCarRecord> carRecords = new ArrayList<>();
        for(SimpleCarRecord simpleRecord : currentShowCarList) {
            if(simpleRecord.orgUnit != null) {
                carRecords.add(simpleRecord);
            }else {
                if("".equals(s)
                        || simpleRecord.vehicleNo.toUpperCase().contains(s.toUpperCase())) {
                    carRecords.add(simpleRecord);
                }
            }
        }
        mAdapter.updateData(carRecords);
        mAdapter.notifyDataSetChanged();
    }

    @ViewInject(R.id.car_list_view)
    private ListView carListView;
    @ViewInject(R.id.car_list_input_clear)
    private ImageView clearIv;
    @ViewInject(R.id.target_position_et)
    private EditText  filterInputEt;
    private ArrayList<SimpleCarRecord> currentShowCarList;
    private UpdateSelectedListener updateSelectedListener;
    private ArrayList<SimpleCarRecord> selectedCarList;
    private LayoutInflater inflater;
    private MyListApapter mAdapter;
    private View rootView;

    private void init() {
        inflater = LayoutInflater.from(getContext());
        rootView = inflater.inflate(R.layout.widget_car_level_car_list_layout, this , true);
        x.view().inject(rootView);

        filterInputEt.addTextChangedListener(textWatcher);
        carListView.setOnItemClickListener(listClickListener);
        clearIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterInputEt.setText("");
            }
        });
    }

    /**
     * Keeps the caller's list references, so clicks change the caller's selected list. The new
     * adapter shows the full list even if filter text is present.
     */
    public void setCarData(ArrayList<SimpleCarRecord> selectedCarList, ArrayList<SimpleCarRecord> carList) {
        this.selectedCarList = selectedCarList;
        currentShowCarList = carList;
        mAdapter = new MyListApapter(carList);
        carListView.setAdapter(mAdapter);
    }

    /**
     * Redraws the rows; setDataToView reads each row's tick state from the new list.
     */
    public void updateSelectCar(ArrayList<SimpleCarRecord> selectedCarList) {
        this.selectedCarList = selectedCarList;
        mAdapter.notifyDataSetChanged();
    }

    private final class ViewHolder{
        private ImageView selectIv;
        private TextView carNoTv;
        private View carLayout;
        private FunctionItemView unitView;
    }

    private final class MyListApapter extends BaseAdapter{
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // Any exception while binding replaces the row with an empty View, so one bad record
            // shows as a blank row and the list still draws.
            try{
                SimpleCarRecord data = mData.get(position);
                if(convertView == null) {
                    convertView = inflater.inflate(R.layout.level_car_list_item_layout, null);
                    ViewHolder viewHolder = initViewHolder(convertView);
                    convertView.setTag(viewHolder);
                    setDataToView(viewHolder,data);
                }else {
                    Object obj = convertView.getTag();
                    // A recycled view without a ViewHolder tag gets a new holder rather than
                    // failing the cast.
                    if(obj != null && obj instanceof ViewHolder) {
                        ViewHolder viewHolder = (ViewHolder) obj;
                        setDataToView(viewHolder,data);
                    }else {
                        ViewHolder viewHolder = initViewHolder(convertView);
                        convertView.setTag(viewHolder);
                        setDataToView(viewHolder,data);
                    }
                }
            }catch (Exception e){
                convertView = new View(getContext());
            }
            return convertView;
        }

        private ViewHolder initViewHolder(View convertView) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.carNoTv = (TextView)convertView.findViewById(R.id.car_item_no_tv);
            viewHolder.selectIv = (ImageView)convertView.findViewById(R.id.car_item_select_im);
            viewHolder.carLayout = convertView.findViewById(R.id.car_layout_item);
            viewHolder.unitView = (FunctionItemView)convertView.findViewById(R.id.org_item);
            return viewHolder;
        }

        /**
         * Vehicle rows show the plate and tick box and hide the unit view; unit rows do the
         * reverse and show the unit name.
         */
        private void setDataToView(ViewHolder viewHolder, SimpleCarRecord data) {
            if(data.orgUnit == null){
                viewHolder.carLayout.setVisibility(VISIBLE);
                viewHolder.unitView.setVisibility(GONE);
                SimpleCarRecord selectItemRecord = findRecordInSelectedCar(data.vehicleId);
                viewHolder.carNoTv.setText(data.vehicleNo);
                // The record's own flag is overwritten from the selected list, making the selected
                // list the source of truth; a vehicle missing from it shows unticked.
                data.isSelected = selectItemRecord != null ? selectItemRecord.isSelected : false;
                if(data.isSelected){
                    viewHolder.selectIv.setImageResource(R.mipmap.ic_check_box_select);
                }else {
                    viewHolder.selectIv.setImageResource(R.mipmap.ic_check_box_unselect);
                }
            }else{
                viewHolder.carLayout.setVisibility(GONE);
                viewHolder.unitView.setVisibility(VISIBLE);
                viewHolder.unitView.setContent(data.orgUnit.unitName);
            }
        }

        /**
         * Linear search by vehicleId; returns the first match, or null when the vehicle is not
         * selected.
         */
        private SimpleCarRecord findRecordInSelectedCar(String vehicleId) {
            SimpleCarRecord selectItemRecord = null;
             for(SimpleCarRecord subItem : selectedCarList) {
                 if(subItem.vehicleId.equals(vehicleId)) {
                     selectItemRecord = subItem;
                     break;
                 }
             }
            return selectItemRecord;
        }
    }

    /**
     * All three constructors call init, so the child views exist however the view is created.
     */
    public CarSelectListView(Context context) {
        super(context);
        init();
    }

    public CarSelectListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CarSelectListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setUpdateSelectedListener(UpdateSelectedListener updateSelectedListener) {
        this.updateSelectedListener = updateSelectedListener;
    }
}
