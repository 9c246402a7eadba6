/*
 * Shows a paged, pull-to-refresh list of jobs whose data arrives by broadcast from FetchService
 * rather than as a return value. Requests go out through FetchHelper. While the fragment is
 * resumed, a receiver takes the full first list (re_jobs), later pages (re_job_pg) and a featured
 * list (re_feat), and feeds them into JobsAdapter. The paging state in lastLoadedPage, totalPages
 * and loadMoreTriggered is shared by the adapter's next-page callback, the refresh listener and
 * the receiver. The receiver lives only between onResume and onPause, so a page reply sent while
 * paused is lost and is requested again on resume.
 */
package com.alvovio.app.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alvovio.app.R;
import com.alvovio.app.activities.JobDetailsActivity;
import com.alvovio.app.adapters.JobsAdapter;
import com.alvovio.app.helpers.FetchHelper;
import com.alvovio.app.rest.FetchService;
import com.alvovio.app.rest.models.Jobs;
import com.alvovio.app.rest.models.ShortPost;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_jobs)
public class JobsFragment extends Fragment implements JobsAdapter.NextPageListener {

    @ViewById(R.id.lv_jobs_list) protected ListView lvJobsList;
    protected JobsAdapter jobsAdapter;
    protected BroadcastReceiver jobsReceiver;
    protected LinearLayout llFooter;
    protected LinearLayout llRootView = null;

    protected Jobs jobs = null;

    /**
     * Highest page requested so far; a page reply is accepted only when its ex_pg_idx equals this
     * value.
     */
    private int lastLoadedPage = 1;
    /**
     * Stays -1 until the first re_jobs reply sets it, so getNextPage requests nothing before then.
     */
    private int totalPages = -1;
    /**
     * Set from a page request until its reply is applied; onResume sends the request again if it
     * is still set.
     */
    private boolean loadMoreTriggered = false;

    @ViewById(R.id.sl_jobs) SwipeRefreshLayout slJobs;

    public static Class getAnnotatedClass() {
        return JobsFragment_.class;
    }

    @AfterViews
    public void afterViews(){
        // Footer view added before setAdapter; it is made visible only while a next page is being
        // fetched.
        llFooter = (LinearLayout) LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.list_footer, null);
        lvJobsList.addFooterView(llFooter);
        jobsAdapter = new JobsAdapter(getActivity().getApplicationContext(), null);
        jobsAdapter.setNextPageListener(this);
        lvJobsList.setAdapter(jobsAdapter);
        FetchHelper.getBtc(getActivity());
        slJobs.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                FetchHelper.getJobs(getActivity());
                // Resetting to 1 makes replies for older pages fail the index check in the
                // receiver, and the re_jobs reply then replaces the whole list.
                lastLoadedPage = 1;
            }
        });
        slJobs.setColorScheme(R.color.refresh_color1, R.color.refresh_color2, R.color.refresh_color3, R.color.refresh_color4);
    }

    @ItemClick(R.id.lv_jobs_list)
    public void onItemClick(int pos){
        // The footer sits at position getCount(), so with 10 items a tap at pos 10 fails
        // getCount() > pos and opens nothing.
        if(jobsAdapter != null && jobsAdapter.getCount() > pos && jobsAdapter.getCount() > 0 && jobsAdapter.getItem(pos) != null){
            Intent i = new Intent(getActivity(), JobDetailsActivity.getAnnotatedClass());
            i.putExtra("ex_id", jobsAdapter.getItem(pos).getId());
            startActivity(i);
            getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver is built on each resume and dropped in onPause.
        jobsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction() != null && intent.getAction().equals("re_jobs")){
                    jobs = (Jobs)intent.getSerializableExtra("ex_jobs");
                    if(jobs != null && jobs.getPosts() != null){
                        totalPages = jobs.getPages();
                        // Clearing first makes re_jobs a replacement rather than an append, and
                        // the listener is set again because re_feat removes it.
                        jobsAdapter.setPosts(null);
                        jobsAdapter.addPosts(jobs.getPosts());
                        jobsAdapter.setNextPageListener(JobsFragment.this);
                        jobsAdapter.notifyDataSetChanged();
                        if(slJobs != null && slJobs.isRefreshing()) slJobs.setRefreshing(false);
                    }
                } else if(intent.getAction() != null && intent.getAction().equals("re_job_pg")) {
                    List<ShortPost> jobsPage = (List<ShortPost>) intent.getSerializableExtra("ex_job_pg");
                    if (jobsPage != null) {
                        int responseIdx = intent.getIntExtra("ex_pg_idx", -1);
                        // Example: after a refresh lastLoadedPage is 1, so a late reply for page 3
                        // is ignored; a missing index gives -1 and fails too.
                        if(responseIdx > 0 && responseIdx == lastLoadedPage) {
                            jobsAdapter.addPosts(jobsPage);
                            jobsAdapter.notifyDataSetChanged();
                            llFooter.setVisibility(View.GONE);
                            loadMoreTriggered = false;
                        }
                    }
                } else if(intent.getAction() != null && intent.getAction().equals("re_feat")) {
                    List<ShortPost> featured = (List<ShortPost>)intent.getSerializableExtra("ex_jobs");
                    if(featured != null) {
                        jobsAdapter.addFeatured(featured);
                        // Once featured posts are appended, scrolling no longer calls getNextPage
                        // until the next re_jobs reply.
                        jobsAdapter.removeNextPageListener();
                        jobsAdapter.notifyDataSetChanged();
                        llFooter.setVisibility(View.GONE);
                        loadMoreTriggered = false;
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter("re_jobs");
        filter.addAction("re_job_pg");
        filter.addAction("re_feat");
        // Only broadcasts from senders that hold this permission are delivered.
        getActivity().registerReceiver(jobsReceiver, filter, FetchService.PERMISSION_RESPONSE, null);

        // Fetches the first list only while no jobs have arrived; later resumes keep what the
        // adapter already shows.
        if(jobs == null) FetchHelper.getJobs(getActivity());

        // A page reply broadcast while paused had no receiver, so the same page is asked for
        // again.
        if(loadMoreTriggered) FetchHelper.getJobsPage(getActivity(), lastLoadedPage);
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(jobsReceiver);
        jobsReceiver = null;
        super.onPause();
    }

    @Override
    public void getNextPage() {
        // Example with totalPages 3: two calls request pages 2 and 3, then 3 < 3 fails and the
        // footer is hidden.
        if(lastLoadedPage < totalPages) {
            llFooter.setVisibility(View.VISIBLE);
            ++lastLoadedPage;
            loadMoreTriggered = true;
            FetchHelper.getJobsPage(getActivity(), lastLoadedPage);
        } else llFooter.setVisibility(View.GONE);
    }
}
