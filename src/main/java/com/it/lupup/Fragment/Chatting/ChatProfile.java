/*
 * Shows one friend's profile: name, age, occupation, education, interest, and a paged avatar view
 * with a dot indicator. The values come from a FriendInfo that newInstance copies into the
 * arguments, and onCreate reads them back so a re-created instance shows the same friend. onAttach
 * takes the listener from the parent ChatContainer. Back reports null, and Chat builds a QBUser
 * from the friend and reports it. Chat is disabled after a tap and enabled again in onResume.
 */
package com.it.lupup.Fragment.Chatting;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.it.lupup.Adapter.FriendImageAdapter;
import com.it.lupup.CustomWidget.CirclePageIndicator;
import com.it.lupup.Model.FriendInfo;
import com.it.lupup.R;
import com.it.lupup.Utils.Utils;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;

public class ChatProfile extends Fragment {
	private String _strName;
	private String _strAge;
	private String _strOccupation;
	private String _strEducation;
	private String _strInterest;
	private String _strLogin;

	private Button _objBack;
	private Button _objChat;

	private ViewPager _objViewPager;
	private CirclePageIndicator _objPageIndicator;

	private ArrayList<String> _objIndicator;

	/**
	 * Set by newInstance, then overwritten in onAttach, which runs later, with the parent
	 * ChatContainer's listener.
	 */
	OnItemClickListener _objChatProfileListener;
	FriendInfo _objFriendInfo;
	
	/**
	 * Number of avatar pages; only 1, 2 and 3 add pages, and any other value leaves the pager
	 * empty.
	 */
	private int _nAvatarCount;

	private RelativeLayout.LayoutParams _params;

	public interface OnItemClickListener {
		public void onClick(QBUser objSelectedUser);
	}

	/**
	 * Each text field goes under its own key; onCreate reads back the keys it displays plus
	 * "friend".
	 */
	public static ChatProfile newInstance(OnItemClickListener listener, FriendInfo objFriendInfo) {
		ChatProfile fragment = new ChatProfile();

		Bundle args = new Bundle();

		args.putString("name", objFriendInfo.getFriendName());
		args.putString("login", objFriendInfo.getFriendLogin());
		args.putString("age", objFriendInfo.getFriendAge());
		args.putString("id", objFriendInfo.getFriendId());
		args.putString("email", objFriendInfo.getFriendEmail());
		args.putString("occupation", objFriendInfo.getFriendOccupation());
		args.putString("education", objFriendInfo.getFriendEducation());
		args.putString("interest", objFriendInfo.getFriendInterest());
		args.putInt("avatar_count", objFriendInfo.getAvatarCount());
		
		fragment._objChatProfileListener = listener;
		// The FriendInfo that Chat reports travels in the arguments with the text fields, so each
		// instance, also one the system re-creates, reports the friend it shows.
		args.putSerializable("friend", objFriendInfo);
		fragment.setArguments(args);

		return fragment;
	}

