/*
 * Checks the main screen's navigation drawer, section switching, drawer counts, BTC price line and
 * the two dialogs shown from onResume. Each test starts the main activity through Host and keeps
 * its controller. Keeping it lets a test pause and resume the activity, which runs the resume-time
 * checks again after the network or server state has changed.
 */
package com.alvovio.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.alvovio.app.Host;
import com.alvovio.app.R;
import com.alvovio.app.fragments.AboutFragment_;
import com.alvovio.app.fragments.JobsFragment_;
import com.alvovio.app.fragments.ResourcesFragment_;
import com.alvovio.app.fragments.ResumesFragment_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept so that tests can call pause().resume() and make the activity repeat its resume-time
     * requests and network check.
     */
    private ActivityController<MainActivity_> controller;
    private MainActivity_ activity;

    @Before
    public void setUp() throws Exception {
        Host.begin();
        controller = Host.startMain();
        activity = controller.get();
    }

    /**
     * getChildAt counts visible rows, so a position matches a drawer entry only while the drawer
     * is scrolled to the top.
     */
    private String caption(int position) {
        ListView drawer = (ListView) activity.findViewById(R.id.lv_drawer);
        return ((TextView) drawer.getChildAt(position).findViewById(R.id.tv_drawer_caption)).getText().toString();
    }

    private Class<?> shownFragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_container).getClass();
    }

    @Test
    public void startsOnJobsWithTheDrawerSetUp() {
        assertEquals("Jobs", activity.getSupportActionBar().getTitle());
        assertEquals(JobsFragment_.class, shownFragment());
        assertEquals("Resources", caption(2));
        // The activity has a reference to the BTC price service by the time it is set up.
        assertTrue(activity.btcPriceService != null);
    }

    @Test
    public void drawerEntriesShowTheirSectionsAndHideSearch() {
        Class<?>[] sections = {JobsFragment_.class, ResumesFragment_.class, ResourcesFragment_.class, AboutFragment_.class};
        String[] titles = {"Jobs", "Resumes", "Resources", "About"};
        // The order 1, 2, 3, 0 leaves the starting Jobs section first and returns to it last, so
        // every click changes the section. The search view is expected only for Jobs and Resumes,
        // positions 0 and 1.
        for (int position : new int[]{1, 2, 3, 0}) {
            Host.chooseInDrawer(activity, position);
            assertEquals(titles[position], activity.getSupportActionBar().getTitle());
            assertEquals(sections[position], shownFragment());
            SearchView search = Host.find(activity.getWindow().getDecorView(), SearchView.class);
            assertEquals(position < 2, search != null && search.isShown());
        }
    }

    @Test
    public void drawerShowsTheCountsAndTheBtcPrice() throws Exception {
        // The counts and the price come from the replies of the services started on launch, so
        // those services have to run first.
        Host.runStartedServices();
        assertEquals("Jobs (12)", caption(0));
        assertEquals("Resumes (6)", caption(1));
        assertEquals("BTC: $42318.57", ((TextView) activity.findViewById(R.id.tv_drawer_btc)).getText().toString());

        // BtcPriceService's own broadcast carries a float
        activity.sendBroadcast(new Intent("re_btc").putExtra("ex_btc", 100.5f));
        // Idling the main looper delivers the broadcast. The float 100.5 is then shown with two
        // decimals, as "100.50".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("BTC: $100.50", ((TextView) activity.findViewById(R.id.tv_drawer_btc)).getText().toString());
    }

    @Test
    public void failedRequestShowsTheErrorDialogAndRetrySendsItAgain() throws Exception {
        Host.runStartedServices();
        // The server is restarted in finally so that later tests find it running even if this
        // block throws.
        Host.stopServer();
        try {
            // Resuming again sends the count request, which fails while the server is down, and
            // the failure shows the error dialog.
            controller.pause().resume();
            Host.runStartedServices();
        } finally {
            Host.startServer();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog text is the error message mapped to act_count.
        assertEquals(activity.getString(R.string.err_count), shadowOf(dialog).getMessage().toString());

        // The positive button dismisses the dialog and starts the failed act_count request again.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent retried = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals("act_count", retried.getAction());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void noNetworkShowsTheNetworkDialogWhoseSettingsOpensWifi() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the next resume shows the network dialog and starts no activity
        // until a button is pressed.
        shadowOf(cm).setActiveNetworkInfo(null);
        controller.pause().resume();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.network_message), shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity.getApplication()).getNextStartedActivity().getAction());
    }
}
