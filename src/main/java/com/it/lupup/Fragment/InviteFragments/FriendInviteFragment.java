/*
 * Displays one friend's profile, with the details carried through fragment arguments. newInstance
 * packs a FriendInfo into a Bundle, onCreate unpacks it into fields, and onCreateView scales the
 * views, fills the texts and builds the avatar pager. On a touch, ACTION_DOWN records the view and
 * shows its pressed image. ACTION_UP restores both images and calls the listener, but only for the
 * view that got the down. Before the send callback the friend is written into the shared
 * Utils._objFriendInfo.
 */
package com.it.lupup.Fragment.InviteFragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.it.lupup.Adapter.FriendImageAdapter;
import com.it.lupup.CustomWidget.CirclePageIndicator;
import com.it.lupup.Fragment.Settings.SettingContainer;
import com.it.lupup.Model.FriendInfo;
import com.it.lupup.R;
import com.it.lupup.Utils.Utils;

import java.util.ArrayList;

/**
 * Profile card for one friend, with an avatar pager and two image buttons, Back and Send Invite,
 * driven by raw touch events. Both buttons report through the listener of the container that
 * holds this screen.
 */
public class FriendInviteFragment extends Fragment implements View.OnTouchListener {
	/**
	 * Item ids passed to OnBackClickListener.onClick to tell the container which button was
	 * released.
	 */
	public static final int ITEM_INVITE_BACK = 500;
	public static final int ITEM_INVITE_SEND = 501;

	private String _strName;
	private String _strLogin;
	private String _strAge;
	private String _strId;
	private String _strEmail;
	private String _strOccupation;
	private String _strEducation;
	private String _strInterest;

	/**
	 * Page count for the avatar pager, read from "avatar_count"; only the values 1 to 3 produce
	 * pages.
	 */
	private int _nAvatarCount;

	private ViewPager _objViewPager;
	private CirclePageIndicator _objPageIndicator;
	private ArrayList<String> _objIndicator;
	private ImageView _objBack;
	private ImageView _objSendInvite;
	/**
	 * Id of the view that got the most recent ACTION_DOWN; processTouchUp fires only when the
	 * released view matches it.
	 */
	private int _nSelectedViewId;
	/**
	 * Reused in turn for both buttons' layout params.
	 */
	private RelativeLayout.LayoutParams _params;

	/**
	 * The friend comes from the arguments. The listener is set by newInstance, and a fragment that
	 * the system recreates takes it again from its container in onAttach.
	 */
	FriendInfo _objFriendInfo;
	OnBackClickListener _objBackClickListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = null;
		rootView = inflater.inflate(R.layout.fragment_invite_friend, container,
				false);

		TextView txtName = (TextView) rootView
				.findViewById(R.id.id_invite_friend_name);
		TextView txtAge = (TextView) rootView
				.findViewById(R.id.id_invite_friend_age);
		TextView txtOccupation = (TextView) rootView
				.findViewById(R.id.id_invite_friend_occupation);
		TextView txtEducation = (TextView) rootView
				.findViewById(R.id.id_invite_friend_education);
		TextView txtInterest = (TextView) rootView
				.findViewById(R.id.id_invite_friend_interest);

		_objViewPager = (ViewPager) rootView
				.findViewById(R.id.id_invite_friend_avater_page);
		_objPageIndicator = (CirclePageIndicator) rootView
				.findViewById(R.id.id_invite_friend_image_indicator);
		_objIndicator = new ArrayList<String>();

		_objBack = (ImageView) rootView.findViewById(R.id.id_invite_back);
		_objSendInvite = (ImageView) rootView.findViewById(R.id.id_send_invite);

		// Back gets new params that carry only a size and no RelativeLayout rules. Send Invite
		// keeps its inflated params, so its rules stay, and only its size changes.
		_params = new RelativeLayout.LayoutParams(
				(int) (95 * Utils._fRateCommon), (int) (129 * Utils._fRateCommon));
		_objBack.setLayoutParams(_params);
		_params = ((RelativeLayout.LayoutParams) _objSendInvite
				.getLayoutParams());
		_params.width = (int) (237 * Utils._fRateCommon);
		_params.height = (int) (128 * Utils._fRateCommon);
		_objSendInvite.setLayoutParams(_params);

