/*
 * Checks the jobs list fragment on the main screen. It covers first-page loading, loading the
 * following pages, dropping replies for pages that were not asked for, pull-to-refresh, badge
 * colours, the featured list and row taps. Each test starts the main activity and runs the fetch
 * services it starts. The fragment in fl_container is then read, and its adapter, list view and
 * footer are inspected directly.
 */
package com.alvovio.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;

import com.alvovio.app.Host;
import com.alvovio.app.R;
import com.alvovio.app.activities.JobDetailsActivity_;
import com.alvovio.app.activities.MainActivity_;
import com.alvovio.app.helpers.FetchHelper;
import com.alvovio.app.helpers.JobTypeColor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JobsFragmentTest {

    private Application app;
    private JobsFragment fragment;

    @Before
    public void setUp() throws Exception {
        Host.begin();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the main screen and runs every service it started, including the page requests. It
     * then keeps the jobs fragment shown in fl_container.
     */
    private void loaded() throws Exception {
        MainActivity_ activity = Host.startMain().get();
        Host.runStartedServices();
        fragment = (JobsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    /**
     * Collects the post ids in adapter order, for checking order and duplicates.
     */
    private List<Integer> ids() {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < fragment.jobsAdapter.getCount(); i++) ids.add(fragment.jobsAdapter.getItem(i).getId());
        return ids;
    }

    @Test
    public void showsTheFirstPageAndLoadsEachNextPageOnceWhenTheEndIsDrawn() throws Exception {
        MainActivity_ activity = Host.startMain().get();
        List<Integer> pages = new ArrayList<>();
        // runStartedServices returns the intents it ran. Only act_job_pg requests are kept here,
        // with their page index.
        for (Intent ran : Host.runStartedServices()) {
            if ("act_job_pg".equals(ran.getAction())) pages.add(ran.getIntExtra("ex_pg_idx", -1));
        }
        fragment = (JobsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        // each page fills less than the screen, so its end is drawn at once; 3 is the last
        assertEquals(List.of(2, 3), pages);
        // Pages 1 to 3 together give the 12 jobs 101 to 112, in page order.
        assertEquals(12, fragment.jobsAdapter.getCount());
        assertEquals(List.of(101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112), ids());
    }

    @Test
    public void dropsRepliesForOtherPages() throws Exception {
        loaded();
        ArrayList<Object> stale = new ArrayList<>();
        stale.add(fragment.jobsAdapter.getItem(0));
        // A page 1 reply was never requested, because the first page arrives as act_jobs. This
        // reply is dropped and the count stays at 12.
        app.sendBroadcast(new Intent("re_job_pg").putExtra("ex_job_pg", stale).putExtra("ex_pg_idx", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, fragment.jobsAdapter.getCount());
    }

    @Test
    public void refreshReloadsWithoutDoubles() throws Exception {
        loaded();
        Host.pullToRefresh(fragment.slJobs);
        Host.runStartedServices();
        // The ids form a set of size 12 and a list of size 12, so refreshing left no job in the
        // list twice.
        assertEquals(12, new HashSet<>(ids()).size());
        assertEquals(12, ids().size());
        assertTrue(!fragment.slJobs.isRefreshing());
    }

    @Test
    public void eachBadgeKeepsTheColourOfItsJobType() throws Exception {
        loaded();
        // Only rows that have been drawn have views. The loop also stops at the adapter count, so
        // any child beyond the last job is not checked.
        int first = fragment.lvJobsList.getFirstVisiblePosition();
        for (int row = 0; first + row < fragment.jobsAdapter.getCount() && row < fragment.lvJobsList.getChildCount(); row++) {
            View badge = fragment.lvJobsList.getChildAt(row).findViewById(R.id.tv_job_type);
            String type = fragment.jobsAdapter.getItem(first + row).getTaxonomyJobType().get(0).getSlug();
            // The background colour is read from its ColorStateList default, which must match the
            // colour of the row's job-type slug.
            assertEquals(JobTypeColor.getColorForJob(type), ((GradientDrawable) badge.getBackground()).getColor().getDefaultColor());
        }
    }

    @Test
    public void featuredReplaceTheList() throws Exception {
        loaded();
        FetchHelper.getFeatured(app);
        Host.runStartedServices();
        // The featured reply replaces the 12 loaded jobs with only its 3 posts.
        assertEquals(List.of(101, 102, 105), ids());
    }

    @Test
    public void tappedRowOpensItsDetailsAndTheFooterNothing() throws Exception {
        loaded();
        // The footer sits at position 12, after the 12 jobs, and tapping it starts nothing. The
        // row at position 1 is job 102.
        fragment.lvJobsList.performItemClick(fragment.llFooter, 12, 0);
        assertNull(shadowOf(app).getNextStartedActivity());
        fragment.lvJobsList.performItemClick(fragment.lvJobsList.getChildAt(1), 1, 1);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(JobDetailsActivity_.class.getName(), started.getComponent().getClassName());
        assertEquals(102, started.getIntExtra("ex_id", -1));
    }
}
