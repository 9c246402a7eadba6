/*
 * Lists search results for either jobs or resumes. onCreate reads the two type flags and the query
 * from the extras. afterViews installs the adapter that matches the flag, with jobs taking
 * precedence. onResume registers a broadcast receiver and, while no results are held, starts the
 * search through FetchHelper; the receiver puts the returned list into the adapter and hides the
 * progress view. Tapping a row opens the matching details screen with the row's id in "ex_id" and
 * finishes this activity.
 */
package com.alvovio.app.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alvovio.app.R;
import com.alvovio.app.adapters.JobsAdapter;
import com.alvovio.app.adapters.ResumesAdapter;
import com.alvovio.app.helpers.FetchHelper;
import com.alvovio.app.rest.ApiConfig;
import com.alvovio.app.rest.FetchService;
import com.alvovio.app.rest.models.ShortPost;
import com.flurry.android.FlurryAgent;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_search)
public class SearchableActivity extends ActionBarActivity {

    private final static String TAG = "SearchableActivity";
    public static final String RESUMES_KEY = "resumes";
    public static final String JOBS_KEY = "jobs";
    public static final String QUERY = "query";

    @ViewById(R.id.ll_search_progress)
    LinearLayout llSearchProgress;
    @ViewById(R.id.lv_search_list)
    ListView lvSearchList;
    @ViewById(R.id.tv_empty_search)
    TextView tvEmpty;

    boolean searchJobs = false;
    boolean searchResumes = false;
    /**
     * Overwritten in onCreate by the QUERY extra, which is null when the extra is missing.
     */
    String query = "";
    JobsAdapter jobsAdapter = null;
    ResumesAdapter resumesAdapter = null;
    /**
     * Shared between the receiver and onResume; once a list arrives, later resumes skip a new
     * search.
     */
    List<ShortPost> results = null;

    BroadcastReceiver searchReceiver;

    public Class getAnnotatedClass() {
        return SearchableActivity_.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        searchJobs = intent.getBooleanExtra(JOBS_KEY, false);
        searchResumes = intent.getBooleanExtra(RESUMES_KEY, false);
        query = intent.getStringExtra(QUERY);

        ActionBar ab = getSupportActionBar();
        ab.setIcon(R.drawable.ic_logo_example);
        ab.setDisplayHomeAsUpEnabled(true);
        // For example, searchJobs true with the query "nurse" gives the title Search Jobs:
        // "nurse". Every other combination of flags says Resumes, and a null query is shown as the
        // text null.
        ab.setTitle("Search " + (searchJobs ? "Jobs" : "Resumes") + ": \"" + query + "\"");
    }

    @AfterViews
    public void afterViews() {
        // Exactly one adapter is created, and the receiver uses it to decide which broadcasts to
        // accept. If neither flag is set, the list has no adapter and no search is started.
        if (searchJobs) {
            jobsAdapter = new JobsAdapter(this, null);
            lvSearchList.setAdapter(jobsAdapter);
        } else if (searchResumes) {
            resumesAdapter = new ResumesAdapter(this, null);
            lvSearchList.setAdapter(resumesAdapter);
        }
        // tvEmpty is shown whenever the adapter reports no items, including before any results
        // arrive.
        lvSearchList.setEmptyView(tvEmpty);
    }

    @ItemClick(R.id.lv_search_list)
    public void onItemClick(int position) {
        if (searchJobs) {
            if (jobsAdapter != null && jobsAdapter.getCount() >= position &&
                    jobsAdapter.getItem(position) != null) {
                Intent i = new Intent(this, JobDetailsActivity.getAnnotatedClass());
                i.putExtra("ex_id", jobsAdapter.getItem(position).getId());
                startActivity(i);
                // Finishing removes the search screen from the back stack, so pressing Back in the
                // details screen skips these results.
                finish();
            }
        } else if (searchResumes) {
            if (resumesAdapter != null && resumesAdapter.getCount() >= position &&
                    resumesAdapter.getItem(position) != null) {
                Intent i = new Intent(this, ResumeDetailsActivity.getAnnotatedClass());
                i.putExtra("ex_id", resumesAdapter.getItem(position).getId());
                startActivity(i);
                finish();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, ApiConfig.FLURRY_API_KEY);
    }

    @Override
    public void onResume() {
        super.onResume();

        searchReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An action is accepted only if the adapter for its type exists, so a
                // resume-search broadcast is ignored on a job search and the other way round. A
                // missing result extra leaves the progress view showing.
                if (jobsAdapter != null && intent.getAction() != null && intent.getAction().equals("re_job_srch")) {
                    results = (List<ShortPost>) intent.getSerializableExtra("ex_jobs");
                    if (results != null) {
                        jobsAdapter.setPosts(results);
                        jobsAdapter.notifyDataSetChanged();
                        llSearchProgress.setVisibility(View.GONE);
                    }
                } else if (resumesAdapter != null && intent.getAction() != null && intent.getAction().equals("re_res_srch")) {
                    results = (List<ShortPost>) intent.getSerializableExtra("ex_resumes");
                    if (results != null) {
                        resumesAdapter.setPosts(results);
                        resumesAdapter.notifyDataSetChanged();
                        llSearchProgress.setVisibility(View.GONE);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter("re_job_srch");
        filter.addAction("re_res_srch");
        filter.addAction("re_btc");
        // Only senders holding FetchService.PERMISSION_RESPONSE can deliver here; the registration
        // is undone in onPause.
        registerReceiver(searchReceiver, filter, FetchService.PERMISSION_RESPONSE, null);

        // If the activity pauses before results arrive, results is still null and the search is
        // requested again on the next resume.
        if (results == null && searchJobs) {
            FetchHelper.searchJobs(this, query);
        } else if (null == results && searchResumes) {
            FetchHelper.searchResumes(this, query);
        }
    }

    @Override
    public void onPause() {
        unregisterReceiver(searchReceiver);
        // Cleared so the receiver object is not kept while paused; onResume always builds a new
        // one.
        searchReceiver = null;
        super.onPause();
    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up behaves like Back.
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
