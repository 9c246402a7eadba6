/*
 * Shows one resume post on a details screen. onCreate reads the post id from the "ex_id" extra.
 * onResume registers a receiver for "re_post" broadcasts and, while no post is held, asks
 * FetchHelper for that id. The receiver stores the Post and calls displayResumePost, which fills
 * the headers, web views and lists and hides every section whose data is missing. onPause
 * unregisters the receiver, so broadcasts sent while paused are never seen, and a post already
 * held stops later resumes from fetching again.
 */
package com.alvovio.app.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alvovio.app.R;
import com.alvovio.app.activities.base.DetailsBase;
import com.alvovio.app.helpers.FetchHelper;
import com.alvovio.app.rest.ApiConfig;
import com.alvovio.app.rest.FetchService;
import com.alvovio.app.rest.models.Post;
import com.alvovio.app.rest.models.TaxonomyItem;
import com.alvovio.app.views.AvatarView;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_resume_details)
public class ResumeDetailsActivity extends DetailsBase {
    
    @ViewById(R.id.sv_resume_details)
    ScrollView svResumeDetails;//scrollview
    @ViewById(R.id.ll_resumes_progress)
    LinearLayout llProgress;
    @ViewById(R.id.tv_details_resume_title)
    TextView tvResumeTitle;
    @ViewById(R.id.tv_details_nickname)
    TextView tvNickname;
    @ViewById(R.id.tv_details_location_header)
    TextView tvLocationHeader;
    @ViewById(R.id.iv_details_location_icon)
    ImageView ivLocationIcon;
    @ViewById(R.id.tv_details_location)
    TextView tvLocation;
    @ViewById(R.id.tv_details_views)
    TextView tvViews;
    @ViewById(R.id.tv_details_salary_header)
    TextView tvSalaryHeader;
    @ViewById(R.id.tv_details_salary)
    TextView tvSalary;
    @ViewById(R.id.tv_details_date)
    TextView tvDate;
    @ViewById(R.id.tv_details_summary_description)
    WebView wvSummary;
    @ViewById(R.id.tv_education_description)
    WebView wvEducation;
    @ViewById(R.id.tv_education_header)
    TextView tvEducationHeader;
    @ViewById(R.id.tv_experience_description)
    WebView wvExperience;
    @ViewById(R.id.tv_experience_header)
    TextView tvExperienceHeader;
    @ViewById(R.id.iv_detail_avatar)
    AvatarView ivDetailAvatar;
    @ViewById(R.id.ll_skills_description)
    LinearLayout llSkills;
    @ViewById(R.id.tv_details_skills_header)
    TextView tvSkillsHeader;
    @ViewById(R.id.ll_details_specialities_description)
    LinearLayout llDetailsSpecialities;
    @ViewById(R.id.tv_details_specialities_header)
    TextView tvSpecialitiesHeader;
    @ViewById(R.id.ll_languages_description)
    LinearLayout llLanguages;
    @ViewById(R.id.tv_languages_header)
    TextView tvLanguageHeader;

    /**
     * Recreated on every onResume and unregistered in onPause; the two calls must stay paired,
     * because unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    protected BroadcastReceiver broadcastReceiver = null;
    /**
     * Null until a "re_post" broadcast carries one; once set, onResume no longer requests a fetch
     * and the contact menu item starts working.
     */
    protected Post post;
    /**
     * -1 means the intent had no "ex_id"; then no fetch is ever requested and the progress view is
     * never hidden.
     */
    protected int postID = -1;

    public static Class getAnnotatedClass() {
        return ResumeDetailsActivity_.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "ex_id" is the same key SearchableActivity uses when it opens this screen.
        this.postID = getIntent().getIntExtra("ex_id", -1);

        ActionBar ab = getSupportActionBar();
        ab.setIcon(R.drawable.ic_logo_example);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle("  Resume details");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onEndSession in onStop, so each visible period counts as one analytics
        // session.
        FlurryAgent.onStartSession(this, ApiConfig.FLURRY_API_KEY);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //create and register broadcast
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without "ex_post" sets post back to null, so the next onResume will
                // request the post again.
                post = (Post) intent.getSerializableExtra("ex_post");
                if (post != null) displayResumePost();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("re_post");
        // Only senders holding FetchService.PERMISSION_RESPONSE can deliver to this receiver. With
        // a null handler, onReceive runs on the main thread, so displayResumePost can touch views
        // directly.
        registerReceiver(broadcastReceiver, filter, FetchService.PERMISSION_RESPONSE, null);

        // The post survives pause and resume in the field, so it is fetched at most once while
        // this instance lives, unless a broadcast clears it.
        if (this.post == null && this.postID != -1)
            FetchHelper.getPost(getApplicationContext(), this.postID);
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause to balance the registration made in onResume.
        unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        super.onStop();
    }

