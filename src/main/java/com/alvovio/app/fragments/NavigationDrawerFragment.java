/*
 * Builds the navigation drawer list from four fixed rows indexed by the DrawerExtras positions,
 * forwards each row choice to the hosting activity, and updates the row labels and the BTC price
 * text from broadcasts. The activity must implement NavigationDrawerCallbacks, let onCreateView
 * run, and then call setUp with the drawer pane's id and its DrawerLayout. While the fragment is
 * resumed, a receiver limited to senders holding FetchService.PERMISSION_RESPONSE handles
 * "re_count" (job and resume totals) and "re_btc" (the price).
 */
package com.alvovio.app.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvovio.app.R;
import com.alvovio.app.adapters.DrawerAdapter;
import com.alvovio.app.helpers.DrawerExtras;
import com.alvovio.app.helpers.DrawerItem;
import com.alvovio.app.rest.FetchService;

/**
 * The navigation drawer: one row per DrawerExtras position, and the BTC price below them. It
 * receives "re_count" and "re_btc" while it is resumed.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach, so selectItem skips the callback while the fragment
     * is detached.
     */
    protected NavigationDrawerCallbacks mCallbacks;
    protected DrawerLayout mDrawerLayout;
    /**
     * The drawer pane inside mDrawerLayout; isDrawerOpen and selectItem pass it to the open-state
     * check and the close call.
     */
    protected View mFragmentContainerView;
    protected ListView lvDrawer;
    protected TextView tvBtc;
    protected DrawerAdapter drawerAdapter;
    /**
     * A new receiver is made in each onResume and unregistered in onPause, so broadcasts arrive
     * only while the fragment is resumed.
     */
    protected BroadcastReceiver drawerReceiver;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // One slot per DrawerExtras position. Each position constant must be 0 to 3, otherwise the
        // assignment throws ArrayIndexOutOfBoundsException.
        DrawerItem[] items = new DrawerItem[4];
        items[DrawerExtras.JOBS_DRAWER_POSITION] = new DrawerItem(R.drawable.ic_drawer_jobs, getString(R.string.title_jobs));
        items[DrawerExtras.RESUMES_DRAWER_POSITION] = new DrawerItem(R.drawable.ic_drawer_resumes, getString(R.string.title_resumes));
        items[DrawerExtras.RESOURCES_DRAWER_POSITION] = new DrawerItem(R.drawable.ic_drawer_resources, getString(R.string.title_resources));
        items[DrawerExtras.ABOUT_DRAWER_POSITION] = new DrawerItem(R.drawable.ic_drawer_about, getString(R.string.title_about));
        drawerAdapter = new DrawerAdapter(getActivity(), R.layout.drawer_list_item, items);
        lvDrawer = (ListView) root.findViewById(R.id.lv_drawer);
        lvDrawer.setAdapter(drawerAdapter);
        lvDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        tvBtc = (TextView) root.findViewById(R.id.tv_drawer_btc);
        return root;
    }

    /**
     * Called by the activity once its views are there; chooses Jobs.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        // The activity's menu depends on the drawer and the section, so it is made again after each.
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                getActivity().supportInvalidateOptionsMenu();
            }
        });
        // Jobs is selected only after mDrawerLayout is set, so the drawer is also closed and the
        // activity receives JOBS_DRAWER_POSITION as its first section.
        selectItem(DrawerExtras.JOBS_DRAWER_POSITION);
    }

    public boolean isDrawerOpen() {
        // Returns false before setUp, while mDrawerLayout is still null.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    protected void selectItem(int position) {
        // The order is: check the row, close the drawer, tell the activity, then rebuild the menu
        // for the new section. lvDrawer is assigned in onCreateView, so this must not run before
        // the view exists.
        lvDrawer.setItemChecked(position, true);
        if (mDrawerLayout != null) mDrawerLayout.closeDrawer(mFragmentContainerView);
        if (mCallbacks != null) mCallbacks.onNavigationDrawerItemSelected(position);
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onResume() {
        super.onResume();
        drawerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter admits only re_count and re_btc, so every intent that reaches the
                // else branch is a price update.
                if ("re_count".equals(intent.getAction())) {
                    // For example, ex_job_c = 12 makes the Jobs row read the title_jobs text
                    // followed by " (12)"; a missing extra shows " (0)".
                    drawerAdapter.editDescription(getString(R.string.title_jobs) + " (" + intent.getIntExtra("ex_job_c", 0) + ")", DrawerExtras.JOBS_DRAWER_POSITION);
                    drawerAdapter.editDescription(getString(R.string.title_resumes) + " (" + intent.getIntExtra("ex_resume_c", 0) + ")", DrawerExtras.RESUMES_DRAWER_POSITION);
                    // One notify after both edits redraws the list once.
                    drawerAdapter.notifyDataSetChanged();
                } else {
                    // FetchService sends a Float object and BtcPriceService a float; both read as float.
                    tvBtc.setText(getString(R.string.txt_btc_price, intent.getFloatExtra("ex_btc", 0f)));
                }
            }
        };
        // Registering with FetchService.PERMISSION_RESPONSE delivers only broadcasts from senders
        // holding that permission. The null handler runs onReceive on the main thread.
        IntentFilter filter = new IntentFilter("re_count");
        filter.addAction("re_btc");
        getActivity().registerReceiver(drawerReceiver, filter, FetchService.PERMISSION_RESPONSE, null);
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume; the receiver is dropped here and a new one is
        // made at the next resume.
        getActivity().unregisterReceiver(drawerReceiver);
        drawerReceiver = null;
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    public interface NavigationDrawerCallbacks {
        /**
         * Receives the chosen row's position, which is one of the DrawerExtras positions.
         */
        void onNavigationDrawerItemSelected(int position);
    }
}
