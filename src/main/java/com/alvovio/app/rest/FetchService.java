package com.alvovio.app.rest;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.alvovio.app.rest.models.Jobs;
import com.alvovio.app.rest.models.Post;
import com.alvovio.app.rest.models.Resumes;
import com.alvovio.app.rest.models.ShortPost;

import java.util.ArrayList;
import java.util.List;

import org.springframework.web.client.RestClientException;

/**
 * This is a service for fetching data from REST API.
 * When the service operation is complete, the service will return results
 * as a broadcast intent, containing intent extras, depending on request sent to service.
 * There are two types of extras: responses and exceptions.
 * Each of them has its own extras key and each one may be useful
 * for error processing. For more details see each extra and action description below.
 */
public class FetchService extends IntentService {

    private static final String TAG = "Alvovio.FetchService";

    // Intent actions for REST requests
    public static final String ACTION_JOBS = "act_jobs";
    public static final String ACTION_RESUMES = "act_resumes";
    public static final String ACTION_GET_POST = "act_post";
    public static final String ACTION_SEARCH_JOBS = "act_search_jobs";
    public static final String ACTION_SEARCH_RESUMES = "act_search_resumes";
    public static final String ACTION_BTC = "act_btc";
    public static final String ACTION_FEATURED = "act_feat";
    public static final String ACTION_COUNT = "act_count";
    public static final String ACTION_JOB_PAGE = "act_job_pg";
    public static final String ACTION_RESUME_PAGE = "act_re_pg";

    // Permission that each response is sent with and that each receiver asks of its sender, so
    // that no other app can read or send them (signature level, declared in the manifest)
    public static final String PERMISSION_RESPONSE = "com.alvovio.app.permission.RESPONSE";

    // Intent actions for REST responses
    public static final String RESPONSE_JOBS = "re_jobs";
    public static final String RESPONSE_RESUMES = "re_resumes";
    public static final String RESPONSE_ERROR = "re_err";
    public static final String RESPONSE_POST = "re_post";
    public static final String RESPONSE_JOBS_SEARCH = "re_job_srch";
    public static final String RESPONSE_RESUMES_SEARCH = "re_res_srch";
    public static final String RESPONSE_BTC = "re_btc";
    public static final String RESPONSE_FEATURED = "re_feat";
    public static final String RESPONSE_COUNT = "re_count";
    public static final String RESPONSE_JOB_PAGE = "re_job_pg";
    public static final String RESPONSE_RESUME_PAGE = "re_re_pg";

    // Indexed page key
    public static final String EXTRA_PAGE_IDX = "ex_pg_idx"; // (int)

    // Id extra key
    public static final String EXTRA_ID = "ex_id"; // (int)

    // Extra key for search results
    public static final String EXTRA_QUERY = "ex_query"; // (String)

    // Extra keys for data responses
    public static final String EXTRA_JOBS = "ex_jobs"; // (Jobs)
    public static final String EXTRA_RESUMES = "ex_resumes"; // (Resumes)
    public static final String EXTRA_POST = "ex_post"; // (Post)
    public static final String EXTRA_BTC = "ex_btc"; // (Float)
    public static final String EXTRA_JOB_COUNT = "ex_job_c";
    public static final String EXTRA_RESUME_COUNT = "ex_resume_c";
    public static final String EXTRA_JOB_PAGE = "ex_job_pg"; // (ArrayList<ShortPost>)
    public static final String EXTRA_RESUME_PAGE = "ex_re_pg"; // (ArrayList<ShortPost>)

    // Extra keys for exceptions data
    public static final String EXTRA_ERROR_MSG = "ex_err"; // (String)
    public static final String EXTRA_ORIGINAL_ACTION = "ex_act"; // (String)

    protected AlvovioAPI api;

