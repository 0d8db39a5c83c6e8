/*
 * Shows the cars passed in the launching intent as a checklist. Tapping a row flips that record's
 * isSelected flag in place and redraws the list. finish is overridden, so whenever it runs it
 * returns RESULT_OK with a new list of the records still selected. The adapter reads carList
 * directly, so the rows shown and the list filtered on exit are the same objects.
 */
package com.brinevan.ptgpsvm.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinevan.ptframe.view.BaseActivity;
import com.brinevan.ptgpsvm.R;
import com.brinevan.ptgpsvm.pojo.SimpleCarRecord;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 已选车辆：点一辆车取消或恢复选择，返回时把仍选中的车辆交回
 */
@ContentView(R.layout.activity_selected_cars_show)
public class SelectedCarsShowActivity extends BaseActivity {

    @ViewInject(R.id.selected_car_list_view)
    private ListView selectedCarListView;

    /**
     * Starts empty so the adapter and finish still work when the intent carries no list.
     */
    private ArrayList<SimpleCarRecord> carList = new ArrayList<SimpleCarRecord>();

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

    private void init() {
        // Read under the tag shared with CarLevelOrgAnimActivity; if the extra is missing, the
        // empty list stays.
        ArrayList<SimpleCarRecord> list = getIntent().getParcelableArrayListExtra(CarLevelOrgAnimActivity.SELECTED_CAR_LIST_TAG);
        if (list != null) {
            carList = list;
        }
        final CarAdapter adapter = new CarAdapter();
        selectedCarListView.setAdapter(adapter);
        selectedCarListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SimpleCarRecord record = carList.get(position);
                // Toggled in place and never removed, so positions stay stable and a car can be
                // selected again before leaving.
                record.isSelected = !record.isSelected;
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void finish() {
        // Built anew on each finish: with three cars and the second toggled off, the result holds
        // the first and third in order.
        ArrayList<SimpleCarRecord> result = new ArrayList<SimpleCarRecord>();
        for (SimpleCarRecord record : carList) {
            if (record.isSelected) {
                result.add(record);
            }
        }
        Intent intent = new Intent();
        // Set before super.finish so the result goes back with the finishing activity.
        intent.putParcelableArrayListExtra(CarLevelOrgAnimActivity.RESULT_CAR_LIST_TAG, result);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    private final class CarAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return carList.size();
        }

        @Override
        public Object getItem(int position) {
            return carList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The org row is hidden only when a view is inflated; recycled views already have it
            // hidden.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.level_car_list_item_layout, parent, false);
                convertView.findViewById(R.id.org_item).setVisibility(View.GONE);
            }
            SimpleCarRecord record = carList.get(position);
            ((TextView) convertView.findViewById(R.id.car_item_no_tv)).setText(record.vehicleNo);
            ((ImageView) convertView.findViewById(R.id.car_item_select_im)).setImageResource(
                    record.isSelected ? R.mipmap.ic_check_box_select : R.mipmap.ic_check_box_unselect);
            return convertView;
        }
    }
}
