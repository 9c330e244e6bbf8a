/*
 * Lets the user choose a new avatar image from the camera or the gallery, then hands the chosen
 * file path and the avatar index to ImageCropActivity. When the crop activity returns
 * successfully, this activity returns that index as its own OK result and finishes. Any non-OK
 * result from the camera, the gallery or the crop step finishes it without setting a result. The
 * camera's target Uri is kept in a field and in the saved state, because the capture result is
 * read through it. An analytics session is opened in onStart and closed in onStop.
 */
package com.it.lupup.Activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.it.lupup.R;
import com.it.lupup.Utils.Utils;
import com.it.lupup.core.utils.Toaster;

public class SelectCameraActivity extends Activity{
	
	/**
	 * Request codes tell onActivityResult which child activity has returned.
	 */
	public final static int REQUEST_CODE_GALLERY      = 0x1;
	public final static int REQUEST_CODE_TAKE_PICTURE = 0x2;
	public final static int REQUEST_CODE_CROP_IMAGE   = 0x3;
	
	private Button 	_btnCamera, _btnGallery, _btnCancel;
	/**
	 * Read from the launching intent and forwarded unchanged to the crop activity.
	 */
	private int     _nAvatarIndex;
	/**
	 * Null until the camera is opened; restored in onCreate when the activity is recreated while
	 * the camera is in front.
	 */
	private Uri 	mImageCaptureUri;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_camera);
        
        // The launching intent must carry extras or getExtras() yields null here; a missing
        // AVATAR_INDEX key reads as 0.
        _nAvatarIndex = getIntent().getExtras().getInt("AVATAR_INDEX");
        if (savedInstanceState != null) {
            mImageCaptureUri = savedInstanceState.getParcelable("IMAGE_CAPTURE_URI");
        }
        
        _btnCamera 	= (Button) findViewById(R.id.id_edit_profile_btn_camera);
        _btnGallery = (Button) findViewById(R.id.id_edit_profile_btn_gallery);
        _btnCancel 	= (Button) findViewById(R.id.id_edit_profile_btn_cancel);
        
        _btnCamera.setTypeface(Utils._objFontVeraSeBd);
        _btnCamera.setTextSize(18);
        
        _btnGallery.setTypeface(Utils._objFontVeraSeBd);
        _btnGallery.setTextSize(18);
        
        _btnCancel.setTypeface(Utils._objFontVeraSeBd);
        _btnCancel.setTextSize(18);
        
        LinearLayout btnContainer = (LinearLayout) findViewById(R.id.id_edit_profile_btn_container);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btnContainer.getLayoutParams();
        
        // Every size is a fixed number times Utils._fRateCommon, cast down to int; with a rate of
        // 1.44 the width becomes (int)(750 * 1.44) = 1080.
        params.width 		= (int) (750 * Utils._fRateCommon);
        params.height 		= (int) (1334 * Utils._fRateCommon);
        params.topMargin 	= (int) (307 * Utils._fRateCommon);
        
        btnContainer.setLayoutParams(params);
        
        
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) _btnGallery.getLayoutParams();
        // All three buttons get 500 wide and 90 high with a 125 left margin, which leaves 125 on
        // each side of the 750-wide container.
        linearParams.width 		= (int) (500 * Utils._fRateCommon);
        linearParams.height 	= (int) (90 * Utils._fRateCommon);
        linearParams.leftMargin = (int) (125 * Utils._fRateCommon);
        _btnCamera.setLayoutParams(linearParams);
        
        LinearLayout.LayoutParams linearParams1 = (LinearLayout.LayoutParams) _btnCamera.getLayoutParams();
        linearParams1.width 		= (int) (500 * Utils._fRateCommon);
        linearParams1.height 		= (int) (90 * Utils._fRateCommon);
        linearParams1.leftMargin 	= (int) (125 * Utils._fRateCommon);
        _btnGallery.setLayoutParams(linearParams1);
        
        LinearLayout.LayoutParams linearParams2 = (LinearLayout.LayoutParams) _btnCancel.getLayoutParams();
        linearParams2.width 	= (int) (500 * Utils._fRateCommon);
        linearParams2.height 	= (int) (90 * Utils._fRateCommon);
        linearParams2.leftMargin = (int) (125 * Utils._fRateCommon);
        _btnCancel.setLayoutParams(linearParams2);
    }
    
    public void onClickCamera(View v){
 
    	try {
            //place where to store camera taken picture
    		ContentValues values = new ContentValues();
    		values.put(MediaStore.Images.Media.TITLE, "Image File name");
    		// The camera writes its picture into this new media store row. The Uri is kept in a
    		// field, and in the saved instance state, because the capture result is resolved
    		// through it, not through the returned intent. If any step here throws, the camera is
    		// not started and the user is told.
    		mImageCaptureUri = SelectCameraActivity.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            //start camera intent
    		Intent intentPicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    		intentPicture.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
    		startActivityForResult(intentPicture, REQUEST_CODE_TAKE_PICTURE);
    	} catch (Exception e) {
    		Toaster.longToast("Can't open the camera.");
    	}
    }
    
    /**
     * The gallery picker returns the picked image's content Uri in the result intent's data.
     */
    public void onClickGallery(View v){
    	Intent intent = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    	startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }
    
    /**
     * No result is set, so the caller receives RESULT_CANCELED; the same slide-out animation is
     * passed for both enter and exit.
     */
    public void onClickCancel(View v){
    	finish();
		overridePendingTransition(R.anim.abc_slide_out_bottom, R.anim.abc_slide_out_bottom);
    }
    
    @Override
   	public void onPause(){
   		super.onPause();
   	}
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores null if the camera was never opened, which onCreate then restores as null.
        outState.putParcelable("IMAGE_CAPTURE_URI", mImageCaptureUri);
    }
    
    @Override
    protected void onActivityResult(final int requestCode,
            final int resultCode, final Intent data) {
        // Covers the user backing out of the camera, the gallery or the crop screen alike.
        if (resultCode != RESULT_OK) {
            finish();
        } else {
            switch (requestCode) {
                case REQUEST_CODE_GALLERY:
                {
                	// The picked Uri is turned into a file path, since the crop activity receives
                	// a path rather than a Uri.
                	Uri selectedImageUri = data.getData();
                	String filePath = getPath(selectedImageUri);
                	Intent intent 	 = new Intent(this, ImageCropActivity.class);
                	intent.putExtra("AVATAR_INDEX", _nAvatarIndex);
                	intent.putExtra("IMAGE_PATH", filePath);
                	startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
                	 overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
                	break;
                }

                case REQUEST_CODE_TAKE_PICTURE:
                {
                	// The returned intent is not read here; the stored Uri points at the row the
                	// camera wrote into.
                	final String selectedImagePath = getRealPathFromURI(mImageCaptureUri);
                	Intent intent 	 = new Intent(this, ImageCropActivity.class);
                	intent.putExtra("AVATAR_INDEX", _nAvatarIndex);
                	intent.putExtra("IMAGE_PATH", selectedImagePath);
                	startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
                	 overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
                    break;
                }

                // The crop activity must return extras holding AVATAR_INDEX; that index becomes
                // this activity's OK result, so the caller sees only the index.
                case REQUEST_CODE_CROP_IMAGE:
                {
                	Intent intent = new Intent();
                	Bundle itemBundle = data.getExtras();
                	int nIndex = itemBundle.getInt("AVATAR_INDEX");
                	intent.putExtra("AVATAR_INDEX", nIndex);
                	setResult(RESULT_OK, intent);
                	finish();
                	break;
                }
               
            }
            // Reached only on the OK path; the non-OK branch finishes without calling super.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * Queries every column of the Uri and reads the DATA column of the first row; it has no
     * fallback, unlike getRealPathFromURI, so the query must return a row with that column.
     */
    public String getPath(Uri uri) {
    	Cursor cursor = getContentResolver().query(uri, null, null, null, null);
    	cursor.moveToFirst();
    	int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
    	String path = cursor.getString(idx);
    	cursor.close();
    	return path;
    }
    
    /**
     * Projects only the DATA column; managedQuery leaves the cursor to the activity, so it is not
     * closed here.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String path = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
		    Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		    cursor.moveToFirst();
		    path =  cursor.getString(column_index);
		} catch (Exception e) {
			path  	= contentUri.getPath();
		}
	    return path;
	}
    
    @Override
	public void onStart(){
		super.onStart();
		// The session key comes from the string resources; each onStart is paired with the
		// onEndSession in onStop.
		FlurryAgent.onStartSession(this, getResources().getString(R.string.FLURRY_API_KEY));
	}
	
	@Override
	public void onStop(){
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