    public FetchService() {
        super("Fetch Service");
        // Every service instance shares the process-wide AlvovioAPI singleton.
        api = AlvovioAPI.getInstance();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Starts with no action; only a branch that completes its request sets one.
        Intent response = new Intent(); // initialising of response intent
        String action = intent.getAction(); // defining action from request

        try {
            if (action != null) {
                if (action.equals(ACTION_JOBS)) { // if an action is ACTION_JOBS -> make respective REST request
                    Jobs jobs = api.getAllJobs();
                    response.putExtra(EXTRA_JOBS, jobs);
                    response.setAction(RESPONSE_JOBS);
                } else if (action.equals(ACTION_RESUMES)) { // the same action is done for ACTION_RESUMES, RESPONSE_RESUMES, ...
                    Resumes resumes = api.getAllResumes();
                    response.putExtra(EXTRA_RESUMES, resumes);
                    response.setAction(RESPONSE_RESUMES);
                } else if (action.equals(ACTION_GET_POST)) {
                    // The default -1 covers a missing extra. Only positive ids are requested, so a
                    // missing or zero id is logged and no request is sent.
                    int id = intent.getIntExtra(EXTRA_ID, -1); // acquiring EXTRA_ID and send request with this id
                    if (id > 0) {
                        Post post = api.getPost(id);
                        response.putExtra(EXTRA_POST, post);
                        response.setAction(RESPONSE_POST);
                    } else {
                        Log.d(TAG, "Intent with action " + ACTION_GET_POST + " has wrong id" + " (id = " + id + ")");
                    }
                } else if (action.equals(ACTION_JOB_PAGE)) {
                    // Page indices are accepted only from 1 upward; a missing or non-positive
                    // index is logged and skipped.
                    int idx = intent.getIntExtra(EXTRA_PAGE_IDX, -1);
                    if (idx > 0) {
                        List<ShortPost> jobPage = api.getJobsPage(idx);
                        // List has no putExtra overload. ArrayList is passed through the
                        // Serializable overload.
                        ArrayList<ShortPost> arrayList = new ArrayList<ShortPost>(jobPage);
                        response.putExtra(EXTRA_JOB_PAGE, arrayList);
                        // Echoes the requested index so receivers can tell which page arrived.
                        response.putExtra(EXTRA_PAGE_IDX, idx);
                        response.setAction(RESPONSE_JOB_PAGE);
                    } else {
                        Log.d(TAG, "Intent with action " + ACTION_JOB_PAGE + " has wrong id" + " (idx = " + idx + ")");
                    }
                } else if (action.equals(ACTION_RESUME_PAGE)) {
                    int idx = intent.getIntExtra(EXTRA_PAGE_IDX, -1);
                    if (idx > 0) {
                        List<ShortPost> resumesPage = api.getResumesPage(idx);
                        ArrayList<ShortPost> arrayList = new ArrayList<ShortPost>(resumesPage);
                        response.putExtra(EXTRA_RESUME_PAGE, arrayList);
                        response.putExtra(EXTRA_PAGE_IDX, idx);
                        response.setAction(RESPONSE_RESUME_PAGE);
                    } else {
                        Log.d(TAG, "Intent with action " + ACTION_RESUME_PAGE + " has wrong page number" + " (idx = " + idx + ")");
                    }
                } else if (action.equals(ACTION_BTC)) {
                    Float btcPrice = api.getBtcPrice();
                    response.putExtra(EXTRA_BTC, btcPrice);
                    response.setAction(RESPONSE_BTC);
                } else if (action.equals(ACTION_SEARCH_JOBS)) {
                    String query = intent.getStringExtra(EXTRA_QUERY);
                    List<ShortPost> jobResults = api.getJobsResults(query);
                    ArrayList<ShortPost> arrayList = new ArrayList<ShortPost>(jobResults);
                    // Reuses EXTRA_JOBS but holds an ArrayList<ShortPost>, not a Jobs object.
                    // Receivers must tell the two apart by the RESPONSE_JOBS_SEARCH action.
                    response.putExtra(EXTRA_JOBS, arrayList);
                    response.setAction(RESPONSE_JOBS_SEARCH);
                } else if (action.equals(ACTION_SEARCH_RESUMES)) {
                    String query = intent.getStringExtra(EXTRA_QUERY);
                    List<ShortPost> resumesResults = api.getResumesResults(query);
                    ArrayList<ShortPost> arrayList = new ArrayList<ShortPost>(resumesResults);
                    response.putExtra(EXTRA_RESUMES, arrayList);
                    response.setAction(RESPONSE_RESUMES_SEARCH);
                } else if (action.equals(ACTION_FEATURED)) {
                    List<ShortPost> featured = api.getFeatured();
                    ArrayList<ShortPost> arrayList = new ArrayList<ShortPost>(featured);
                    // Also stored under EXTRA_JOBS as an ArrayList<ShortPost>. It is recognised by
                    // RESPONSE_FEATURED.
                    response.putExtra(EXTRA_JOBS, arrayList);
                    response.setAction(RESPONSE_FEATURED);
                } else if (action.equals(ACTION_COUNT)) {
                    // Two sequential requests. If the second throws, only the error broadcast is
                    // sent and the job count is dropped.
                    int jobCount = api.getJobCount();
                    int resumeCount = api.getResumeCount();
                    response.putExtra(EXTRA_JOB_COUNT, jobCount);
                    response.putExtra(EXTRA_RESUME_COUNT, resumeCount);
                    response.setAction(RESPONSE_COUNT);
                } else {
                    Log.e(TAG, "Action " + intent.getAction() + " unrecognized");
                }
                // Reached for every non-null action. Branches that only logged send the response
                // with no action or extras set.
                sendBroadcast(response, PERMISSION_RESPONSE); // send response
            } else {
                Log.e(TAG, "Intent with no action");
            }
        } catch (RestClientException e) { // if an error occurred -> broadcast the error
            Intent errorIntent = new Intent(RESPONSE_ERROR);
            errorIntent.putExtra(EXTRA_ERROR_MSG, e.getMessage());
            // Carries the request action so receivers can match the error to the request that
            // failed.
            errorIntent.putExtra(EXTRA_ORIGINAL_ACTION, action);
            sendBroadcast(errorIntent, PERMISSION_RESPONSE);
        }
    }
}
