/*
 * Main screen, which swaps four content sections under a navigation drawer. onCreate sets up the
 * shared ImageLoader, with memory caching and round image pre-processing, for every screen that
 * loads images. onStart binds BtcPriceService and starts the analytics session, and onStop undoes
 * both. onResume warns when offline, registers a "re_err" receiver that opens an ErrorDialog, and
 * requests counts, and onPause unregisters that receiver. lastPos records the section on screen.
 * It decides whether a drawer tap replaces the fragment, which flags a submitted search passes to
 * SearchableActivity_, and whether the search item is shown.
 */
package com.alvovio.app.activities;

import android.app.DialogFragment;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import com.alvovio.app.R;
import com.alvovio.app.dialogs.ErrorDialog;
import com.alvovio.app.dialogs.NetworkDialog;
import com.alvovio.app.fragments.AboutFragment;
import com.alvovio.app.fragments.JobsFragment;
import com.alvovio.app.fragments.NavigationDrawerFragment;
import com.alvovio.app.fragments.ResourcesFragment;
import com.alvovio.app.fragments.ResumesFragment;
import com.alvovio.app.helpers.DrawerExtras;
import com.alvovio.app.helpers.ErrorMap;
import com.alvovio.app.helpers.FetchHelper;
import com.alvovio.app.rest.ApiConfig;
import com.alvovio.app.rest.FetchService;
import com.alvovio.app.processors.RoundingProcessor;
import com.alvovio.app.services.BtcPriceService;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FragmentById;

