/*
 * Starts FetchService with an explicit Intent whose action string names the request, plus extras
 * where needed. None of the methods return data; FetchService answers later by broadcast, which
 * the list fragments receive.
 */
package com.alvovio.app.helpers;

import android.content.Context;
import android.content.Intent;

import com.alvovio.app.rest.FetchService;

public class FetchHelper {

    public static void getJobs(Context context){
        Intent i = new Intent(context, FetchService.class);
        i.setAction("act_jobs");
        context.startService(i);
    }

    public static void getResumes(Context context){
        Intent i = new Intent(context, FetchService.class);
        i.setAction("act_resumes");
        context.startService(i);
    }

    public static void getPost(Context context, int id){
        Intent i = new Intent(context, FetchService.class);
        i.setAction("act_post");
        // The post id travels in ex_id, the same key the list fragments put in the details Intent.
        i.putExtra("ex_id", id);
        context.startService(i);
    }

    public static void getJobsPage(Context context, int pageIdx){
        Intent i = new Intent(context, FetchService.class);
        i.setAction("act_job_pg");
        // The list fragments accept a page reply only when its ex_pg_idx is above 0 and equals the
        // page they last requested.
        i.putExtra("ex_pg_idx", pageIdx);
        context.startService(i);
    }

    public static void getResumesPage(Context context, int pageIdx){
        Intent i = new Intent(context, FetchService.class);
        i.setAction("act_re_pg");
        i.putExtra("ex_pg_idx", pageIdx);
        context.startService(i);
    }

    public static void getBtc(Context context){
        Intent i = new Intent(context, FetchService.class);
        i.setAction("act_btc");
        context.startService(i);
    }

    public static void searchJobs(Context context, String query){
        Intent i = new Intent(context, FetchService.class);
        // The query string is passed in ex_query without any change.
        i.setAction("act_search_jobs");
        i.putExtra("ex_query", query);
        context.startService(i);
    }

    public static void searchResumes(Context context, String query){
        Intent i = new Intent(context, FetchService.class);
        i.setAction("act_search_resumes");
        i.putExtra("ex_query", query);
        context.startService(i);
    }

    public static void getFeatured(Context context){
        Intent i = new Intent(context, FetchService.class);
        i.setAction("act_feat");
        context.startService(i);
    }

    /**
     * Passes any action through as given, so the caller must supply one FetchService handles.
     */
    public static void refresh(Context context, String action){
        Intent i = new Intent(context, FetchService.class);
        i.setAction(action);
        context.startService(i);
    }

    public static void getCounts(Context context){
        Intent i = new Intent(context, FetchService.class);
        i.setAction("act_count");
        context.startService(i);
    }
}
