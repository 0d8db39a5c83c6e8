/*
 * Base fragment for tabs hosted in MainActivity. It offers empty hooks (onFragmentSelected,
 * onOptionsItemSelected, onEventMainThread) for subclasses to override. setVisiableMenuItem passes
 * a list of menu item ids to MainActivity.
 */
package com.brinevan.ptgpsvm.view.base;

import com.brinevan.ptframe.request.event.ResponseEvent;
import com.brinevan.ptframe.view.BaseActivity;
import com.brinevan.ptframe.view.BaseFragment;
import com.brinevan.ptgpsvm.view.MainActivity;

import java.util.List;

public class TabHostFragmentBase extends BaseFragment {
    protected static final String IS_INIT_FOCUS = "is_init_focus";
    public TabHostFragmentBase() {
    }

    public static  TabHostFragmentBase createFragment(){
        TabHostFragmentBase fragment = new TabHostFragmentBase();
        return fragment;
    }

    public void onFragmentSelected(){

    }

    public void onOptionsItemSelected(int itemId) {
    }

    @Override
    public void onEventMainThread(ResponseEvent event) {
    }

    protected void setVisiableMenuItem(List<Integer> needList) {
        BaseActivity activity = (BaseActivity)getActivity();
        // Fails for any other host and for a null (detached) activity, so the call then does
        // nothing.
        if(activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            mainActivity.setShowMenuItem(needList);
        }
    }

}