    /**
     * Fills every view from the post field and decides each section's visibility. It also hides
     * llProgress at the end, so the spinner disappears only after a post has been rendered.
     */
    private void displayResumePost() {

        //update headers
        if (post != null) {
            tvResumeTitle.setText(parseHtml(post.getTitlePlain()));
            if (post.getAuthor() != null)
                tvNickname.setText(post.getAuthor().getNickname());

            // The location row shows only when the first "geo_short_address_country" value is
            // non-null and non-empty; otherwise the text, icon and header are hidden together, so
            // none of them is left showing alone.
            if (post.getCustomFields().get("geo_short_address_country") != null &&
                    post.getCustomFields().get("geo_short_address_country").get(0) != null &&
                    !post.getCustomFields().get("geo_short_address_country").get(0)
                            .equals("")) {
                tvLocation.setText(
                        post.getCustomFields().get("geo_short_address_country").get(0));
                tvLocation.setVisibility(View.VISIBLE);
                ivLocationIcon.setVisibility(View.VISIBLE);
                tvLocationHeader.setVisibility(View.VISIBLE);

            } else {
                tvLocation.setVisibility(View.GONE);
                ivLocationIcon.setVisibility(View.GONE);
                tvLocationHeader.setVisibility(View.GONE);
            }

            // The views line is the first "jr_total_count" value followed by R.string.txt_views;
            // when the key is missing, "0" is used instead.
            if (post.getCustomFields().get("jr_total_count") != null)
                tvViews.setText(
                        post.getCustomFields().get("jr_total_count").get(0)
                                + getString(R.string.txt_views));
            else
                tvViews.setText("0" + getString(R.string.txt_views));

            //check if cf != null
            if (post.getCustomFields().get("_desired_salary") != null &&
                    post.getCustomFields().get("_desired_salary").get(0) != null &&
                !post.getCustomFields().get("_desired_salary").get(0).equals("")) {
                tvSalary.setText(post.getCustomFields().get("_desired_salary").get(0));
                tvSalary.setVisibility(View.VISIBLE);
                tvSalaryHeader.setVisibility(View.VISIBLE);
            } else {
                tvSalary.setVisibility(View.GONE);
                tvSalaryHeader.setVisibility(View.GONE);
            }

            // The pattern gives the year, month and day, then the time on a 24-hour clock, in the
            // device's default locale and time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            tvDate.setText(sdf.format(post.getDate()));

            //update summary
            loadDataToWebView(wvSummary, post.getContent());

            //update education
            if (isKeyPresent("_education")) {
                wvEducation.setVisibility(View.VISIBLE);
                tvEducationHeader.setVisibility(View.VISIBLE);
                // The education HTML goes through loadDataToWebView from DetailsBase, the same
                // path used for the summary and experience.
                loadDataToWebView(wvEducation, post.getCustomFields().get("_education").get(0));
            } else {
                wvEducation.setVisibility(View.GONE);
                tvEducationHeader.setVisibility(View.GONE);
            }

            //update experience
            if (isKeyPresent("_experience")) {
                wvExperience.setVisibility(View.VISIBLE);
                tvExperienceHeader.setVisibility(View.VISIBLE);
                loadDataToWebView(wvExperience, post.getCustomFields().get("_experience").get(0));
            } else {
                wvExperience.setVisibility(View.GONE);
                tvExperienceHeader.setVisibility(View.GONE);
            }

            // Both the language header and the list are hidden when the list is null or empty.
            if (post.getTaxonomyResumeLanguages() != null &&
                    post.getTaxonomyResumeLanguages().size() > 0) {
                tvLanguageHeader.setVisibility(View.VISIBLE);
                setLanguages(post.getTaxonomyResumeLanguages());
            } else {
                llLanguages.setVisibility(View.GONE);
                tvLanguageHeader.setVisibility(View.GONE);
            }

            if (post.getTaxonomyResumeSpecialities() != null &&
                    post.getTaxonomyResumeSpecialities().size() > 0) {
                llDetailsSpecialities.setVisibility(View.VISIBLE);
                tvSpecialitiesHeader.setVisibility(View.VISIBLE);
                setDetailsSpecialities(post.getTaxonomyResumeSpecialities());
            } else {
                llDetailsSpecialities.setVisibility(View.GONE);
                tvSpecialitiesHeader.setVisibility(View.GONE);
            }

            if (isKeyPresent("_skills")) {
                llSkills.setVisibility(View.VISIBLE);
                tvSkillsHeader.setVisibility(View.VISIBLE);
                // The skills field is one string with one skill per line, split on "\r\n"; for
                // example "Java\r\nSQL" becomes ["Java", "SQL"] and gives two rows. A text that
                // uses only "\n" stays a single entry.
                List<String> skillsList = Arrays.asList(
                        post.getCustomFields().get("_skills").get(0).split("\r\n"));
                    setSkills(skillsList);
            } else {
                llSkills.setVisibility(View.GONE);
                tvSkillsHeader.setVisibility(View.GONE);
            }

            // A thumbnail URL takes priority. The text and the image resource are cleared first,
            // so neither shows while Universal Image Loader fetches the bitmap, and the bitmap is
            // then passed to updateImage. Without a thumbnail the avatar shows the author's
            // nickname, or a single space when there is none.
            if (post.getThumbnail() != null && !post.getThumbnail().isEmpty()) {
                ivDetailAvatar.setText(null);
                ivDetailAvatar.setImageResource(0);
                ImageLoader.getInstance().displayImage(post.getThumbnail(), ivDetailAvatar,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                ivDetailAvatar.updateImage(loadedImage);
                            }
                        });
            } else if (post.getAuthor() != null && post.getAuthor().getNickname() != null) {
                ivDetailAvatar.setText(post.getAuthor().getNickname());
            } else ivDetailAvatar.setText(" ");