		RelativeLayout layout = (RelativeLayout) rootView
				.findViewById(R.id.id_layout_friend_container);
		// The cast needs the container's parent to be a LinearLayout; the card becomes 627 by 858
		// design units.
		LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) layout
				.getLayoutParams();
		llParams.width = (int) (627 * Utils._fRateCommon);
		llParams.height = (int) (858 * Utils._fRateCommon);
		layout.setLayoutParams(llParams);

		_objBack.setOnTouchListener(this);
		_objSendInvite.setOnTouchListener(this);

		txtName.setTypeface(Utils._objFontVeraSeBd, Typeface.BOLD);
		txtAge.setTypeface(Utils._objFontVeraSeBd, Typeface.BOLD);
		txtOccupation.setTypeface(Utils._objFontVeraSeBd);
		txtEducation.setTypeface(Utils._objFontVeraSeBd);
		txtInterest.setTypeface(Utils._objFontVeraSeBd);

		txtName.setTextSize(Utils._fFontSize);
		txtAge.setTextSize(Utils._fFontSize);
		txtOccupation.setTextSize(Utils._fFontSize_20);
		txtEducation.setTextSize(Utils._fFontSize_20);
		txtInterest.setTextSize(Utils._fFontSize_20);

		txtName.setText(_strName);
		// The age follows the name after ", ". A null age shows as ", null", because string
		// concatenation prints null.
		txtAge.setText(", " + _strAge);
		txtOccupation.setText(_strOccupation);
		txtEducation.setText(_strEducation);
		txtInterest.setText(_strInterest);

		// Adds the login once per page. For example, a count of 2 gives ["x", "x"] and a two-page
		// pager. Any count outside 1 to 3, including 0, leaves the list empty and the pager with
		// no pages.
		switch (_nAvatarCount) {
		case 1:
			_objIndicator.add(_strLogin);
			break;
		case 2:
			_objIndicator.add(_strLogin);
			_objIndicator.add(_strLogin);
			break;
		case 3:
			_objIndicator.add(_strLogin);
			_objIndicator.add(_strLogin);
			_objIndicator.add(_strLogin);
			break;
		}
		_objViewPager.setAdapter(new FriendImageAdapter(getActivity(),
				_objIndicator));
		// Bound after the adapter is set, so the indicator is attached to the pager that now has
		// pages.
		_objPageIndicator.setViewPager(_objViewPager);

		return rootView;
	}

	public static FriendInviteFragment newInstance(OnBackClickListener listener,
			FriendInfo friendInfo) {
		FriendInviteFragment f = new FriendInviteFragment();

		// Keys must match those read in onCreate. putSerializable requires FriendInfo to be
		// Serializable, and that stored copy is what Send puts into Utils._objFriendInfo.
		Bundle args = new Bundle();
		args.putString("name", friendInfo.getFriendName());
		args.putString("login", friendInfo.getFriendLogin());
		args.putString("age", friendInfo.getFriendAge());
		args.putString("id", friendInfo.getFriendId());
		args.putString("email", friendInfo.getFriendEmail());
		args.putString("occupation", friendInfo.getFriendOccupation());
		args.putString("education", friendInfo.getFriendEducation());
		args.putString("interest", friendInfo.getFriendInterest());
		args.putInt("avatar_count", friendInfo.getAvatarCount());
		args.putSerializable("friend", friendInfo);

		f._objBackClickListener = listener;

		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With no arguments every string stays null and _nAvatarCount stays 0, so the texts are
		// empty and the pager has no pages; getInt likewise gives 0 for a missing key.
		if (getArguments() != null) {
			_strName = getArguments().getString("name");
			_strLogin = getArguments().getString("login");
			_strAge = getArguments().getString("age");
			_strId = getArguments().getString("id");
			_strEmail = getArguments().getString("email");
			_strOccupation = getArguments().getString("occupation");
			_strEducation = getArguments().getString("education");
			_strInterest = getArguments().getString("interest");
			_nAvatarCount = getArguments().getInt("avatar_count");
			_objFriendInfo = (FriendInfo) getArguments().getSerializable("friend");
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// InviteFragment and SettingContainer both show this screen and hold its listener.
		if (getParentFragment() instanceof InviteFragment)
			_objBackClickListener = ((InviteFragment) getParentFragment())._objBackClickListener;
		else if (getParentFragment() instanceof SettingContainer)
			_objBackClickListener = ((SettingContainer) getParentFragment())._objBackClickListener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			processTouchDown(v.getId());
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			processTouchUp(v.getId());
		}
		// ACTION_CANCEL, e.g. when the pager takes over the gesture, also restores both normal
		// images.
		if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			_objBack.setImageResource(R.drawable.back);
			_objSendInvite.setImageResource(R.drawable.send_invite);
		}
		// Consuming every event, including ACTION_DOWN, makes the rest of the gesture, with its UP
		// or CANCEL, come to this same view.
		return true;
	}

	private void processTouchDown(int nViewId) {
		// Kept until the next down, so processTouchUp can tell whether the release ends a gesture
		// that began on the same button.
		_nSelectedViewId = nViewId;

		switch (nViewId) {
		case R.id.id_invite_back:
			_objBack.setImageResource(R.drawable.back_press);
			break;
		case R.id.id_send_invite:
			_objSendInvite.setImageResource(R.drawable.send_invite_press);
			break;
		}
	}

	private void processTouchUp(int nViewId) {
		// Both images are reset on every release, whichever button was pressed. A release outside
		// the image still counts as a click, because the rest of a consumed gesture goes to the
		// view that took its down.
		_objBack.setImageResource(R.drawable.back);
		_objSendInvite.setImageResource(R.drawable.send_invite);

		switch (nViewId) {
		case R.id.id_invite_back:
			if (_nSelectedViewId == R.id.id_invite_back)
				_objBackClickListener.onClick(ITEM_INVITE_BACK);
			break;
		case R.id.id_send_invite:
			if (_nSelectedViewId == R.id.id_send_invite) {
				// The container opens the send screen for Utils._objFriendInfo, which the other
				// container may have changed since this card was made.
				Utils._objFriendInfo = _objFriendInfo;
				_objBackClickListener.onClick(ITEM_INVITE_SEND);
			}
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		FlurryAgent.onStartSession(getActivity(),
				getResources().getString(R.string.FLURRY_API_KEY));
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}

	/**
	 * Implemented by the containers; nItemId is ITEM_INVITE_BACK or ITEM_INVITE_SEND.
	 */
	public interface OnBackClickListener {
		public void onClick(int nItemId);
	}
}
