/*
 * Shows one discount (its logo, name, summary, redeem text, barcode image and barcode number),
 * laid out with the Utils scale factors. onCreate reads the DiscountInfo back from the arguments.
 * onCreateView then sizes and fills the views and loads both images from Utils._serverDiscount.
 * The Back button calls the listener that onAttach takes from the parent DiscountContainer. Each
 * time the view is created, a ReportAsync posts the user's email, the promo id and the time to the
 * server.
 */
package com.it.lupup.Fragment.Discount;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.it.lupup.Model.DiscountInfo;
import com.it.lupup.R;
import com.it.lupup.Utils.AnimateFirstDisplayListener;
import com.it.lupup.Utils.HttpClientWritten;
import com.it.lupup.Utils.SystemHelper;
import com.it.lupup.Utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DiscountDetail extends Fragment {
    /**
     * Set by newInstance. The discount is read back from the arguments Bundle and the listener is
     * taken again from the DiscountContainer in onAttach, so a fragment that the system restores
     * shows its own discount and reaches its live container.
     */
    DiscountInfo _objDiscount;
    OnItemClickListener _objItemClickListener;

    private Button _btnBack;
    private ImageView _imgLogo;
    private TextView _txtName;
    private TextView _txtDescription;
    private ImageView _imgBarcode;
    private TextView _txtBarcode;
    private TextView _txtRedeem;
    private RelativeLayout _layoutContainer;

    /**
     * The same singleton that onCreateView initialises; both image loads share the options and the
     * first-display listener.
     */
    protected ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions mOptions = SystemHelper.getDisplayImageOptions();
    private ImageLoadingListener mAnimateFirstListener = new AnimateFirstDisplayListener();

    /**
     * Implemented by the container; onClick means the user pressed Back.
     */
    public interface OnItemClickListener {
        public void onClick();
    }

    /**
     * The discount travels in the arguments Bundle, which the system keeps for a restored fragment.
     */
    public static DiscountDetail newInstance(OnItemClickListener itemClickListener, DiscountInfo discountInfo)
    {
        DiscountDetail fragment = new DiscountDetail();
        Bundle args = new Bundle();
        args.putSerializable("discount", discountInfo);

        fragment.setArguments(args);
        fragment._objItemClickListener = itemClickListener;
        fragment._objDiscount = discountInfo;
        return fragment;
    }

    /**
     * Android re-creates fragments through a public no-argument constructor; the discount then
     * comes back from the arguments.
     */
    public DiscountDetail(){

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Precondition: this fragment is a child of a DiscountContainer, or the cast throws; with
        // no parent at all, getParentFragment gives null.
        _objItemClickListener = ((DiscountContainer) getParentFragment())._objDiscountDetailListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the arguments were set, as newInstance does; without them getArguments is null
        // and this line throws.
        _objDiscount = (DiscountInfo) getArguments().getSerializable("discount");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root_view = inflater.inflate(R.layout.fragment_discount_detail, container, false);

        // Gives the shared loader a default configuration before the displayImage calls below.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getActivity()));

        _btnBack = (Button) root_view.findViewById(R.id.id_discount_detail_back);

        _imgLogo = (ImageView) root_view.findViewById(R.id.id_discount_detail_logo);
        _txtName = (TextView) root_view.findViewById(R.id.id_discount_detail_name);
        _txtDescription = (TextView) root_view.findViewById(R.id.id_discount_detail_description);
        _txtRedeem = (TextView) root_view.findViewById(R.id.id_discount_detail_redeem);
        _imgBarcode = (ImageView) root_view.findViewById(R.id.id_discount_detail_barcode_img);
        _txtBarcode = (TextView) root_view.findViewById(R.id.id_discount_detail_barcode);

        _layoutContainer = (RelativeLayout) root_view.findViewById(R.id.id_discount_detail_container);

        // The back button and the card container take FrameLayout parameters, while the views
        // inside the card take RelativeLayout ones; a cast to the wrong type throws
        // ClassCastException. Sizes are design units times the Utils rates, so 246 at a rate of
        // 1.5 gives 369 pixels.
        LayoutParams param = (LayoutParams) _btnBack.getLayoutParams();
        param.width = (int) (246.0f * Utils._fRateCommon);
        param.height = (int) (76.0f * Utils._fRateCommon);
        param.topMargin = (int) (50.0f * Utils._fRateCommon);
        param.leftMargin = (int) (60.0f * Utils._fRateWidth);
        _btnBack.setLayoutParams(param);

        _btnBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The container's listener pops its child back stack, which brings back the list.
                _objItemClickListener.onClick();
            }
        });

        param = (LayoutParams) _layoutContainer.getLayoutParams();
        param.width = (int) (630.0f * Utils._fRateWidth);
        param.height = (int) (919.0f * Utils._fRateCommon);
        param.topMargin = (int) (160.0f * Utils._fRateCommon);
        param.leftMargin = (int) (60.0f * Utils._fRateWidth);
        _layoutContainer.setLayoutParams(param);

        // Every element in the card shares the 582-unit width and is stacked by its top margin,
        // from the logo at the top down to the barcode number at 750.
        RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams) _imgLogo.getLayoutParams();
        param1.width = (int) (582.0f * Utils._fRateCommon);
        param1.height = (int) (200.0f * Utils._fRateCommon);
        _imgLogo.setLayoutParams(param1);
        _imgLogo.setScaleType(ImageView.ScaleType.FIT_XY);

        // The base and the logo path are joined with no separator, so any slash between them has
        // to come from one of the two strings.
        String strPath = String.format("%s%s", Utils._serverDiscount, _objDiscount.getLogoImage());
        mImageLoader.displayImage(strPath, _imgLogo, mOptions, mAnimateFirstListener);

        param1 = (RelativeLayout.LayoutParams) _txtName.getLayoutParams();
        param1.width = (int) (582.0f * Utils._fRateCommon);
        param1.topMargin = (int) (230.0f * Utils._fRateCommon);
        _txtName.setLayoutParams(param1);
        _txtName.setText(_objDiscount.getName());
        // Text sizes here are fixed sp values and are not scaled by the Utils rates.
        _txtName.setTextSize(35.0f);

        param1 = (RelativeLayout.LayoutParams) _txtDescription.getLayoutParams();
        param1.width = (int) (582.0f * Utils._fRateCommon);
        param1.topMargin = (int) (330.0f * Utils._fRateCommon);
        _txtDescription.setLayoutParams(param1);
        _txtDescription.setText(_objDiscount.getSummary());
        _txtDescription.setTextSize(30.0f);

        param1 = (RelativeLayout.LayoutParams) _txtRedeem.getLayoutParams();
        param1.width = (int) (582.0f * Utils._fRateCommon);
        param1.topMargin = (int) (500.0f * Utils._fRateCommon);
        _txtRedeem.setLayoutParams(param1);
        _txtRedeem.setText(_objDiscount.getRedeem());
        _txtRedeem.setTextSize(16.0f);

        param1 = (RelativeLayout.LayoutParams) _imgBarcode.getLayoutParams();
        param1.width = (int) (582.0f * Utils._fRateCommon);
        param1.height = (int) (182.0f * Utils._fRateCommon);
        param1.topMargin = (int) (550.0f * Utils._fRateCommon);
        _imgBarcode.setLayoutParams(param1);
        // FIT_CENTER keeps the barcode's aspect ratio, while FIT_XY above stretches the logo to
        // fill its box.
        _imgBarcode.setScaleType(ImageView.ScaleType.FIT_CENTER);

        String strBarcodeImage = String.format("%s%s", Utils._serverDiscount, _objDiscount.getBarCodeImg());
        mImageLoader.displayImage(strBarcodeImage, _imgBarcode, mOptions, mAnimateFirstListener);

        param1 = (RelativeLayout.LayoutParams) _txtBarcode.getLayoutParams();
        param1.width = (int) (582.0f * Utils._fRateCommon);
        param1.topMargin = (int) (750.0f * Utils._fRateCommon);
        _txtBarcode.setLayoutParams(param1);
        _txtBarcode.setText(_objDiscount.getBarCode());
        _txtBarcode.setTextSize(20.0f);

        // Report that this promo was viewed
        new ReportAsync().execute(Utils._serverAddress + "sendPromoReport.php");
        // One view report has been queued by now, and another one goes out whenever this view is
        // created again, such as after the activity is re-created.
        return root_view;
    }

    @Override
    public void onStart() {
    	super.onStart();
        FlurryAgent.onStartSession(getActivity(), getResources().getString(R.string.FLURRY_API_KEY));
    }

    @Override
    public void onStop() {
    	super.onStop();
        FlurryAgent.onEndSession(getActivity());
    }

    /**
     * Posts a promo-view report as a multipart form; the server reply is returned but not used.
     */
    private class ReportAsync extends AsyncTask<String, Void, String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
        @Override
        protected String doInBackground(String... params) {
        	HttpClientWritten request;
        	// Timestamp to the minute, in the device's default time zone.
        	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String currentDate = sdf.format(new Date());
            
            String strResult = null;
            // Runs on a worker thread and reads this fragment's _objDiscount, so the promo shown
            // here is the one reported.
            request = new HttpClientWritten(params[0], getActivity());

            try {
            	request.connectForMultipart();
            	// The email comes from the person held in Utils._objPersonInfo; the %d format
            	// needs getId to return an integer type, or format throws.
            	request.addFormPart("email", Utils._objPersonInfo.getFriendEmail());
            	request.addFormPart("promo", String.format("%d", _objDiscount.getId()));
            	request.addFormPart("date", currentDate);

            }
            catch (Exception e) {
                // A failure while connecting or adding parts is only printed, and finishing and
                // reading the response is still tried.
                e.printStackTrace();
            }

            try {
                request.finishMultipart();
                strResult = request.getResponse();
            }
            catch(Exception e){
                e.printStackTrace();
            }

            // Null when finishing or reading the response threw.
            return strResult;
        }

        /**
         * Nothing happens on completion, so a failed report is never shown to the user.
         */
        @Override
        protected void onPostExecute(String result) {

        }
    }
}
