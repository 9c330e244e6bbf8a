/*
 * Shows the terms text from a string resource as HTML in a WebView laid over a background image,
 * with a back button that reports ITEM_TERMS_AND_CONDITIONS_BACK. Horizontal sizes and margins
 * scale by Utils._fRateWidth and vertical ones by Utils._fRateCommon. The listener is held in a
 * static field that newInstance sets.
 */
package com.it.lupup.Fragment.Settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.it.lupup.R;
import com.it.lupup.Utils.Utils;

public class SettingTermsAndCondition extends Fragment {
    //class private part
    private Button _btnBack;
    private ImageView _imgTermsAndConditions;
    private WebView _objWebView;

    //class public static part
    public static final int ITEM_TERMS_AND_CONDITIONS_BACK = 200;


    public interface OnItemClickListener {
        void onClick(int menuItem);
    }

    /**
     * Because the field is static, every instance shares one listener, and each newInstance call
     * replaces it for all of them, including fragments already shown.
     */
    static OnItemClickListener _objItemClickListener;

    public static SettingTermsAndCondition newInstance(OnItemClickListener listener) {
        SettingTermsAndCondition fragment = new SettingTermsAndCondition();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        _objItemClickListener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_setting_terms_and_conditions, container, false);
        _btnBack = (Button) view.findViewById(R.id.id_setting_terms_back);
        _imgTermsAndConditions = (ImageView) view.findViewById(R.id.id_setting_terms_bg);
        _objWebView = (WebView) view.findViewById(R.id.id_setting_terms_content);

        FrameLayout.LayoutParams params_back = (FrameLayout.LayoutParams) _btnBack.getLayoutParams();
        params_back.width = (int) (246 * Utils._fRateCommon);
        params_back.height = (int) (76 * Utils._fRateCommon);
        params_back.topMargin = (int) (50 * Utils._fRateCommon);
        params_back.leftMargin = (int) (60 * Utils._fRateWidth);
        _btnBack.setLayoutParams(params_back);

        FrameLayout.LayoutParams params_bg = (FrameLayout.LayoutParams) _imgTermsAndConditions.getLayoutParams();
        // In design units the WebView sits inside this image. It starts 25 units in from the
        // image's left edge (85 vs 60) and 110 units below its top (270 vs 160). 25 + 595 = 620
        // fits within 630 wide, and 110 + 750 = 860 fits within 900 tall.
        params_bg.width = (int) (630 * Utils._fRateWidth);
        params_bg.height = (int) (900 * Utils._fRateCommon);
        params_bg.topMargin = (int) (160 * Utils._fRateCommon);
        params_bg.leftMargin = (int) (60 * Utils._fRateWidth);
        _imgTermsAndConditions.setLayoutParams(params_bg);


        FrameLayout.LayoutParams params_content = (FrameLayout.LayoutParams) _objWebView.getLayoutParams();
        params_content.width = (int) (595 * Utils._fRateWidth);
        params_content.height = (int) (750 * Utils._fRateCommon);
        params_content.topMargin = (int) (270 * Utils._fRateCommon);
        params_content.leftMargin = (int) (85 * Utils._fRateWidth);
        _objWebView.setLayoutParams(params_content);

        // With a null base URL the HTML is loaded as plain data, so the string resource must hold
        // the whole markup; it is decoded as UTF-8.
        _objWebView.loadDataWithBaseURL(null, getString(R.string.terms_and_conditions), "text/html", "utf-8", null);


        _btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The static listener is read at click time, so the click reaches whichever
                // listener newInstance set last.
                _objItemClickListener.onClick(ITEM_TERMS_AND_CONDITIONS_BACK);
            }
        });
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // The session opens here and ends in onStop, so each start is matched by one end.
        FlurryAgent.onStartSession(getActivity(), getResources().getString(R.string.FLURRY_API_KEY));
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getActivity());
    }
}
