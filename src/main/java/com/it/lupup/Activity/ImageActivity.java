/*
 * Shows a friend's images in a swipeable pager. The "Name" and "Count" extras go to ImageAdapter,
 * a CirclePageIndicator is linked to the pager, and a button listener given to the adapter closes
 * the activity. Analytics sessions follow onStart and onStop.
 */
package com.it.lupup.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAgent;
import com.it.lupup.Adapter.ImageAdapter;
import com.it.lupup.CustomWidget.CirclePageIndicator;
import com.it.lupup.R;
import com.it.lupup.Utils.Utils;

public class ImageActivity extends Activity
{
	private CirclePageIndicator _objPageIndicator;
	private String _strFriendName;
    private int _nImageCount;
	
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        
        // Without extras, the name stays null and the count 0, and these field defaults go
        // straight to the adapter.
        if ( getIntent().getExtras() != null)
        {
        	_strFriendName = getIntent().getExtras().getString("Name");
            _nImageCount = getIntent().getExtras().getInt("Count");
        }
        
        _objPageIndicator = (CirclePageIndicator)findViewById(R.id.id_image_indicator);
        // Only the indicator's margins are scaled, both by _fRateCommon; its own size comes from
        // the layout.
        FrameLayout.LayoutParams _objLayoutParams = (FrameLayout.LayoutParams) _objPageIndicator.getLayoutParams();
		_objLayoutParams.topMargin = (int)(900 * Utils._fRateCommon);
		_objLayoutParams.leftMargin = (int)(250 * Utils._fRateCommon);
		_objPageIndicator.setLayoutParams(_objLayoutParams);
		
		ViewPager _objViewPager = (ViewPager)findViewById(R.id.view_pager);
        ImageAdapter _objImageAdapter = new ImageAdapter(this,_strFriendName, _nImageCount, null);
        // The adapter's button finishes this activity, returning to whichever screen opened it.
        _objImageAdapter.setButtonListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
        
        _objViewPager.setAdapter(_objImageAdapter);
        _objPageIndicator.setViewPager(_objViewPager);
    }
	
    public void onStart() {

        super.onStart();

        FlurryAgent.onStartSession(this, getResources()
                .getString(R.string.FLURRY_API_KEY));
    }
    

    public void onStop() {

        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
