/*
 * Shows the settings menu: three buttons and the signed-in user's avatar. Each one reports a fixed
 * ITEM_ code to an OnItemClickListener and does nothing else itself. Sizes in onCreateView are
 * design-unit numbers multiplied by Utils._fRateCommon, so the layout scales with the screen. The
 * avatar is fetched from Utils._serverImgAddress through the shared ImageLoader, which onCreate
 * initializes before onCreateView uses it. The listener given to newInstance is replaced in
 * onAttach by the parent SettingContainer's listener, so the fragment must be nested in a
 * SettingContainer, and each start to stop span is framed by a FlurryAgent session.
 */
package com.it.lupup.Fragment.Settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class SettingFragment extends Fragment {
    //class private part
    private Button _btnTermsAndConditions;
    private Button _btnContacts;
    private Button _btnWhats;
    private ImageView _imgBorder;
    private CircleImageView _imgAvatar;
    private TextView _txtProfileName;
    private TextView _txtInviteFriends;

    //class public static part
    public static final int ITEM_TERMS_AND_CONDITIONS = 100;
    /**
     * These codes, with ITEM_TERMS_AND_CONDITIONS above (100 to 103), are what the four click
     * handlers pass on; they don't overlap the 200 and 400 to 401 codes of the other settings
     * screens in this package.
     */
    public static final int ITEM_CONTACTS = 101;
    public static final int ITEM_WHATS_APP = 102;
    public static final int ITEM_AVATAR = 103;


    /**
     * getInstance returns one shared loader, so the init call in onCreate also applies to this
     * reference taken at construction.
     */
    protected com.nostra13.universalimageloader.core.ImageLoader mImageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    private DisplayImageOptions mOptions = SystemHelper.getDisplayImageOptions();
    private ImageLoadingListener mAnimateFirstListener = new AnimateFirstDisplayListener();


    /**
     * The fragment does no navigation of its own; onClick receives one of the ITEM_ codes and the
     * host acts on it.
     */
    public interface OnItemClickListener {
        void onClick(int menuItem);
    }

    /**
     * Set by newInstance on each new fragment; onAttach takes it again from the SettingContainer
     * that holds it, so that a fragment that the system restores reaches its live host.
     */
    OnItemClickListener _objItemClickListener;

    public SettingFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments bundle stays empty. The only input is the listener, which goes into the new
     * fragment's field.
     */
    public static SettingFragment newInstance(OnItemClickListener listener) {
        SettingFragment fragment = new SettingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment._objItemClickListener = listener;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getParentFragment must return a SettingContainer: another parent type throws
        // ClassCastException, and with no parent the cast gives null and the field read throws.
        // This runs on every attach and replaces the listener set by newInstance.
        _objItemClickListener = ((SettingContainer) getParentFragment())._objSettingFragmentListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so the loader is initialized by the time displayImage
        // is called there. The configuration is the library default built from the activity.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        _btnTermsAndConditions = (Button) view.findViewById(R.id.id_setting_termsandconditions);
        _btnContacts = (Button) view.findViewById(R.id.id_setting_contacts);
        _btnWhats = (Button) view.findViewById(R.id.id_setting_whatsapp);

        _imgBorder = (ImageView) view.findViewById(R.id.id_setting_border);
        _imgAvatar = (CircleImageView) view.findViewById(R.id.id_setting_user_profile_avatar);
        _txtProfileName = (TextView) view.findViewById(R.id.id_setting_profile_name);
        _txtInviteFriends = (TextView) view.findViewById(R.id.id_setting_invite_friend);

        // The same Utils font and size pair is applied on the other settings screens, which keeps
        // their text consistent.
        _txtProfileName.setTypeface(Utils._objFontVeraSeBd);
        _txtInviteFriends.setTypeface(Utils._objFontVeraSeBd);
        _txtProfileName.setTextSize(Utils._fFontSize);
        _txtInviteFriends.setTextSize(Utils._fFontSize);


        LinearLayout.LayoutParams params_terms = (LinearLayout.LayoutParams) _btnTermsAndConditions.getLayoutParams();
        // Design units are scaled by Utils._fRateCommon and truncated by the int cast. At a rate
        // of 0.5 this button becomes 266 by 41 pixels and the border below becomes 315 by 3.
        params_terms.width = (int) (532 * Utils._fRateCommon);
        params_terms.height = (int) (82 * Utils._fRateCommon);
        params_terms.gravity = Gravity.CENTER;
        _btnTermsAndConditions.setLayoutParams(params_terms);

        LinearLayout.LayoutParams params_border = (LinearLayout.LayoutParams) _imgBorder.getLayoutParams();
        params_border.width = (int) (630 * Utils._fRateCommon);
        params_border.height = (int) (6 * Utils._fRateCommon);
        params_border.gravity = Gravity.CENTER;
        _imgBorder.setLayoutParams(params_border);


        // These two buttons sit in a RelativeLayout, so only their left margins place them: 30
        // units for contacts and 420 for this one. With widths of 201, that leaves 420 - (30 +
        // 201) = 189 units between them.
        RelativeLayout.LayoutParams params_whats = (RelativeLayout.LayoutParams) _btnWhats.getLayoutParams();
        params_whats.width = (int) (201 * Utils._fRateCommon);
        params_whats.height = (int) (250 * Utils._fRateCommon);
        params_whats.leftMargin = (int) (420 * Utils._fRateCommon);
        _btnWhats.setLayoutParams(params_whats);

        RelativeLayout.LayoutParams params_contacts = (RelativeLayout.LayoutParams) _btnContacts.getLayoutParams();
        params_contacts.width = (int) (201 * Utils._fRateCommon);
        params_contacts.height = (int) (242 * Utils._fRateCommon);
        params_contacts.leftMargin = (int) (30 * Utils._fRateCommon);
        _btnContacts.setLayoutParams(params_contacts);


        RelativeLayout bottom_container = (RelativeLayout) view.findViewById(R.id.id_setting_user_profile_avatar_container);
        // The cast to LinearLayout params requires the container's parent to be a LinearLayout.
        // The container becomes a 230-unit square pushed 100 units down.
        LinearLayout.LayoutParams params_btm_container = (LinearLayout.LayoutParams) bottom_container.getLayoutParams();
        params_btm_container.topMargin = (int) (100 * Utils._fRateCommon);
        params_btm_container.width = (int) (230 * Utils._fRateCommon);
        params_btm_container.height = (int) (230 * Utils._fRateCommon);
        bottom_container.setLayoutParams(params_btm_container);


        // The URL is the server address followed by the signed-in login and "_1.png"; for the
        // login user7 it ends in user7_1.png. If getSignInQbUser returns null, getLogin throws
        // here.
        String strPath = String.format("%s%s_1.png", Utils._serverImgAddress, UserHolder.getInstance().getSignInQbUser().getLogin());
        mImageLoader.displayImage(strPath, _imgAvatar, mOptions, mAnimateFirstListener);


        // Each handler only forwards its code, so _objItemClickListener must be non-null by the
        // time of a click; onAttach or newInstance sets it.
        _btnWhats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _objItemClickListener.onClick(ITEM_WHATS_APP);
            }
        });
        _btnContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _objItemClickListener.onClick(ITEM_CONTACTS);
            }
        });
        _btnTermsAndConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _objItemClickListener.onClick(ITEM_TERMS_AND_CONDITIONS);
            }
        });
        // The avatar image is clickable as well and reports its own code, ITEM_AVATAR, separate
        // from the three buttons.
        _imgAvatar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                _objItemClickListener.onClick(ITEM_AVATAR);
            }
        });
        return view;
    }

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The session opens here and closes in onStop, so each start is matched by one end.
        FlurryAgent.onStartSession(getActivity(), getResources().getString(R.string.FLURRY_API_KEY));
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getActivity());
    }
}