            svResumeDetails.requestLayout();
            llProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Sets all the resume skills.
     * @param list
     */
    private void setSkills(List<String> list) {
        // Old rows are removed first, so a second broadcast for the same screen replaces the
        // skills instead of adding to them.
        llSkills.removeAllViews();
        for (String s : list) {
            TextView t = new TextView(this);
            t.setTextAppearance(getApplicationContext(), R.style.DetailsContent);
            t.setText(s);
            llSkills.addView(t);
        }
    }

    private void setDetailsSpecialities(List<TaxonomyItem> taxonomyResumeSpecialities) {
        // Each speciality becomes one styled TextView showing its title, in list order.
        llDetailsSpecialities.removeAllViews();
        for (TaxonomyItem item : taxonomyResumeSpecialities) {
            TextView t = new TextView(this);
            t.setTextAppearance(getApplicationContext(), R.style.DetailsContent);
            t.setText(item.getTitle());
            llDetailsSpecialities.addView(t);
        }
    }

    private void setLanguages(List<TaxonomyItem> taxonomyResumeLanguages) {
        // Cleared before filling for the same reason as the skills list.
        llLanguages.removeAllViews();
        for (TaxonomyItem item : taxonomyResumeLanguages) {
            TextView t = new TextView(this);
            t.setTextAppearance(getApplicationContext(), R.style.DetailsContent);
            t.setText(item.getTitle());
            llLanguages.addView(t);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            // Builds an ACTION_SEND intent with type message/rfc822, so the chooser offers email
            // apps. The recipient is the author's email and the subject is
            // R.string.txt_subject_header followed by the plain title. The tap is reported as
            // handled even while no post is loaded, in which case nothing happens.
            case R.id.mi_resume_contact:
                //contact author
                if (post != null && post.getAuthor() != null) {
                    Intent in = new Intent(Intent.ACTION_SEND);
                    in.setType("message/rfc822");
                    in.putExtra(Intent.EXTRA_EMAIL, new String[]{
                            post.getAuthor().getEmail()
                    });
                    in.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.txt_subject_header) +
                            post.getTitlePlain());
                    startActivity(Intent.createChooser(in,
                            getResources().getString(R.string.email_chooser_text)
                    ));
                }
                result = true;
                break;
            case android.R.id.home:
                // Up behaves exactly like Back, returning to whichever screen opened this one.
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
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.resume_details, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * True only when the key's first value is non-null and non-empty; for example {"_education":
     * [""]} counts as absent, so that section is hidden.
     */
    private boolean isKeyPresent(String key) {
        return  post != null &&
                post.getCustomFields() != null &&
                post.getCustomFields().get(key) != null &&
                post.getCustomFields().get(key).get(0) != null &&
                !post.getCustomFields().get(key).get(0).equals("");
    }

}
