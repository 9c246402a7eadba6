/*
 * Shows one job posting whose data arrives by broadcast rather than as a return value. onCreate
 * reads the post id from the launching intent. onResume registers a receiver for "re_post"
 * broadcasts and, while no post is held yet, asks FetchHelper to fetch that id. When a Post
 * arrives, the receiver stores it, fills the views through displayJobPost if its type is
 * "job_listing", and hides the progress row. onPause unregisters the receiver, so a response sent
 * while paused is missed, and the next onResume asks again because post is still null.
 */
package com.alvovio.app.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvovio.app.R;
import com.alvovio.app.activities.base.DetailsBase;
import com.alvovio.app.helpers.FetchHelper;
import com.alvovio.app.rest.ApiConfig;
import com.alvovio.app.rest.FetchService;
import com.alvovio.app.helpers.JobTypeColor;
import com.alvovio.app.rest.models.Post;
import com.alvovio.app.views.AvatarView;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_details)
public class JobDetailsActivity extends DetailsBase {

	/**
	 * These views are bound by the generated JobDetailsActivity_ subclass from the
	 * activity_details layout, not by code in this class.
	 */
	@ViewById(R.id.tv_details_apply) TextView tvHowToApply;
	@ViewById(R.id.tv_details_company_name) TextView tvCompanyName;
	@ViewById(R.id.tv_details_date) TextView tvDate;
	@ViewById(R.id.tv_details_job_title) TextView tvJobTitle;
	@ViewById(R.id.tv_details_job_type) 
	TextView tvJobType;	
	@ViewById(R.id.wv_details_job_description) WebView wvJobDescription;
	
	@ViewById(R.id.tv_details_location) TextView tvLocation;
	@ViewById(R.id.tv_details_location_header) TextView tvLocationHeader;
	@ViewById(R.id.iv_details_location_icon) ImageView ivLocationIcon;
	@ViewById(R.id.tv_details_apply_header) TextView tvHowToApplyHeader;
	@ViewById(R.id.iv_detail_avatar) AvatarView ivDetailAvatar;
	@ViewById(R.id.tv_details_views) TextView tvViews;	
	@ViewById(R.id.ll_jobs_progress) LinearLayout llProgress; 
	/**
	 * A new receiver is created on every onResume and unregistered in onPause, so at most one is
	 * registered at a time.
	 */
	protected BroadcastReceiver broadcastReceiver = null;
	
	/**
	 * Stays null until the first "re_post" broadcast, and it survives pause and resume;
	 * displayJobPost and the email menu item both check it.
	 */
	protected Post post;	
	/**
	 * -1 means the intent carried no "ex_id", and onResume then never requests a post.
	 */
	protected int postID = -1;

