/*
 * Shows the signed-in user's avatar, fetched from the image server, above a status text and an
 * invite button that passes control to the app's main handler. onCreateView inflates the layout,
 * scales each hard-coded size by Utils._fRateCommon, wires the button and starts the avatar load.
 * onStart and onStop open and close a Flurry session around the fragment's visible lifetime.
 */
package com.it.lupup.Fragment.InviteFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.it.lupup.CustomWidget.CircleImageView;
import com.it.lupup.Helper.UserHolder;
import com.it.lupup.R;
import com.it.lupup.Utils.AnimateFirstDisplayListener;
import com.it.lupup.Utils.SystemHelper;
import com.it.lupup.Utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class EmptyFriendFragment extends Fragment {
	
	private CircleImageView _objAvatar;
	private Button _objButtonInvite;
	private TextView _objStatus;
	
	/**
	 * Universal Image Loader singleton; displayImage needs it initialized, which onCreateView does
	 * just before the call.
	 */
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions = SystemHelper.getDisplayImageOptions();
	private ImageLoadingListener mAnimateFirstListener = new AnimateFirstDisplayListener();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = null;
		rootView = inflater.inflate(R.layout.fragment_empty_friend, container, false);
		
		_objAvatar = (CircleImageView)rootView.findViewById(R.id.id_empty_avatar);
		
		_objButtonInvite = (Button)rootView.findViewById(R.id.id_invite_to_lupup);
		_objStatus = (TextView)rootView.findViewById(R.id.id_empty_content);
		
		_objStatus.setTypeface(Utils._objFontVeraSeBd);
		_objStatus.setTextSize(Utils._fFontSize);
		// Sizes are design units multiplied by Utils._fRateCommon and truncated to int: at a rate
		// of 1.5 the button is 798 by 127 pixels (85 × 1.5 = 127.5), 163 from the left and 975
		// from the top. The cast needs the button's parent to be a FrameLayout.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)_objButtonInvite.getLayoutParams();
		params.width = (int)(532*Utils._fRateCommon);
		params.height = (int)(85*Utils._fRateCommon);
		params.leftMargin = (int)(109*Utils._fRateCommon);
		params.topMargin = (int)(650*Utils._fRateCommon);
		_objButtonInvite.setLayoutParams(params);
		
		// Same FrameLayout cast for the avatar box, a 230-unit square at 200 units down, which
		// keeps it above the status text at 500 and the button at 650.
		RelativeLayout layout = (RelativeLayout)rootView.findViewById(R.id.id_empty_avatar_container);
		params = (FrameLayout.LayoutParams)layout.getLayoutParams();
		params.topMargin = (int)(200*Utils._fRateCommon);
		params.width = (int)(230*Utils._fRateCommon);
		params.height = (int)(230*Utils._fRateCommon);
		layout.setLayoutParams(params);
		
		params = (FrameLayout.LayoutParams)_objStatus.getLayoutParams();
		params.topMargin = (int)(500*Utils._fRateCommon);
		_objStatus.setLayoutParams(params);
		
		_objButtonInvite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabling the button first means later taps on it do nothing, so message 1 is
				// sent once per view.
				_objButtonInvite.setEnabled(false);
				Utils._mainHandler.sendEmptyMessage(1);
			}
		});
		
		// Initialized with the default configuration built from the hosting activity.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getActivity()));
		// For a login of "x" the URL is Utils._serverImgAddress followed by "x_1.png"; getLogin is
		// called directly on the signed-in user, so one must exist.
		String strPath = String.format("%s%s_1.png", Utils._serverImgAddress, UserHolder.getInstance().getSignInQbUser().getLogin());
		mImageLoader.displayImage(strPath, _objAvatar, mOptions, mAnimateFirstListener);
		return rootView;
	}
	
	public static EmptyFriendFragment newInstance(){

		// The arguments bundle is empty, and nothing in this fragment reads it.
		EmptyFriendFragment f = new EmptyFriendFragment();

		Bundle args = new Bundle();
		f.setArguments(args);

		return f;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Paired with onEndSession in onStop, so each visible period is one session.
		FlurryAgent.onStartSession(getActivity(),
				getResources().getString(R.string.FLURRY_API_KEY));
	}
	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}

}
