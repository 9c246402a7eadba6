/*
 * Checks the Resumes, Resources and About sections of the main screen. Each test chooses a drawer
 * entry and reads the fragment that then fills fl_container. The Resumes test follows the requests
 * the section sends, refreshes it and taps rows. The Resources and About tests expand groups in an
 * expandable list, idle the looper and lay the list out at a fixed size, so that the rows exist
 * and can be read by their flattened position.
 */
package com.alvovio.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvovio.app.Host;
import com.alvovio.app.R;
import com.alvovio.app.activities.MainActivity_;
import com.alvovio.app.activities.ResumeDetailsActivity_;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Resumes, Resources and About sections, each chosen in the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class SectionsTest {

    private MainActivity_ activity;

    @Before
    public void setUp() throws Exception {
        Host.begin();
        activity = Host.startMain().get();
        Host.runStartedServices();
    }

    /**
     * The fragment is cast, unchecked, to whatever type the caller assigns it to. A wrong type
     * fails only at that assignment.
     */
    private <T> T choose(int position) {
        Host.chooseInDrawer(activity, position);
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void resumesShowTheirPagesRefreshAndOpenTheirDetails() throws Exception {
        ResumesFragment fragment = choose(1);
        List<String> requests = new ArrayList<>();
        // Requests without a page extra get the default 0, so the first resumes request is
        // recorded as "act_resumes0".
        for (Intent ran : Host.runStartedServices()) requests.add(ran.getAction() + ran.getIntExtra("ex_pg_idx", 0));
        // 2 is the last page
        assertEquals(List.of("act_resumes0", "act_re_pg2"), requests);
        assertEquals(6, fragment.resumesAdapter.getCount());
        ListView list = fragment.lvResumesList;
        // The footer is at position 6, right after the six resumes, and tapping it starts nothing.
        list.performItemClick(fragment.llFooter, 6, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // getChildAt takes a visible index, so the first visible position is subtracted to reach
        // resume position 2.
        assertEquals("Bitcoin Core Contributor", text(list.getChildAt(2 - list.getFirstVisiblePosition()), R.id.tv_resume_title));

        Host.pullToRefresh(fragment.slResumes);
        Host.runStartedServices();
        // After a refresh the list holds the same six resumes again.
        assertEquals(6, fragment.resumesAdapter.getCount());

        // Position 2 is resume 203, the one whose details are opened.
        list.performItemClick(list.getChildAt(2 - list.getFirstVisiblePosition()), 2, 2);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResumeDetailsActivity_.class.getName(), details.getComponent().getClassName());
        assertEquals(203, details.getIntExtra("ex_id", -1));
    }

    @Test
    public void resourcesShowCategoriesAndTheirItems() {
        ResourcesFragment fragment = choose(2);
        ExpandableListView list = fragment.elvResources;
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        // The groups are expanded and the main looper idled, and the list is then laid out at
        // 480x2000 so that every expanded row is created.
        list.expandGroup(0);
        list.expandGroup(2);
        shadowOf(Looper.getMainLooper()).idle();
        list.layout(0, 0, 480, 2000);

        // Index 1 is the first item under the first group header.
        View wiki = list.getChildAt(1);
        assertEquals("Bitcoin Wiki", text(wiki, R.id.tv_res_title));
        // This item has a description and its own icon, so both are shown.
        assertEquals(View.VISIBLE, wiki.findViewById(R.id.tv_res_description).getVisibility());
        assertEquals(R.drawable.ic_wiki, shadowOf(((ImageView) wiki.findViewById(R.id.iv_res_image)).getDrawable()).getCreatedFromResId());

        View video = list.getChildAt(5); // Learn, 2 items, Community, YouTube, its first item
        assertEquals("What is Bitcoin?", text(video, R.id.tv_res_title));
        // This item has neither description nor image, so both views are gone.
        assertEquals(View.GONE, video.findViewById(R.id.tv_res_description).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.iv_res_image).getVisibility());
    }

    @Test
    public void aboutShowsSectionsWithTextAuthorAndImageItems() {
        AboutFragment fragment = choose(3);
        ExpandableListView list = fragment.elvAbout;
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        list.expandGroup(0);
        list.expandGroup(1);
        shadowOf(Looper.getMainLooper()).idle();
        list.layout(0, 0, 480, 2000);

        // Rows are counted in the flattened list, with group headers included. Row 1 holds an
        // image item.
        ImageView image = (ImageView) list.getChildAt(1).findViewById(R.id.iv_about_url);
        assertEquals(R.drawable.logo, shadowOf(image.getDrawable()).getCreatedFromResId());
        // Row 2 has no author, so its author view is hidden. Row 4 is a quote, and its author is
        // shown.
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.tv_about_text_author).getVisibility());
        View quote = list.getChildAt(4);
        assertEquals("Satoshi Nakamoto", text(quote, R.id.tv_about_text_author));
        assertEquals(View.VISIBLE, quote.findViewById(R.id.tv_about_text_author).getVisibility());
        // The divider is hidden on row 5.
        assertEquals(View.GONE, list.getChildAt(5).findViewById(R.id.v_about_divider).getVisibility());
    }
}
