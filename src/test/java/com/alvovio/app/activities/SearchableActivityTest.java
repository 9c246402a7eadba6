/*
 * Checks the search screen that the main screen's SearchView starts. The section currently chosen
 * in the main screen decides whether jobs or resumes are searched. Each search submits a query,
 * takes the intent the main screen started, and builds SearchableActivity_ from that intent. It
 * then runs the started fetch services, so the results are in the list before the assertions.
 */
package com.alvovio.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import com.alvovio.app.Host;
import com.alvovio.app.R;
import com.alvovio.app.helpers.FetchHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchableActivityTest {

    /**
     * Kept across searches because the query is typed into this activity's SearchView, and its
     * drawer choice decides which kind of post is searched.
     */
    private MainActivity_ main;

    @Before
    public void setUp() throws Exception {
        Host.begin();
        main = Host.startMain().get();
        Host.runStartedServices();
    }

    /**
     * Submits the query in the main screen's SearchView and opens the search screen it starts.
     */
    private SearchableActivity_ search(String query) throws Exception {
        // Passing true submits the query, which makes the main screen start the search activity.
        Host.find(main.getWindow().getDecorView(), SearchView.class).setQuery(query, true);
        Intent started = shadowOf(main).getNextStartedActivity();
        SearchableActivity_ activity = Robolectric.buildActivity(SearchableActivity_.class, started).setup().get();
        Host.runStartedServices();
        return activity;
    }

    @Test
    public void jobsSectionSearchesJobsAndOpensAResult() throws Exception {
        SearchableActivity_ activity = search("wallet");
        assertEquals("Search Jobs: \"wallet\"", activity.getSupportActionBar().getTitle());
        ListView list = (ListView) activity.findViewById(R.id.lv_search_list);
        // in title or content, any case
        assertEquals(4, list.getAdapter().getCount());
        // a resume search's reply reaches this jobs search and leaves it as it is
        FetchHelper.searchResumes(main, "translator");
        // Running the services delivers the resume search reply, which is also broadcast to this
        // jobs search. The count is checked again to show that the reply left the list unchanged.
        Host.runStartedServices();
        assertEquals(4, list.getAdapter().getCount());

        // The second result row, at position 1, is job 103, and the details intent carries that
        // id.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(JobDetailsActivity_.class.getName(), details.getComponent().getClassName());
        assertEquals(103, details.getIntExtra("ex_id", -1));
    }

    @Test
    public void resumesSectionSearchesResumesAndShowsTheEmptyTextWithoutMatch() throws Exception {
        // Choosing Resumes in the drawer makes the later searches resume searches.
        Host.chooseInDrawer(main, 1);

        SearchableActivity_ found = search("designer");
        assertEquals("Search Resumes: \"designer\"", found.getSupportActionBar().getTitle());
        assertEquals(1, found.resumesAdapter.getCount());
        assertEquals(202, found.resumesAdapter.getItem(0).getId());

        SearchableActivity_ none = search("nothing like this");
        assertEquals(0, ((ListView) none.findViewById(R.id.lv_search_list)).getAdapter().getCount());
        // With no match, the empty text is shown and the progress layout is gone.
        assertTrue(none.findViewById(R.id.tv_empty_search).getVisibility() == View.VISIBLE);
        assertTrue(none.findViewById(R.id.ll_search_progress).getVisibility() == View.GONE);
    }
}