	public ChatProfile() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			_strName = getArguments().getString("name");
			_strLogin = getArguments().getString("login");
			_strAge = getArguments().getString("age");
			_strOccupation = getArguments().getString("occupation");
			_strEducation = getArguments().getString("education");
			_strInterest = getArguments().getString("interest");
			// getInt gives 0 when the key is missing, which means no avatar pages.
			_nAvatarCount = getArguments().getInt("avatar_count");
			_objFriendInfo = (FriendInfo) getArguments().getSerializable("friend");
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The listener is taken again from the parent, the ChatContainer that shows this fragment.
		_objChatProfileListener = ((ChatContainer) getParentFragment())._objChatProfileListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_chat_profile, container,
				false);

		// -------------------- Initialize --------------------//
		TextView objName = (TextView) view
				.findViewById(R.id.id_chat_profile_name);
		TextView objAge = (TextView) view.findViewById(R.id.id_chat_profile_age);
		TextView objOccupation = (TextView) view
				.findViewById(R.id.id_chat_profile_occupation);
		TextView objEducation = (TextView) view
				.findViewById(R.id.id_chat_profile_education);
		TextView objInterest = (TextView) view
				.findViewById(R.id.id_chat_profile_interest);

		_objViewPager = (ViewPager) view
				.findViewById(R.id.id_chat_profile_avater_page);

		_objPageIndicator = (CirclePageIndicator) view
				.findViewById(R.id.id_chat_profile_image_indicator);

		_objIndicator = new ArrayList<String>();

		_objBack = (Button) view.findViewById(R.id.id_chat_profile_back);
		_objChat = (Button) view.findViewById(R.id.id_chat_profile_chat);

		// Back receives brand-new params, which drops any layout rules from the XML, while Chat
		// keeps its XML params with only the size changed.
		_params = new RelativeLayout.LayoutParams((int) (95 * Utils._fRateCommon), (int) (129 * Utils._fRateCommon));
		_objBack.setLayoutParams(_params);
		_params = (RelativeLayout.LayoutParams) _objChat.getLayoutParams();
		_params.width = (int) (94 * Utils._fRateCommon);
		_params.height = (int) (129 * Utils._fRateCommon);
		_objChat.setLayoutParams(_params);

		RelativeLayout objRelContainer = (RelativeLayout) view.findViewById(R.id.id_layout_profile_container);
		LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) objRelContainer.getLayoutParams();
		containerParams.width = (int) (627 * Utils._fRateCommon);
		containerParams.height = (int) (858 * Utils._fRateCommon);
		objRelContainer.setLayoutParams(containerParams);
		
		_objBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_objChatProfileListener.onClick(null);
			}
		});
		_objChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled so that further taps cannot report again until onResume enables it.
				_objChat.setEnabled(false);
				QBUser objSelectedUser = new QBUser();
				// parseInt throws NumberFormatException if the stored friend id is not numeric.
				objSelectedUser.setId(Integer.parseInt(_objFriendInfo.getFriendId()));
				objSelectedUser.setFullName(_objFriendInfo.getFriendName());
				objSelectedUser.setLogin(_objFriendInfo.getFriendLogin());
				objSelectedUser.setEmail(_objFriendInfo.getFriendEmail());
				_objChatProfileListener.onClick(objSelectedUser);
			}
		});

		objName.setTypeface(Utils._objFontVeraSeBd, Typeface.BOLD);
		objAge.setTypeface(Utils._objFontVeraSeBd, Typeface.BOLD);
		objOccupation.setTypeface(Utils._objFontVeraSeBd);
		objEducation.setTypeface(Utils._objFontVeraSeBd);
		objInterest.setTypeface(Utils._objFontVeraSeBd);

		objName.setTextSize(Utils._fFontSize);
		objAge.setTextSize(Utils._fFontSize);
		objOccupation.setTextSize(Utils._fFontSize_20);
		objEducation.setTextSize(Utils._fFontSize_20);
		objInterest.setTextSize(Utils._fFontSize_20);

		objName.setText(_strName);
		// The age follows the name with a comma: name "Ann" and age "25" read "Ann, 25".
		objAge.setText(", " + _strAge);
		objOccupation.setText(_strOccupation);
		objEducation.setText(_strEducation);
		objInterest.setText(_strInterest);

		// One entry per avatar page, each holding the login, which FriendImageAdapter receives; a
		// count of 2 gives [login, login] and two pages.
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
		_objViewPager.setAdapter(new FriendImageAdapter(getActivity(), _objIndicator));
		// The indicator is bound after the adapter is set, so it takes its dot count from the
		// pager's pages.
		_objPageIndicator.setViewPager(_objViewPager);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-enables Chat, which its click handler disabled, when the user returns to this screen.
		_objChat.setEnabled(true);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Opens an analytics session with the key from resources, which onStop ends.
		FlurryAgent.onStartSession(getActivity(), getResources().getString(R.string.FLURRY_API_KEY));
	}
	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}
}
