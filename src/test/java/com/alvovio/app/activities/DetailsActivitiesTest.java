/*
 * Checks that the job and resume detail screens show a fetched post and hand its author's address
 * to an email chooser. Each test opens a screen with a post id in the "ex_id" extra. It then runs
 * the services the screen started, so the fetched post is on screen before the assertions read
 * views, web views and menu items. The main screen is started first in setUp, and every test
 * depends on that.
 */
package com.alvovio.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.alvovio.app.Host;
import com.alvovio.app.R;
import com.alvovio.app.helpers.JobTypeColor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivitiesTest {

    @Before
    public void setUp() throws Exception {
        // the details screens are opened from the main screen, which sets up the image loader
        Host.begin();
        Host.startMain();
        Host.runStartedServices();
    }

    /**
     * Builds the activity with the id extra and takes it through setup() to the resumed state. It
     * then runs the services that started, so the post request's reply has already been shown when
     * the activity is returned.
     */
    private <T extends Activity> T open(Class<T> type, int id) throws Exception {
        T activity = Robolectric.buildActivity(type, new Intent().putExtra("ex_id", id)).setup().get();
        Host.runStartedServices();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Clicks the menu item and expects the next started activity to be a chooser. It returns the
     * email intent wrapped in EXTRA_INTENT. If the click starts nothing, the chooser is null and
     * the action check throws.
     */
    private static Intent emailIn(Activity activity, int menuItem) {
        shadowOf(activity).clickMenuItem(menuItem);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void jobDetailsShowThePostAndEmailItsAuthor() throws Exception {
        JobDetailsActivity_ activity = open(JobDetailsActivity_.class, 101);
        assertEquals("Senior Java Developer", text(activity, R.id.tv_details_job_title));
        assertEquals("satoshi_labs", text(activity, R.id.tv_details_company_name));
        assertEquals("40 views", text(activity, R.id.tv_details_views));
        assertEquals("Berlin, Germany", text(activity, R.id.tv_details_location));
        // Post 101 has its own apply text, so it is shown as given. Compare post 110 below, where
        // the text is built from the listing link.
        assertEquals("Send your CV to satoshi_labs@jobs.example", text(activity, R.id.tv_details_apply));
        assertEquals("2026-12-15 01:00", text(activity, R.id.tv_details_date));
        assertEquals("Full-Time", text(activity, R.id.tv_details_job_type));
        // The badge shows the title "Full-Time", but its colour comes from the lowercase slug
        // "full-time". JobTypeColor matches slugs exactly.
        GradientDrawable badge = (GradientDrawable) activity.findViewById(R.id.tv_details_job_type).getBackground();
        assertEquals(JobTypeColor.getColorForJob("full-time"), shadowOf(badge).getLastSetColor());
        ShadowWebView description = shadowOf(activity.wvJobDescription);
        // The description goes into a WebView through loadDataWithBaseURL, so the test reads the
        // shadow's last loaded data rather than a TextView.
        assertTrue(description.getLastLoadDataWithBaseURL().data.contains("Lightning"));
        // The progress layout must be hidden once the reply has been shown.
        assertTrue(!shown(activity, R.id.ll_jobs_progress));

        Intent email = emailIn(activity, R.id.mi_job);
        assertEquals("satoshi_labs@jobs.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void jobWithoutApplyTextLinksItsListingAndHidesAnEmptyLocation() throws Exception {
        JobDetailsActivity_ activity = open(JobDetailsActivity_.class, 110);
        // With no apply text, the line is the how_to_apply_rss string followed by the post's
        // listing URL.
        assertEquals(activity.getString(R.string.how_to_apply_rss) + "https://jobs.example/listing/110",
                text(activity, R.id.tv_details_apply));
        assertTrue(!shown(activity, R.id.tv_details_location_header));
        assertEquals(JobTypeColor.getColorForJob("one-time"),
                shadowOf((GradientDrawable) activity.findViewById(R.id.tv_details_job_type).getBackground()).getLastSetColor());
    }

    @Test
    public void resumeDetailsShowThePostAndContactItsAuthor() throws Exception {
        ResumeDetailsActivity_ activity = open(ResumeDetailsActivity_.class, 201);
        assertEquals("Java and Android Developer", text(activity, R.id.tv_details_resume_title));
        assertEquals("mike_dev", text(activity, R.id.tv_details_nickname));
        assertEquals("Warsaw, Poland", text(activity, R.id.tv_details_location));
        assertEquals("12 views", text(activity, R.id.tv_details_views));
        // Checks how the salary line is built from the post, shown as "฿ 3 a month".
        assertEquals("฿ 3 a month", text(activity, R.id.tv_details_salary));
        assertEquals("2026-12-14 10:30", text(activity, R.id.tv_details_date));
        assertTrue(shadowOf(activity.wvSummary).getLastLoadDataWithBaseURL().data.contains("mike_dev"));
        assertTrue(shadowOf(activity.wvEducation).getLastLoadDataWithBaseURL().data.contains("Warsaw University"));
        assertTrue(shadowOf(activity.wvExperience).getLastLoadDataWithBaseURL().data.contains("payments company"));
        // Post 201 has three skills, each added as one TextView child, and the second of them is
        // "Android".
        assertEquals(3, activity.llSkills.getChildCount());
        assertEquals("Android", ((TextView) activity.llSkills.getChildAt(1)).getText().toString());
        assertEquals(2, activity.llLanguages.getChildCount());
        assertEquals("Back end", ((TextView) activity.llDetailsSpecialities.getChildAt(1)).getText().toString());

        Intent email = emailIn(activity, R.id.mi_resume_contact);
        assertEquals("mike_dev@jobs.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void resumeHidesTheHeadersOfEmptyFields() throws Exception {
        ResumeDetailsActivity_ activity = open(ResumeDetailsActivity_.class, 204);
        // Post 204 has no skills, experience or specialities, so each of these headers is hidden.
        // The languages and education headers stay visible.
        for (int header : new int[]{R.id.tv_details_skills_header, R.id.tv_experience_header, R.id.tv_details_specialities_header}) {
            assertTrue(!shown(activity, header));
        }
        assertTrue(shown(activity, R.id.tv_languages_header));
        assertTrue(shown(activity, R.id.tv_education_header));
    }
}
