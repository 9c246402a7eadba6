package com.alvovio.app.helpers;

import com.alvovio.app.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps FetchService request actions to error strings. Page requests share the message of their
 * full list.
 */
public class ErrorMap {
    private static final Map<String, Integer> errorMap;
    static {
        Map<String, Integer> tmpMap = new HashMap<String, Integer>();
        tmpMap.put("act_jobs", R.string.err_jobs);
        tmpMap.put("act_job_pg", R.string.err_jobs);
        tmpMap.put("act_resumes", R.string.err_resumes);
        tmpMap.put("act_re_pg", R.string.err_resumes);
        tmpMap.put("act_btc", R.string.err_btc);
        tmpMap.put("act_post", R.string.err_details);
        tmpMap.put("act_feat", R.string.err_jobs);
        tmpMap.put("act_count", R.string.err_count);
        errorMap = Collections.unmodifiableMap(tmpMap);
    }

    public static int getMessageForAction(String action){
        // Each action whose error the main screen can receive has a key above (searches run while
        // it is paused). For any other key get returns null, and unboxing that to int throws
        // NullPointerException.
        return errorMap.get(action);
    }
}
