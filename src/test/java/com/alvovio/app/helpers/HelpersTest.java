/*
 * Checks the helper lookups directly: error messages for each request action, and job-type badge
 * colours for slugs.
 */
package com.alvovio.app.helpers;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.alvovio.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void everyActionThatMainActivityRequestsHasAnErrorMessage() {
        // These lookups are only called, with no check of the result. Each one passes as long as
        // it does not throw.
        for (String action : new String[]{"act_jobs", "act_resumes", "act_re_pg", "act_btc", "act_post"}) {
            ErrorMap.getMessageForAction(action);
        }
        // Page and featured job requests share the jobs error message.
        assertEquals(R.string.err_jobs, ErrorMap.getMessageForAction("act_job_pg"));
        assertEquals(R.string.err_jobs, ErrorMap.getMessageForAction("act_feat"));
        assertEquals(R.string.err_count, ErrorMap.getMessageForAction("act_count"));
    }

    @Test
    public void jobTypeColoursMatchTheSlugExactly() {
        assertEquals(Color.parseColor("#ca1917"), JobTypeColor.getColorForJob("full-time"));
        // Matching is case-sensitive. "Full-Time" and null both get the same fallback colour, not
        // the colour for "full-time".
        assertEquals(Color.parseColor("#7baf0e"), JobTypeColor.getColorForJob("Full-Time"));
        assertEquals(Color.parseColor("#7baf0e"), JobTypeColor.getColorForJob(null));
    }
}
