/*
 * Shows a paged, pull-to-refresh list of resumes fed by broadcasts from FetchService, with the
 * same paging state and receiver lifetime as the jobs list. The receiver first looks for a full
 * Resumes object in the ex_resumes extra. If one is present, it replaces the list whatever the
 * action. Only when that extra is absent does it check for a re_re_pg page reply. Requests go out
 * through FetchHelper, and the first list is fetched on resume whenever the adapter is empty.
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
import com.alvovio.app.activities.ResumeDetailsActivity;
import com.alvovio.app.adapters.ResumesAdapter;
import com.alvovio.app.helpers.FetchHelper;
import com.alvovio.app.rest.FetchService;
import com.alvovio.app.rest.models.Resumes;
import com.alvovio.app.rest.models.ShortPost;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_resumes)
public class ResumesFragment extends Fragment implements ResumesAdapter.NextPageListener {

    @ViewById(R.id.lv_resume_list) protected ListView lvResumesList;
    protected ResumesAdapter resumesAdapter;
    protected BroadcastReceiver resumesReceiver;
    protected Resumes resumes = null;
    protected LinearLayout llFooter;

    /**
     * Highest page requested; page replies with any other ex_pg_idx are dropped.
     */
    private int lastLoadedPage = 1;
    /**
     * -1 until a full Resumes reply arrives, which blocks paging until then.
     */
    private int totalPages = -1;
    /**
     * Marks a page request whose reply has not been applied yet.
     */
    private boolean loadMoreTriggered = false;

    @ViewById(R.id.sl_resumes) protected SwipeRefreshLayout slResumes;

    public static Class getAnnotatedClass() {
        return ResumesFragment_.class;
    }

    @AfterViews
    void afterViews(){
        llFooter = (LinearLayout) LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.list_footer, null);
        lvResumesList.addFooterView(llFooter);
        resumesAdapter = new ResumesAdapter(getActivity().getApplicationContext(), null);
        // The adapter calls getNextPage through this listener.
        resumesAdapter.setNextPageListener(this);
        lvResumesList.setAdapter(resumesAdapter);
        slResumes.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                FetchHelper.getResumes(getActivity());
                // Back to page 1, so replies for pages requested before the refresh fail the index
                // check.
                lastLoadedPage = 1;
            }
        });
        slResumes.setColorScheme(R.color.refresh_color1, R.color.refresh_color2, R.color.refresh_color3, R.color.refresh_color4);
    }

    @ItemClick(R.id.lv_resume_list)
    public void onItemClick(int pos){
        // A tap on the footer, at position getCount(), fails getCount() > pos.
        if(resumesAdapter != null && resumesAdapter.getCount() > pos && resumesAdapter.getCount() > 0 && resumesAdapter.getItem(pos) != null) {
            Intent i = new Intent(getActivity(), ResumeDetailsActivity.getAnnotatedClass());
            i.putExtra("ex_id", resumesAdapter.getItem(pos).getId());
            startActivity(i);
            getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumesReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // This is read before the action is checked, so a page reply leaves resumes null
                // and falls through to the page branch.
                resumes = (Resumes)intent.getSerializableExtra("ex_resumes");
                if(resumes != null) {
                    totalPages = resumes.getPages();
                    // An empty list replaces the old posts, so the new ones are not appended to
                    // them.
                    resumesAdapter.setPosts(new ArrayList<ShortPost>());
                    resumesAdapter.addPosts(resumes.getPosts());
                    resumesAdapter.notifyDataSetChanged();
                    if(slResumes != null) slResumes.setRefreshing(false);
                    // A full list supersedes any pending page request.
                    loadMoreTriggered = false;
                } else if(intent.getAction() != null && intent.getAction().equals("re_re_pg")) {
                    List<ShortPost> resumesPage = (List<ShortPost>) intent.getSerializableExtra("ex_re_pg");
                    if (resumesPage != null) {
                        int responseIdx = intent.getIntExtra("ex_pg_idx", -1);
                        // Example: requested page 2 and a reply for page 2 is appended; a reply
                        // for page 2 that arrives after a refresh reset lastLoadedPage to 1 is
                        // ignored.
                        if(responseIdx > 0 && responseIdx == lastLoadedPage) {
                            resumesAdapter.addPosts(resumesPage);
                            resumesAdapter.notifyDataSetChanged();
                            llFooter.setVisibility(View.GONE);
                            loadMoreTriggered = false;
                        }
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter("re_resumes");
        filter.addAction("re_re_pg");

        // Delivery is limited to senders that hold this permission.
        getActivity().registerReceiver(resumesReceiver, filter, FetchService.PERMISSION_RESPONSE, null);
        // Checked on every resume, so an empty reply leads to another fetch next time.
        if(resumesAdapter != null && resumesAdapter.isEmpty()) FetchHelper.getResumes(getActivity().getApplicationContext());

        // This resends the page request whose reply may have been broadcast while no receiver was
        // registered.
        if(loadMoreTriggered) FetchHelper.getResumesPage(getActivity(), lastLoadedPage);
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(resumesReceiver);
        resumesReceiver = null;
        super.onPause();
    }

    @Override
    public void getNextPage() {
        // Example with totalPages 2: the first call fetches page 2, and the next only hides the
        // footer.
        if(lastLoadedPage < totalPages) {
            llFooter.setVisibility(View.VISIBLE);
            ++lastLoadedPage;
            loadMoreTriggered = true;
            FetchHelper.getResumesPage(getActivity(), lastLoadedPage);
        } else llFooter.setVisibility(View.GONE);
    }
}