	/**
	 * Returns the generated subclass, which callers start so that the view injection takes place.
	 */
	public static Class getAnnotatedClass() {
		return JobDetailsActivity_.class;
	}	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);	
        postID = getIntent().getIntExtra("ex_id", -1);
        
        ActionBar ab = getSupportActionBar();
        ab.setIcon(R.drawable.ic_logo_example);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle("  Job details");
        
    }
                
    @Override
    protected void onStart() {
    	super.onStart();
		FlurryAgent.onStartSession(this, ApiConfig.FLURRY_API_KEY);
    }
 
    @Override
    protected void onResume() {
    	super.onResume();
    	broadcastReceiver = new BroadcastReceiver() {  	  
    		@Override
    		public void onReceive(Context context, Intent intent) {
    			// A missing or unmatched extra gives null, and then nothing changes and the
    			// progress row stays visible.
    			post = (Post) intent.getSerializableExtra("ex_post");
    			if(post != null){
    				// A post of another type is kept but not displayed, while the progress row is
    				// still hidden.
    				if(post.getType().equals("job_listing"))
    					displayJobPost();
    				llProgress.setVisibility(View.GONE);
    			}
    		}
    	};
    	
    	IntentFilter filter = new IntentFilter();
    	filter.addAction("re_post");
    	// With this permission argument, only broadcasters holding
    	// FetchService.PERMISSION_RESPONSE can deliver to this receiver.
    	registerReceiver(broadcastReceiver, filter, FetchService.PERMISSION_RESPONSE, null);
    	
    	// Because post survives pause and resume, a fetch is requested only until the first post
    	// has arrived.
    	if(post == null && postID != -1){
        	FetchHelper.getPost(getApplicationContext(), postID);
    	}
    }
 
    @Override
    protected void onPause() {
    	// Pairs with the registerReceiver call in onResume; the receiver is always non-null here
    	// because onResume runs before onPause.
    	unregisterReceiver(broadcastReceiver);
    	super.onPause();
    }
 
    @Override
    protected void onStop() {
    	FlurryAgent.onEndSession(this);
    	super.onStop();
    }

    protected void displayJobPost(){
        if(post != null){
            tvJobTitle.setText(Html.fromHtml(post.getTitlePlain()));
            if(post.getAuthor() != null)
            	tvCompanyName.setText(post.getAuthor().getNickname());

            // loadDataToWebView is inherited from DetailsBase and renders the post body as HTML.
            loadDataToWebView(wvJobDescription, post.getContent());        
            
            // Custom fields map a key to a list of values, and the first value is used; for
            // example "42" becomes "42" followed by the txt_views string.
            if(post.getCustomFields().get("jr_total_count") != null){
	        	tvViews.setText(post.getCustomFields().get("jr_total_count").get(0) + getString(R.string.txt_views));
	        }
            else{
	        	tvViews.setText("0" + getString(R.string.txt_views));
	        }
            
            // isKeyPresent also rejects an empty first value, so a blank country hides the whole
            // location row.
            if(isKeyPresent("geo_short_address_country")){            	
            	tvLocation.setText(post.getCustomFields().get("geo_short_address_country").get(0));
            	tvLocation.setVisibility(View.VISIBLE);
            	ivLocationIcon.setVisibility(View.VISIBLE);
            	tvLocationHeader.setVisibility(View.VISIBLE);
            }
            else{
            	tvLocation.setVisibility(View.GONE);
            	ivLocationIcon.setVisibility(View.GONE);
            	tvLocationHeader.setVisibility(View.GONE);
            }         
            
            // An explicit apply text wins over the feed permalink, and with neither present both
            // apply views are hidden.
            if(isKeyPresent("_how_to_apply")){
              	tvHowToApply.setVisibility(View.VISIBLE);
              	tvHowToApplyHeader.setVisibility(View.VISIBLE); 
              	
              	tvHowToApply.setText(parseHtml(post.getCustomFields().get("_how_to_apply").get(0)));
              	// After parseHtml builds the text, Linkify turns plain URLs, emails and phone
              	// numbers into spans, and LinkMovementMethod makes those spans respond to taps.
              	Linkify.addLinks(tvHowToApply,Linkify.ALL);
              	tvHowToApply.setMovementMethod(LinkMovementMethod.getInstance());
            }
            else if(isKeyPresent("wprss_item_permalink")){
            	tvHowToApply.setVisibility(View.VISIBLE);
              	tvHowToApplyHeader.setVisibility(View.VISIBLE);                
              	tvHowToApply.setText(parseHtml(getString(R.string.how_to_apply_rss) + post.getCustomFields().get("wprss_item_permalink").get(0)));
              	Linkify.addLinks(tvHowToApply,Linkify.ALL);
              	tvHowToApply.setMovementMethod(LinkMovementMethod.getInstance());            	
                
            }
            else{
            	tvHowToApply.setVisibility(View.GONE);
            	tvHowToApplyHeader.setVisibility(View.GONE);
            }
            
         	// HH is a 24-hour clock, so 2 PM shows as 14:00.
         	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
         	tvDate.setText(sdf.format(post.getDate())); 
         	
         	if(post.getTaxonomyJobType() != null && !post.getTaxonomyJobType().isEmpty()){
         		tvJobType.setVisibility(View.VISIBLE);
         		tvJobType.setText(post.getTaxonomyJobType().get(0).getTitle());
         		
         		// The first job type's slug chooses the badge colour through JobTypeColor.
         		String slug = post.getTaxonomyJobType().get(0).getSlug();
         		int color = JobTypeColor.getColorForJob(slug);
         		
         		// mutate() gives this view its own drawable state, so recolouring does not tint
         		// other views that share the same background resource.
         		GradientDrawable jobTypeBackground = (GradientDrawable) tvJobType.getBackground().mutate();
         		jobTypeBackground.setColor(color);
         	}
         	else {
        		tvJobType.setVisibility(View.GONE);
        	}
            
            //load thumbnails
            if(post.getThumbnail() != null && !post.getThumbnail().isEmpty()){
                // Clears the initials text and any earlier image before the thumbnail loads.
                ivDetailAvatar.setText(null);  
                ivDetailAvatar.setImageResource(0);
                ImageLoader.getInstance().displayImage(post.getThumbnail(), ivDetailAvatar,
        				new SimpleImageLoadingListener()
        				{
        					@Override
        					public void onLoadingComplete( String imageUri, View view, Bitmap loadedImage )
        					{
        						super.onLoadingComplete( imageUri, view, loadedImage );
        						// The bitmap is passed to AvatarView.updateImage once loading
        						// finishes.
        						ivDetailAvatar.updateImage(loadedImage);        						
        					}
        				});       	
            }
            else{
            	// Without a thumbnail the avatar shows the author's nickname as text, or a single
            	// space when there is none.
            	if(post.getAuthor() != null && post.getAuthor().getNickname() != null)
                	ivDetailAvatar.setText(post.getAuthor().getNickname());
            	else ivDetailAvatar.setText(" ");
            }
        }    
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			// Home or up simply acts as back.
			case android.R.id.home:
				onBackPressed();
				result = true;
				break;
			case R.id.mi_job:
				// With no post or author no email is composed, but the item still counts as
				// handled.
				if(post != null && post.getAuthor() != null){
					Intent email = new Intent(Intent.ACTION_SEND);             
		            // The MIME type message/rfc822 limits the chooser to email apps.
		            email.setType("message/rfc822");
		            email.putExtra(Intent.EXTRA_EMAIL, new String[]{ post.getAuthor().getEmail() });
		            email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.txt_subject_header) + post.getTitlePlain());
		            startActivity(Intent.createChooser(email, getResources().getString(R.string.email_chooser_text)));   
				}
				result = true;
				break;
			default: result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.job_details, menu);
		return super.onCreateOptionsMenu(menu);
	}

    /**
     * True only when the key exists and its first value is non-null and not "".
     */
    private boolean isKeyPresent(String key){
    	return (post != null && post.getCustomFields() != null && post.getCustomFields().get(key) != null &&
    			post.getCustomFields().get(key).get(0) != null && !post.getCustomFields().get(key).get(0).equals(""));
    }

}
