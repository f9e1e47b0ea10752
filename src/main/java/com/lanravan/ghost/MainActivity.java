/*
 * Lets the user pick a photo from the camera or the gallery, loads it into the canvas view on a
 * background task, and then lets them add gallery items on top, set the selected item's
 * transparency and scale with two seek bars, and save and share the result. onActivityResult
 * stores exactly one source in loadingFileUri or loadingPicture before calling startLoading, and
 * LoadImageTask reads and then clears it. m_bIsLoading blocks new open requests until the task
 * finishes. Separately, a Handler-posted runnable reloads the banner ads every C_AdInterval
 * milliseconds until onDestroy removes it.
 */
package com.lanravan.ghost;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.lanravan.utils.ExportImageTask;
import com.lanravan.utils.IBitmapExporter;
import com.lanravan.utils.Utils;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener,IBitmapExporter {
	
	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
	 */
	private static final int SELECT_PICTURE_GALLERY=1;
	private static final int SELECT_PICTURE_CAMERA=2;

	/**
	 * Delay in milliseconds between ad reloads; the runnable reposts itself with it, so 10000
	 * means one reload every ten seconds.
	 */
	private static final int C_AdInterval = 10000;
	
	private static final String C_AdUnitId = "ca-app-pub-0000000000000000/0000000000";
	/**
	 * The {app-name} and {package-name} placeholders are filled in by exportComplete before
	 * sharing.
	 */
	private static final String C_ShareBody = "Hi look at this picture :) \n\n\nPicture created using\n{app-name}\nsamsungapps://ProductDetail/{package-name}"; 
	
	public ImageView btnOpen;
	public ImageView btnShare;
	public CanvasView view;

	public SeekBar barScale;
	public SeekBar barTransparency;

	private View pnlSplash;
	private View pnlView;
	
	 /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.main);
        
		initialize();
		initializeAds();

    }
    
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	// Removing the pending runnable ends the self-reposting ad loop; without it the handler
    	// would keep reloading ads for a destroyed activity.
    	handler.removeCallbacks(run);
    }
    
    Handler handler = new Handler();
    
    /**
     * Each run shows at most one interstitial, reloads every banner in adView, and then schedules
     * itself again, so the single post in initializeAds keeps it repeating.
     */
    Runnable run = new Runnable() {

        @Override
        public void run() {
        	
        	if (showInterstitial)
        	{
        		// The flag is cleared before the request, so each time it is set yields exactly
        		// one interstitial.
        		showInterstitial=false;
        		showInterstitial();
        	}
        	
        	for (int i=0;i<adView.size();i++)
        	  	adView.get(i).loadAd(createAdRequest());
        	  	
            handler.postDelayed(this, C_AdInterval);
        }
    };
    
    private AdRequest createAdRequest()
    {
    	return new AdRequest();
    }
    
    boolean showInterstitial = false;
    
    /**
     * A new interstitial is built on each call, and its listener shows it as soon as an ad is
     * received; the other callbacks do nothing.
     */
    private void showInterstitial()
    {
    	final InterstitialAd interstitialAd = new InterstitialAd(this,C_AdUnitId);
        interstitialAd.setAdListener(new AdListener() {

			@Override
			public void onReceiveAd(Ad arg0) {
				interstitialAd.show();
			}

			@Override
			public void onPresentScreen(Ad arg0) {
				
			}

			@Override
			public void onLeaveApplication(Ad arg0) {
				
			}

			@Override
			public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
			
			}

			@Override
			public void onDismissScreen(Ad arg0) {
				
			}

        });

        interstitialAd.loadAd(createAdRequest());
    }
    
    /**
     * Banner views that the runnable reloads; initializeAds adds a single banner.
     */
    List<AdView> adView;  
    
    private void initializeAds()
    {
    	
    	
        // Any Throwable while building the banner is caught, which leaves the activity running
        // without ads, and the ad loop is posted only if every earlier step succeeded.
        try 
        {
        
            adView = new ArrayList<AdView>();
          
            LinearLayout layout = ((LinearLayout)this.findViewById(R.id.adContainer));
            
            AdView adv = new AdView(this, AdSize.BANNER, C_AdUnitId);
            
            layout.addView(adv);
           
            adView.add(adv);
            
            handler.post(run);
        }
        catch (Throwable e)
        {
        }    
    	
    }
    
    /**
     * Makes sure the second hint toast appears at most once for each activity instance.
     */
    private boolean m_bWasShown=false;
    private void initialize()
    {
    	 view = (CanvasView)findViewById(R.id.canvas);
    	 view.activity = this;
    	 
    	 pnlSplash = findViewById(R.id.pnlSplash);
    	 pnlSplash.setOnClickListener(this);
    	 
    	 pnlView = findViewById(R.id.pnlView);
    	 
    	 
    	 btnOpen = (ImageView)findViewById(R.id.btnOpen);
    	 btnOpen.setOnClickListener(this);
    	 
    	 btnShare = (ImageView)findViewById(R.id.btnShare);
    	 btnShare.setOnClickListener(this);
    	 btnShare.setEnabled(false);
    	 

         // The bar stored as barTransparency is the view with id barRotate, and onProgressChanged
         // uses it to set alpha.
         barTransparency = (SeekBar) findViewById(R.id.barRotate);
         barTransparency.setOnSeekBarChangeListener(this);
    	 
         barScale = (SeekBar) findViewById(R.id.barScale);
         barScale.setOnSeekBarChangeListener(this);
         
         
        Gallery g = (Gallery) findViewById(R.id.gallery);
 		g.setAdapter(new ImageAdapter(this));
 		
 		//scroll the items
 		

 		g.scrollTo(g.getWidth()/2, 0);
 		
 	 g.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 		 	    public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
 		 	    	// The adapter's items are Integers, and the clicked one is passed straight to
 		 	    	// the canvas view's addItem.
 		 	    	Integer item = (Integer)parent.getItemAtPosition(position);
 		 	    	
 		 	    	view.addItem(item);
 		 	    	
 		 	    	if (view.isFirstItemLoaded()&&(m_bWasShown==false))
 		 	    	{
 		 	    		m_bWasShown=true;
 		 	    		showToast(getResources().getString(R.string.toast_hint2));
 		 	    	}
 		 	      } 	    
 		 	
     });

 	 // The photo picker opens right away at startup, so the user is asked for a source at once.
 	 onbtnOpen_Click();
 	 
 	 view.clear();
    }
    
    /**
     * Callers must set loadingFileUri or loadingPicture first. This disables both buttons, swaps
     * the splash panel for the view panel and clears the canvas before the background load starts.
     */
    private void startLoading()
    {
    	 m_bIsLoading = true;
	     btnOpen.setEnabled(false);
	     btnShare.setEnabled(false);
	    	
	     pnlSplash.setVisibility(View.GONE);
	     pnlView.setVisibility(View.VISIBLE);

    	 view.clear();
    	 view.removeSelectedItem(); 
    	 
    	 // show progress
	     new LoadImageTask().execute("");
    }
    
    //The URI of the file to load into the background
    public Uri loadingFileUri=null;
    
    /**
     * A result other than RESULT_OK, or a null Uri or bitmap, leaves the current state as it is,
     * and no load starts.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) { 

        //canceled
        if (resultCode != RESULT_OK)
        	return;
        
        switch(requestCode) { 
        case SELECT_PICTURE_GALLERY:
            {
            	// Clearing the bitmap means only the gallery Uri is left for LoadImageTask to
            	// read.
            	loadingPicture = null;

            	Uri image = imageReturnedIntent.getData();
            	if (image!=null){
        	    	loadingFileUri = image;
        	    	startLoading();
            	}
        	}
            break;
            
        case SELECT_PICTURE_CAMERA:    
			// ACTION_IMAGE_CAPTURE without an output Uri returns a small bitmap in the "data"
			// extra, and the Uri is cleared so the task uses that bitmap.
			loadingPicture = (Bitmap) imageReturnedIntent.getExtras().get("data");
			loadingFileUri = null;
			
            if (loadingPicture!=null)
            	startLoading();
			break;
        } 
    }
    
	public void showToast(String string) {

		Toast toast = Toast.makeText(getApplicationContext(),  string, Toast.LENGTH_LONG);

		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

	}
    
    
    //The bitmap to load in the background
    public Bitmap loadingPicture = null;
    
    @Override
	public void onClick(View v) {
    	switch (v.getId()){
    	
    		case R.id.pnlSplash:
    		case R.id.btnOpen:
    			// The splash panel and the open button share this handler, and both are ignored
    			// while an image is loading.
    			if (!m_bIsLoading)
    				onbtnOpen_Click();
    			break;
    			
    		case R.id.btnShare:
    			onbtnShare_Click();
    			break;
    	}
		
	}

    private void onbtnShare_Click()
    {
    	// The activity is passed in as the IBitmapExporter, which makes its exportBitmap and
    	// exportComplete methods the exporter callbacks available to the task.
    	ExportImageTask t = new ExportImageTask(this,this,this.getString(R.string.msg_saving),getString(R.string.app_folder_name),getString(R.string.app_file_name));
    	t.execute("");
    	
    }
    
    private boolean m_bIsLoading=false;
    
	/**
	 * Shows an indeterminate progress dialog on the UI thread, loads the stored source in the
	 * background, and then re-enables the buttons, redraws the canvas and closes the dialog.
	 */
	private class LoadImageTask extends AsyncTask<String, Void, Void> 
    {
    	public ProgressDialog dlgLoading;
    	
    	protected void onPreExecute()
    	{
    		 dlgLoading = ProgressDialog.show(MainActivity.this, "", getResources().getString(R.string.msg_loading),true);   		
    	}
    	
    	@Override
        protected Void doInBackground(String... params) 
        {
    		
    		// A Uri takes precedence over a bitmap. Each field is cleared after it is loaded, so a
    		// later run does not load the same source again.
    		if (loadingFileUri!=null)
    		{
    			view.loadImage(loadingFileUri);
    			loadingFileUri = null;
    		
    		}else if (loadingPicture!=null)
	        {
	        	
	        	// A recycled bitmap is skipped and stays in loadingPicture, but onPostExecute
	        	// still re-enables the buttons.
	        	if (!loadingPicture.isRecycled())
	        	{
	        		view.loadImage(loadingPicture);
	        		loadingPicture = null;
	        		loadingFileUri = null;
	        	}
	        	
	        }
        	
        	return null;
        }
        
        protected void onPostExecute(Void result) 
        {
        	m_bIsLoading = false;
        	btnOpen.setEnabled(true);
        	btnShare.setEnabled(true);
        	
        	showToast(getResources().getString(R.string.toast_hint1));
        	
        	view.invalidate();
        	
			// The dialog is dismissed only if it is still showing.
			if (dlgLoading.isShowing())
        		dlgLoading.dismiss();
				
        }
        
    } 
                
	private void onbtnOpen_Click()
	{
		
		AlertDialog.Builder dlgOpen = new AlertDialog.Builder(this);
		dlgOpen.setTitle("Select photo:");
		
        
        // The camera option is added only on devices that report the camera feature, and the
        // gallery option is always last, so the index which picks the matching entry in this list.
        final List<CharSequence> opsChars = new ArrayList<CharSequence>();
        PackageManager pm = getApplicationContext().getPackageManager();
 
        final String camera = getResources().getString(R.string.fromCamera);
        final String gallery = getResources().getString(R.string.fromGallery);
        
        if(pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)){
        	
        	opsChars.add(camera);
        	
        } 
        
        opsChars.add(gallery);
        
        dlgOpen.setItems(opsChars.toArray(new CharSequence[opsChars.size()]), new DialogInterface.OnClickListener()  {
            public void onClick(DialogInterface dialog, int which)  {
               
            	// A reference comparison works here because the list holds these exact String
            	// instances.
            	if (opsChars.get(which)== camera)
            	{
            	   Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            	   startActivityForResult(cameraIntent, SELECT_PICTURE_CAMERA);
            	   
            	}else if (opsChars.get(which)== gallery)
            	{
   	               Intent intent = new Intent();
 	               intent.setType("image/*");
	               intent.setAction(Intent.ACTION_GET_CONTENT);
	               MainActivity.this.startActivityForResult(Intent.createChooser(intent,getResources().getString(R.string.fromGallery)), SELECT_PICTURE_GALLERY);
	
	               
            	}

               dialog.dismiss();
            }
        } );
        
        AlertDialog d= dlgOpen.create();
        d.show();

        
	}
	

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,	boolean fromUser) {
		
		// Only changes made by the user are applied, so setting a bar's progress from code leaves
		// the selected item as it is; the raw progress value goes to the canvas view.
		if (fromUser)
			if (seekBar == barTransparency)
				view.setSelectedItemAlpha(progress);
			else if (seekBar == barScale)
				view.scaleSelectedItem(progress);
				
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}


	
	@Override
	public Bitmap exportBitmap() {
		
		// Delegates to the canvas view, which produces the composed image for the export.
		return view.exportBitmap();
	}

	@Override
	public void exportComplete(Uri fileUri) {
	
		String body = C_ShareBody.replace("{package-name}", this.getPackageName()).replace("{app-name}",this.getTitle());
		
		// The saved file's Uri and the filled-in body are passed to Utils.shareFile, along with
		// the folder and file names that were given to ExportImageTask.
		Utils.shareFile(this, this.getString(R.string.save_to_file), this.getString(R.string.share_subject), body,Utils.C_Image,this.getString(R.string.package_name),this.getString(R.string.app_file_name),this.getString(R.string.app_folder_name), R.drawable.icon, fileUri);
		
	}
	

    
}