@EActivity(R.layout.activity_main) 
public class MainActivity extends ActionBarActivity 
		implements NavigationDrawerFragment.NavigationDrawerCallbacks, NetworkDialog.NetworkDialogListener, ErrorDialog.ErrorDialogListener {

	/**
	 * Bound by AndroidAnnotations and configured in setupNavigationDrawer after the views exist.
	 */
	@FragmentById(R.id.nd_main) protected NavigationDrawerFragment mNavigationDrawerFragment;
	protected ListView lvJobsList;	
	protected CharSequence mTitle;
	BroadcastReceiver errorReceiver;
	ActionBar ab;
	
	/**
	 * Section currently in the container; it starts as jobs even before any fragment is loaded.
	 */
	private int lastPos = DrawerExtras.JOBS_DRAWER_POSITION;
	/**
	 * Lets the first jobs selection load its fragment although lastPos already equals the jobs
	 * position.
	 */
	private boolean firstTime = true;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Pre-processing rounds images to the round_picture_width dimension before they are cached
        // in memory.
        RoundingProcessor processor = new RoundingProcessor(getResources().getDimensionPixelSize(R.dimen.round_picture_width));

        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .preProcessor(processor)
        .build();
        
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        // Initialises the process-wide ImageLoader singleton that JobDetailsActivity and the
        // fragments later reach through getInstance().
        ImageLoader.getInstance().init(config);        
        
        ab = getSupportActionBar();
        ab.setIcon(R.drawable.ic_logo_example);

        setOverscroll();
    }
    
    /**
     * True while a bind is outstanding, so onStop unbinds only when bindService succeeded.
     */
    boolean bound = false;
    
    @Override
    protected void onStart() {    	     
    	super.onStart();
        Intent intent = new Intent(this, BtcPriceService.class);       
        // bindService returns at once; the binder arrives later in mConnection.onServiceConnected.
        bound = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    	FlurryAgent.onStartSession(this, ApiConfig.FLURRY_API_KEY);
    }
 
    @Override
    protected void onResume() {
    	super.onResume();    	

    	// The offline dialog's settings action ends up in onSettings.
    	if(!isNetworkAvailable()){
    		NetworkDialog dialog = new NetworkDialog();
    		dialog.show(getSupportFragmentManager(), "Network Dialog");
    	}
    	
    	// Errors are shown only while connected, because the offline case is already covered by
    	// NetworkDialog.
    	errorReceiver = new BroadcastReceiver() {  	  
    		@Override
    		public void onReceive(Context context, Intent intent) {
    			String act = intent.getStringExtra("ex_act");
    			if (isNetworkAvailable()) {
    				// ErrorMap turns the failed action name into a string resource id, and the
    				// action is kept in the dialog so that a retry can repeat it.
    				showErrorDialog(getString(ErrorMap.getMessageForAction(act)), act);
				}
    		}
    	};
    	
    	IntentFilter filter = new IntentFilter("re_err");
    	// Only senders holding FetchService.PERMISSION_RESPONSE can deliver errors to this
    	// receiver.
    	registerReceiver(errorReceiver, filter, FetchService.PERMISSION_RESPONSE, null);
    	
    	// Counts are requested again on every resume.
    	FetchHelper.getCounts(this);    	
    }
 
    @Override
    protected void onPause() {
    	unregisterReceiver(errorReceiver);
    	// Clearing the field drops the reference, and onResume creates a new receiver anyway.
    	errorReceiver = null;
    	super.onPause();
    }
 
    @Override
    protected void onStop() {    	    	
    	if(bound){
    		unbindService(mConnection);
    		bound = false;
    	}
    	FlurryAgent.onEndSession(this);
    	super.onStop();
    }
    
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service){
            BtcPriceService.LocalBinder binder = (BtcPriceService.LocalBinder) service;
            // btcPriceService stays null until the first connection, so getBtcPriceService can
            // return null.
            btcPriceService = binder.getService();
            bound = true;
        }

        public void onServiceDisconnected(ComponentName arg0){
            bound = false;
        }
    };
    
	BtcPriceService btcPriceService;
    
	public BtcPriceService getBtcPriceService(){
		return btcPriceService;
	}
    
    /**
     * Tints the system overscroll glow and edge drawables with the app colour.
     */
	private void setOverscroll(){
	    Resources res = getResources();  
	    Drawable androidGlow = null;  
	    Drawable androidEdge = null;         
	    // getIdentifier returns 0 when the platform has no drawable by that name.
	    int glowDrawableId = res.getIdentifier("overscroll_glow", "drawable", "android");  
	    if (glowDrawableId == 0) return; // Android 5.0 and later have no such drawables
	    androidGlow = res.getDrawable(glowDrawableId);  
	    int glowEdgeId = res.getIdentifier("overscroll_edge", "drawable", "android");  
	    androidEdge = res.getDrawable(glowEdgeId);  

	    int colorByRes = res.getColor(R.color.overscroll);         
	    // SRC_IN keeps each drawable's alpha shape but replaces its colour with the overscroll
	    // colour.
	    androidGlow.setColorFilter(colorByRes, PorterDuff.Mode.SRC_IN);      
	    androidEdge.setColorFilter(colorByRes, PorterDuff.Mode.SRC_IN);         
	}
    
    @AfterViews
	protected void setupNavigationDrawer(){
        // The drawer fragment needs both its own id and the DrawerLayout, which exist only after
        // the views are injected.
        mNavigationDrawerFragment.setUp(R.id.nd_main, (DrawerLayout) findViewById(R.id.drawer_layout));       
        mTitle = getTitle();
	}

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // update the main content by replacing fragments
        FragmentManager fragmentManager = getSupportFragmentManager();
        // On the first call with the jobs position, lastPos already equals jobs but firstTime is
        // true, so JobsFragment loads; later taps on jobs then do nothing.
        if(position == DrawerExtras.JOBS_DRAWER_POSITION){
        	if(lastPos != DrawerExtras.JOBS_DRAWER_POSITION || firstTime){
        		firstTime = false;
	        	lastPos = DrawerExtras.JOBS_DRAWER_POSITION;
	            fragmentManager.beginTransaction()
	                    .replace(R.id.fl_container, Fragment.instantiate(this, JobsFragment.getAnnotatedClass().getName()))
	                    .commit();
	            
	            ab.setTitle(getString(R.string.title_jobs));            
        	}
        }
        else if(position == DrawerExtras.RESUMES_DRAWER_POSITION || firstTime){
        	// As with jobs, the container and title change only when the tracked section differs.
        	if(lastPos!=DrawerExtras.RESUMES_DRAWER_POSITION){
	        	lastPos = DrawerExtras.RESUMES_DRAWER_POSITION;
	        	firstTime = false;
	            fragmentManager.beginTransaction()
	                    .replace(R.id.fl_container, Fragment.instantiate(this, ResumesFragment.getAnnotatedClass().getName()))
	                    .commit();
	            
	            ab.setTitle(getString(R.string.title_resumes));
        	}
        }
        else if(position == DrawerExtras.RESOURCES_DRAWER_POSITION || firstTime){
        	if(lastPos!=DrawerExtras.RESOURCES_DRAWER_POSITION){
	        	lastPos = DrawerExtras.RESOURCES_DRAWER_POSITION;
	        	firstTime = false;
	            fragmentManager.beginTransaction()
	                    .replace(R.id.fl_container, Fragment.instantiate(this, ResourcesFragment.getAnnotatedClass().getName()))
	                    .commit();
	            
	            ab.setTitle(getString(R.string.title_resources));
        	}
        }
        else if(position == DrawerExtras.ABOUT_DRAWER_POSITION || firstTime){
        	if(lastPos!=DrawerExtras.ABOUT_DRAWER_POSITION){
	        	lastPos = DrawerExtras.ABOUT_DRAWER_POSITION;
	        	firstTime = false;
	            fragmentManager.beginTransaction()
	                    .replace(R.id.fl_container, Fragment.instantiate(this, AboutFragment.getAnnotatedClass().getName()))
	                    .commit();
	            
	            ab.setTitle(getString(R.string.title_about));            
        	}
        }
    }

    public void restoreActionBar() {
	    ActionBar actionBar = getSupportActionBar();
	    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	    actionBar.setDisplayShowTitleEnabled(true);
    }

    /**
     * SearchView
     */   
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // While the drawer is open, no menu is inflated here and the superclass result is
        // returned.
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
        	
            getMenuInflater().inflate(R.menu.main, menu);
            
        	View searchPlate = null;        	
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            SearchView searchView = (SearchView) menu.findItem(R.id.mi_search).getActionView();
            if (null != searchView)
            {
                searchView.setSearchableInfo(searchManager
                        .getSearchableInfo(getComponentName()));
                searchView.setIconifiedByDefault(true);
                // The search plate is a platform view found by its resource name so that its
                // background can be replaced; without it the default styling stays.
                int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
                searchPlate = searchView.findViewById(searchPlateId);  
                
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        startSearchWithExtras(query);
                        return true;
                    }

					@Override
					public boolean onQueryTextChange(String newText) {
						// Returning false leaves text changes to the SearchView's default
						// handling.
						return false;
					}
                });
            }
            
            if(searchPlate != null)
            	searchPlate.setBackgroundResource(R.drawable.search_background);             
            
            // The resources and about sections hide search, since startSearchWithExtras sets flags
            // only for jobs and resumes.
            if(lastPos==DrawerExtras.RESOURCES_DRAWER_POSITION || lastPos==DrawerExtras.ABOUT_DRAWER_POSITION){
            	MenuItem mi = menu.findItem(R.id.mi_search);
            	if(mi != null) mi.setVisible(false);
            }
            
            restoreActionBar();
            return true;
        }
        
        return super.onCreateOptionsMenu(menu);
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	private void startSearchWithExtras(String query){
		Intent intent = new Intent(this, SearchableActivity_.class);
		// From the jobs section the intent carries jobs=true plus the query, and from resumes it
		// carries resumes=true.
		if(lastPos==DrawerExtras.JOBS_DRAWER_POSITION)
			intent.putExtra("jobs", true);
		if(lastPos==DrawerExtras.RESUMES_DRAWER_POSITION)
			intent.putExtra("resumes", true);			
		intent.putExtra("query", query);
        startActivity(intent);
	}

	@Override
	public void onSettings() {
		// Called from NetworkDialog; it opens the system Wi-Fi settings.
		Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
		startActivity(i);
		overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);		
	}    

	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // A null active network means no connection at all.
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();		
	}

	@Override
	public void onRetry(DialogFragment dialog) {
		// The dialog is an ErrorDialog created by showErrorDialog, so its stored action tells
		// FetchHelper which request to repeat.
		FetchHelper.refresh(getApplicationContext(), ((ErrorDialog)dialog).getAction());
	}

	@Override
	public void onCancel(DialogFragment dialog) {
	}
	
    private void showErrorDialog(String msg, String action){
    	ErrorDialog dialog = new ErrorDialog();
    	dialog.setMsg(msg);
    	dialog.setAction(action);
    	// ErrorDialog is a platform DialogFragment, so it is shown through the platform fragment
    	// manager rather than the support one.
    	dialog.show(getFragmentManager(), "err_dialog");
    }
    
}
