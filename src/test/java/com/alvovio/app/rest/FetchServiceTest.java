/*
 * Starts each FetchService request the way FetchHelper does and checks the one broadcast that
 * comes back. That covers its action, its extras and the deserialised models. The tests also cover
 * the error broadcast for a failed body or a stopped server, the price broadcast from
 * BtcPriceService, and ids or pages that are not requested. Broadcasts pile up in the shadow
 * application, so each test clears them before its next request.
 */
package com.alvovio.app.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alvovio.app.Host;
import com.alvovio.app.helpers.FetchHelper;
import com.alvovio.app.rest.models.Jobs;
import com.alvovio.app.rest.models.Post;
import com.alvovio.app.rest.models.Resumes;
import com.alvovio.app.rest.models.ShortPost;
import com.alvovio.app.services.BtcPriceService;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Each FetchService action, started as FetchHelper starts it, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class FetchServiceTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.begin();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the started request and returns the one broadcast it sent.
     */
    private Intent reply() throws Exception {
        assertEquals(1, Host.runStartedServices().size());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        return sent.get(0);
    }

    @Test
    public void listsAndPages() throws Exception {
        FetchHelper.getJobs(app);
        Intent jobs = reply();
        assertEquals("re_jobs", jobs.getAction());
        Jobs firstPage = (Jobs) jobs.getSerializableExtra("ex_jobs");
        // The first jobs reply reports 3 pages in all.
        assertEquals(3, firstPage.getPages());
        assertEquals(101, firstPage.getPosts().get(0).getId());
        assertEquals("Full-Time", firstPage.getPosts().get(0).getTaxonomyJobType().get(0).getTitle());

        shadowOf(app).clearBroadcastIntents();
        FetchHelper.getJobsPage(app, 3);
        Intent page = reply();
        assertEquals("re_job_pg", page.getAction());
        // The reply repeats the requested page index, which lets list screens drop pages they did
        // not ask for.
        assertEquals(3, page.getIntExtra("ex_pg_idx", -1));
        List<ShortPost> posts = (List<ShortPost>) page.getSerializableExtra("ex_job_pg");
        // The last page holds the final two jobs, starting at 111, which brings the total to 12.
        assertEquals(2, posts.size());
        assertEquals(111, posts.get(0).getId());

        shadowOf(app).clearBroadcastIntents();
        FetchHelper.getResumes(app);
        Resumes resumes = (Resumes) reply().getSerializableExtra("ex_resumes");
        assertEquals(2, resumes.getPages());
        assertEquals(201, resumes.getPosts().get(0).getId());

        shadowOf(app).clearBroadcastIntents();
        FetchHelper.getResumesPage(app, 2);
        Intent resumePage = reply();
        assertEquals("re_re_pg", resumePage.getAction());
        assertEquals(206, ((List<ShortPost>) resumePage.getSerializableExtra("ex_re_pg")).get(0).getId());
    }

    @Test
    public void postSearchFeaturedCountAndPrice() throws Exception {
        FetchHelper.getPost(app, 203);
        Post post = (Post) reply().getSerializableExtra("ex_post");
        assertEquals("resume", post.getType());
        assertEquals("node_runner", post.getAuthor().getNickname());
        Calendar date = Calendar.getInstance();
        date.setTime(post.getDate());
        assertEquals(12, date.get(Calendar.HOUR_OF_DAY)); // "12:30:00" is noon
        // A multi-line custom field comes back as one string with CRLF line breaks in it.
        assertEquals("C++\r\nPython\r\nBitcoin script", post.getCustomFields().get("_skills").get(0));

        shadowOf(app).clearBroadcastIntents();
        // The upper-case query still finds job 112.
        FetchHelper.searchJobs(app, "PYTHON");
        Intent jobs = reply();
        assertEquals("re_job_srch", jobs.getAction());
        assertEquals(112, ((List<ShortPost>) jobs.getSerializableExtra("ex_jobs")).get(0).getId());

        shadowOf(app).clearBroadcastIntents();
        FetchHelper.searchResumes(app, "translator");
        Intent resumes = reply();
        assertEquals("re_res_srch", resumes.getAction());
        assertEquals(204, ((List<ShortPost>) resumes.getSerializableExtra("ex_resumes")).get(0).getId());

        shadowOf(app).clearBroadcastIntents();
        FetchHelper.getFeatured(app);
        Intent featured = reply();
        assertEquals("re_feat", featured.getAction());
        assertEquals(3, ((List<ShortPost>) featured.getSerializableExtra("ex_jobs")).size());

        shadowOf(app).clearBroadcastIntents();
        FetchHelper.getCounts(app);
        Intent count = reply();
        assertEquals("re_count", count.getAction());
        assertEquals(12, count.getIntExtra("ex_job_c", -1));
        assertEquals(6, count.getIntExtra("ex_resume_c", -1));

        shadowOf(app).clearBroadcastIntents();
        FetchHelper.getBtc(app);
        Intent btc = reply();
        assertEquals("re_btc", btc.getAction());
        // The price comes back as a Serializable Float extra.
        assertEquals(42318.57f, (Float) btc.getSerializableExtra("ex_btc"), 0.001f);
    }

    @Test
    public void btcPriceServiceBroadcastsThePriceAtOnce() throws Exception {
        ServiceController<BtcPriceService> service = Robolectric.buildService(BtcPriceService.class).create();
        // Polls every 10 ms, for up to 10000 ms, until a broadcast has been recorded. If none
        // comes, get(0) fails.
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(app).getBroadcastIntents().isEmpty() && System.currentTimeMillis() < end) Thread.sleep(10);
        Intent btc = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("re_btc", btc.getAction());
        assertEquals(42318.57f, btc.getFloatExtra("ex_btc", 0), 0.001f);
        // Destroying the service ends it after the check.
        service.destroy();
    }

    @Test
    public void failuresBroadcastTheErrorWithTheAction() throws Exception {
        // "status":"error" in the body
        FetchHelper.getPost(app, 999);
        Intent unknown = reply();
        assertEquals("re_err", unknown.getAction());
        assertEquals("act_post", unknown.getStringExtra("ex_act"));

        // no server
        Host.stopServer();
        // The server is started again in finally so that a failed assertion does not leave it down
        // for other tests.
        try {
            shadowOf(app).clearBroadcastIntents();
            FetchHelper.getCounts(app);
            Intent down = reply();
            assertEquals("re_err", down.getAction());
            assertEquals("act_count", down.getStringExtra("ex_act"));
            // The error text comes from the failed connection.
            assertTrue(down.getStringExtra("ex_err").contains("Connection refused"));
        } finally {
            Host.startServer();
        }
    }

    @Test
    public void wrongIdsAndPagesAreNotRequested() throws Exception {
        // Id 0 and page 0 still run the service once and send one broadcast, but that broadcast
        // has no action.
        FetchHelper.getPost(app, 0);
        assertNull(reply().getAction());
        shadowOf(app).clearBroadcastIntents();
        FetchHelper.getJobsPage(app, 0);
        assertNull(reply().getAction());
    }
}
