/*
 * Lets the signed-in user edit their profile and up to three avatars, with Utils._objPersonInfo as
 * both the source of the shown values and the target of saved ones. initScreen scales the widgets,
 * wires every listener and fills the fields through initUserInfo. Tapping an avatar slot opens a
 * camera or gallery dialog; the picked image goes to one shared temp file, then to
 * ImageCropActivity, and comes back as a cached JPEG that is shown and kept as a Base64 string.
 * Saving validates the input and posts a multipart form from UpdateUserAsync. Only on a "success"
 * code are the values copied into the person info and the QuickBlox user updated by updateQBUser,
 * which also closes the progress dialog.
 */
package com.it.lupup.Fragment.Settings;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.it.lupup.Activity.ImageCropActivity;
import com.it.lupup.CustomWidget.DropdownSpinner;
import com.it.lupup.CustomWidget.InternalStorageContentProvider;
import com.it.lupup.Helper.UserHolder;
import com.it.lupup.R;
import com.it.lupup.Utils.AnimateFirstDisplayListener;
import com.it.lupup.Utils.HttpClientWritten;
import com.it.lupup.Utils.InternetCheck;
import com.it.lupup.Utils.SystemHelper;
import com.it.lupup.Utils.Utils;
import com.it.lupup.chat.utils.SharedPreferencesUtil;
import com.it.lupup.core.utils.Toaster;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile editing screen. It shows up to three avatar slots, occupation, education, interest,
 * gender and age, and saves them to the server and then to the QuickBlox user. It reports logout
 * and password taps to the listener given to newInstance.
 */
public class SettingEditProfile extends Fragment {
	/**
	 * Codes passed to OnItemClickListener.onClick. In this class, the logout button sends 302 and
	 * the password button sends 301.
	 */
	public static final int ITEM_PROFILE_SAVE = 300;
	public static final int ITEM_PROFILE_PWD = 301;
	public static final int ITEM_PROFILE_LOGOUT = 302;
	public static final int ITEM_CAMERA_ONE = 303;
	public static final int ITEM_CAMERA_TWO = 304;
	public static final int ITEM_CAMERA_THREE = 305;
	public static final int ITEM_GENDER_MALE = 306;
	public static final int ITEM_GENDER_FEMALE = 307;
	
	/**
	 * Request codes that let onActivityResult tell gallery, camera and crop results apart.
	 */
	public static final int REQUEST_CODE_GALLERY      = 0x1;
	public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
	public static final int REQUEST_CODE_CROP_IMAGE   = 0x3;
	
	/**
	 * Avatar slots one to three. Each shows a server image or a cropped bitmap and opens the
	 * picker dialog when tapped.
	 */
	public ImageView _btnCameraOne;
	public ImageView _btnCameraTwo;
	public ImageView _btnCameraThree;
	private ImageView _optGenderMale;
	private ImageView _optGenderFeMale;
	private EditText _edtOccupation;
	private EditText _edtEducation;
	private EditText _edtInterest;
	private Button _btnPassword;
	private Button _btnSave;
	private Button _btnLogOut;
	private TextView _txtOccupation;
	private TextView _txtEducation;
	private TextView _txtInterest;
	private TextView _txtGender;
	private TextView _txtAge;
	private DropdownSpinner _spinnerAge;
	private TextView _spinnerText;
	/**
	 * Number of filled avatar slots. It starts from the person info and is raised by crop results.
	 * It gates which slots can be tapped, fails validation when zero, and picks how many image
	 * parts are uploaded.
	 */
	private int _nImageCount;
	/**
	 * True for "M" and false for "F" when the form is saved. The gender touch listeners and
	 * initUserInfo set it.
	 */
	private boolean _bSelectedMale;
	/**
	 * Slot (1 to 3) of the pending pick. It is 0 until a slot is tapped, and it is passed through
	 * the crop screen and returned in its result.
	 */
	private int _nAvatarIndex;
	/**
	 * Shown when a save starts. It is dismissed on each failure path, or by updateQBUser's
	 * callbacks after a successful post.
	 */
	private ProgressDialog _objProgressDialog;
	/**
	 * Camera/gallery chooser. It is rebuilt on every slot tap, and its button listeners dismiss
	 * the current instance.
	 */
	private Dialog _dialogDelete;
	/**
	 * Target URI given to the camera; afterwards it is only logged when the picture result
	 * arrives.
	 */
	private Uri mImageCaptureUri;
	
	/**
	 * Single scratch file shared by the camera output, the gallery copy and the crop screen's
	 * input. It is chosen in initUserInfo.
	 */
	private File mFileTemp;
	
	/**
	 * Set by newInstance on each new fragment.
	 */
	OnItemClickListener _objItemClickListener;
	/**
	 * Shared Universal Image Loader instance, used to show server avatars and to evict cached
	 * copies after a save.
	 */
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions;
	private ImageLoadingListener mAnimateFirstListener = new AnimateFirstDisplayListener();    
	
	// Strings
	private String strOccupation;
	/**
	 * Base64 avatar strings. They come from the person info and are replaced by crop results; each
	 * is sent as image1 to image3 when the avatar count reaches its slot.
	 */
	private String strEducation;
	private String strInterest;
	private String strGender;
	private String strAge;
	private String strFirstImage;
	private String strSecondImage;
	private String strThirdImage;
	
	/**
	 * Creates the fragment and stores the listener directly on it. The listener is not in the
	 * arguments Bundle, so it is only set on instances made here.
	 */
	public static SettingEditProfile newInstance(OnItemClickListener objItemClickListener) {
		SettingEditProfile fragment = new SettingEditProfile();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		fragment._objItemClickListener = objItemClickListener;
		return fragment;
	}

	/**
	 * Image display options are fetched once per instance and reused for every displayImage call.
	 */
	public SettingEditProfile() {
		mOptions = SystemHelper.getDisplayImageOptions();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Inflates the layout and resets gender and slot before initScreen runs. initUserInfo then
	 * overrides the gender from the person info.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_setting_edit_profile, container, false);
		_bSelectedMale = true;
		_nAvatarIndex = 0;
		
		initScreen(view);
		// The progress dialog is created once per view and reused by every save.
		_objProgressDialog = Utils.getProgressDialog(getActivity());
		_objProgressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER);
		
		// Initialises the shared ImageLoader with its default configuration for this activity.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getActivity()));
		
		return view;
	}

	/**
	 * Looks up every widget, applies the shared font and size, and resizes views by Utils scale
	 * factors. It then attaches the listeners and loads the user's values. Each size is a design
	 * value times a factor: with _fRateCommon at 0.5, a 198-unit avatar slot becomes 99 pixels
	 * square.
	 */
	private void initScreen(final View view) {
		_btnCameraOne = (ImageView) view.findViewById(R.id.id_edit_profile_camera_one);
		_btnCameraTwo = (ImageView) view.findViewById(R.id.id_edit_profile_camera_two);
		_btnCameraThree = (ImageView) view.findViewById(R.id.id_edit_profile_camera_three);
		_txtOccupation = (TextView) view.findViewById(R.id.id_edit_profile_occupation);
		_txtEducation = (TextView) view.findViewById(R.id.id_edit_profile_education);
		_txtInterest = (TextView) view.findViewById(R.id.id_edit_profile_interest);
		_txtGender = (TextView) view.findViewById(R.id.id_edit_profile_gender);
		_txtAge = (TextView) view.findViewById(R.id.id_edit_profile_age);
		_btnPassword = (Button) view.findViewById(R.id.id_edit_profile_btn_password);
		_btnSave = (Button) view.findViewById(R.id.id_edit_profile_btn_save);
		_btnLogOut = (Button) view.findViewById(R.id.id_edit_profile_btn_logout);
		_edtOccupation = (EditText) view.findViewById(R.id.id_edit_profile_edit_occupation);
		_edtEducation = (EditText) view.findViewById(R.id.id_edit_profile_edit_education);
		_edtInterest = (EditText) view.findViewById(R.id.id_edit_profile_edit_interest);
		_spinnerAge = (DropdownSpinner) view.findViewById(R.id.id_edit_profile_age_spinner);
		_spinnerText = (TextView) view.findViewById(R.id.id_edit_profile_spinner_text);
		_optGenderMale = (ImageView) view.findViewById(R.id.id_edit_profile_option_male);
		_optGenderFeMale = (ImageView) view.findViewById(R.id.id_edit_profile_option_female);
		
		_txtOccupation.setTypeface(Utils._objFontVeraSeBd);
		_txtOccupation.setTextSize(Utils._fFontSize);
		_txtEducation.setTypeface(Utils._objFontVeraSeBd);
		_txtEducation.setTextSize(Utils._fFontSize);
		_txtInterest.setTypeface(Utils._objFontVeraSeBd);
		_txtInterest.setTextSize(Utils._fFontSize);
		_txtGender.setTypeface(Utils._objFontVeraSeBd);
		_txtGender.setTextSize(Utils._fFontSize);
		_txtAge.setTypeface(Utils._objFontVeraSeBd);
		_txtAge.setTextSize(Utils._fFontSize);
		_spinnerText.setTypeface(Utils._objFontVeraSeBd);
		_spinnerText.setTextSize(Utils._fFontSize);
		_edtOccupation.setTypeface(Utils._objFontVeraSeBd);
		_edtOccupation.setTextSize(Utils._fFontSize);
		_edtEducation.setTypeface(Utils._objFontVeraSeBd);
		_edtEducation.setTextSize(Utils._fFontSize);
		_edtInterest.setTypeface(Utils._objFontVeraSeBd);
		_edtInterest.setTextSize(Utils._fFontSize);
		
		// The three slots share width, height and top margin and differ only in left margin (68,
		// 276, 484), which is scaled by _fRateWidth rather than _fRateCommon.
		FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) _btnCameraOne.getLayoutParams();
		frameParams.width = (int) (198 * Utils._fRateCommon);
		frameParams.height = (int) (198 * Utils._fRateCommon);
		frameParams.leftMargin = (int) (68 * Utils._fRateWidth);
		frameParams.topMargin = (int) (30 * Utils._fRateCommon);
		_btnCameraOne.setLayoutParams(frameParams);
		
		frameParams = (FrameLayout.LayoutParams) _btnCameraTwo.getLayoutParams();
		frameParams.width = (int) (198 * Utils._fRateCommon);
		frameParams.height = (int) (198 * Utils._fRateCommon);
		frameParams.leftMargin = (int) (276 * Utils._fRateWidth);
		frameParams.topMargin = (int) (30 * Utils._fRateCommon);
		_btnCameraTwo.setLayoutParams(frameParams);
		
		frameParams = (FrameLayout.LayoutParams) _btnCameraThree.getLayoutParams();
		frameParams.width = (int) (198 * Utils._fRateCommon);
		frameParams.height = (int) (198 * Utils._fRateCommon);
		frameParams.leftMargin = (int) (484 * Utils._fRateWidth);
		frameParams.topMargin = (int) (30 * Utils._fRateCommon);
		_btnCameraThree.setLayoutParams(frameParams);
		
		LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.id_edit_profile_edit_container);
		frameParams = (FrameLayout.LayoutParams) linearLayout.getLayoutParams();
		frameParams.width = (int) (532 * Utils._fRateWidth);
		frameParams.leftMargin = (int) (109 * Utils._fRateWidth);
		frameParams.topMargin = (int) (278 * Utils._fRateCommon);
		linearLayout.setLayoutParams(frameParams);
		
		frameParams = (FrameLayout.LayoutParams) _spinnerAge.getLayoutParams();
		frameParams.width = (int) (246 * Utils._fRateCommon);
		frameParams.height = (int) (76 * Utils._fRateCommon);
		_spinnerAge.setLayoutParams(frameParams);
		frameParams = (FrameLayout.LayoutParams) _spinnerText.getLayoutParams();
		frameParams.width = (int) (246 * Utils._fRateCommon);
		frameParams.height = (int) (76 * Utils._fRateCommon);
		_spinnerText.setLayoutParams(frameParams);
		
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) _optGenderMale.getLayoutParams();
		linearParams.width = (int) (109 * Utils._fRateCommon);
		linearParams.height = (int) (57 * Utils._fRateCommon);
		linearParams.gravity = Gravity.LEFT;
		_optGenderMale.setLayoutParams(linearParams);
		linearParams = (LinearLayout.LayoutParams) _optGenderFeMale.getLayoutParams();
		linearParams.width = (int) (100 * Utils._fRateCommon);
		linearParams.height = (int) (57 * Utils._fRateCommon);
		linearParams.gravity = Gravity.LEFT;
		_optGenderFeMale.setLayoutParams(linearParams);
		
		RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) _btnPassword.getLayoutParams();
		relativeParams.width = (int) (246 * Utils._fRateCommon);
		relativeParams.height = (int) (76 * Utils._fRateCommon);
		_btnPassword.setLayoutParams(relativeParams);
		relativeParams = (RelativeLayout.LayoutParams) _btnSave.getLayoutParams();
		relativeParams.width = (int) (246 * Utils._fRateCommon);
		relativeParams.height = (int) (76 * Utils._fRateCommon);
		_btnSave.setLayoutParams(relativeParams);
		
		linearParams = (LinearLayout.LayoutParams) _btnLogOut.getLayoutParams();
		linearParams.height = (int) (85 * Utils._fRateCommon);
		_btnLogOut.setLayoutParams(linearParams);
		
		_btnPassword.setTypeface(Utils._objFontVeraSeBd);
		_btnPassword.setTextSize(Utils._fFontSize);
		_btnSave.setTypeface(Utils._objFontVeraSeBd);
		_btnSave.setTextSize(Utils._fFontSize);
		_btnLogOut.setTypeface(Utils._objFontVeraSeBd);
		_btnLogOut.setTextSize(Utils._fFontSize);
		
		// 43 choices from 18 to 60. A dropdown pick copies arrAges[position] into _spinnerText,
		// which is the value that gets saved; position 0 gives "18".
		final String[] arrAges = {"18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", 
				"30", "31", "32", "33", "34", "35", "36", "37", "38", "39", "40", "41", "42", "43", 
				"44", "45", "46", "47", "48", "49", "50", "51", "52", "53", "54", "55", "56", "57", "58", "59", "60"};
		_spinnerAge.setItems(arrAges);
		_spinnerAge.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				_spinnerText.setText(arrAges[position]);
			}
		});
		
		// Logout is not handled here; the listener from newInstance receives ITEM_PROFILE_LOGOUT.
		_btnLogOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_objItemClickListener.onClick(ITEM_PROFILE_LOGOUT);
			}
		});
		
		_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Captures the form into fields so that UpdateUserAsync and onPostExecute read the
				// same values that were validated.
				strOccupation = _edtOccupation.getText().toString();
				strEducation = _edtEducation.getText().toString();
				strInterest = _edtInterest.getText().toString();
				// Gender is sent as "M" or "F", the same letters initUserInfo compares against.
				strGender = _bSelectedMale ? "M" : "F";
				strAge = _spinnerText.getText().toString();
				// Invalid input or no network connection stops the save here; neither case opens
				// the progress dialog.
				if (isValidData(strOccupation, strEducation, strInterest)) {
					InternetCheck netState = new InternetCheck(getActivity());
					if (netState.isConnecttoInternet())
						new UpdateUserAsync().execute(Utils._serverAddress + "updateUser.php");
				}
			}
		});
		
		// The password change is delegated to the listener. The new value is expected in
		// Utils._changedPassword, which the save form sends as "password".
		_btnPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_objItemClickListener.onClick(ITEM_PROFILE_PWD);
			}
		});
		
		// Touching either option toggles the selection and swaps both images. Returning false
		// leaves the event unconsumed.
		_optGenderMale.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				_bSelectedMale = true;
				_optGenderMale.setImageResource(R.drawable.edit_profile_option_male_sel);
				_optGenderFeMale.setImageResource(R.drawable.edit_profile_option_female);
				return false;
			}
		});
		
		_optGenderFeMale.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				_bSelectedMale = false;
				_optGenderMale.setImageResource(R.drawable.edit_profile_option_male);
				_optGenderFeMale.setImageResource(R.drawable.edit_profile_option_female_sel);
				return false;
			}
		});
		
		// Slot one can always be picked; its index is recorded before the dialog so the result
		// maps to the right slot.
		_btnCameraOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				_nAvatarIndex = 1;
				gettingImageDlg();
			}
		});
		
		_btnCameraTwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Slot two opens only once at least one avatar exists, and slot three only once
				// two exist, so slots fill in order. For example, with one avatar, slot two
				// responds and slot three ignores taps.
				if (_nImageCount > 0) {
					_nAvatarIndex = 2;
					gettingImageDlg();
				}
			}
		});
		
		_btnCameraThree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (_nImageCount > 1) {
					_nAvatarIndex = 3;
					gettingImageDlg();
				}
			}
		});
		
		// CENTER_CROP fills the square slot from both loaded URLs and set bitmaps.
		_btnCameraOne.setScaleType(ImageView.ScaleType.CENTER_CROP);
		_btnCameraTwo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		_btnCameraThree.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		// Fills the form only after every widget has been looked up and sized.
		initUserInfo();
	}

	/**
	 * Copies the person info into the form. For each avatar up to the stored count, it requests
	 * the server image and then sets the stored Base64 bitmap when that string decodes.
	 */
	private void initUserInfo() {
    	_edtOccupation.setText(Utils._objPersonInfo.getFriendOccupation());
    	_edtEducation.setText(Utils._objPersonInfo.getFriendEducation());
    	_edtInterest.setText(Utils._objPersonInfo.getFriendInterest());
    	_spinnerText.setText(Utils._objPersonInfo.getFriendAge());
    	_nImageCount = Utils._objPersonInfo.getAvatarCount();
    	// Any gender value other than "M" selects female.
    	if (Utils._objPersonInfo.getGender().equals("M")) {
    		_bSelectedMale = true;
    		_optGenderMale.setImageResource(R.drawable.edit_profile_option_male_sel);
    		_optGenderFeMale.setImageResource(R.drawable.edit_profile_option_female);
    	}
    	else {
    		_bSelectedMale = false;
    		_optGenderMale.setImageResource(R.drawable.edit_profile_option_male);
    		_optGenderFeMale.setImageResource(R.drawable.edit_profile_option_female_sel);
    	}
    	strFirstImage = Utils._objPersonInfo.getFirstAvatar();
    	strSecondImage = Utils._objPersonInfo.getSecondAvatar();
    	strThirdImage = Utils._objPersonInfo.getThirdAvatar();
    	
    	// Server URLs are the image base address, the login and a slot suffix. For example, with
    	// count 2 it loads "<base><login>_1.png" and "<base><login>_2.png"; a count of 0 or above
    	// 3 loads nothing.
    	if (Utils._objPersonInfo.getAvatarCount() == 1) {
    		String strFirst = String.format("%s%s_1.png", Utils._serverImgAddress, Utils._objPersonInfo.getFriendLogin()); 
        	mImageLoader.displayImage(strFirst, _btnCameraOne, mOptions, mAnimateFirstListener);
        	// A decodable Base64 string is set on the slot right away, in addition to the loader
        	// request for the server image.
        	Bitmap one = Utils.getBitmapFromBase64(strFirstImage);
        	if (one != null)
        		_btnCameraOne.setImageBitmap(one);
    	} else if (Utils._objPersonInfo.getAvatarCount() == 2) {
    		String strFirst = String.format("%s%s_1.png", Utils._serverImgAddress, Utils._objPersonInfo.getFriendLogin()); 
        	mImageLoader.displayImage(strFirst, _btnCameraOne, mOptions, mAnimateFirstListener);
        	
    		String strSecond = String.format("%s%s_2.png", Utils._serverImgAddress, Utils._objPersonInfo.getFriendLogin()); 
        	mImageLoader.displayImage(strSecond, _btnCameraTwo, mOptions, mAnimateFirstListener);
        	Bitmap one = Utils.getBitmapFromBase64(strFirstImage);
        	if (one != null)
        		_btnCameraOne.setImageBitmap(one);
        	Bitmap two = Utils.getBitmapFromBase64(strSecondImage);
        	if (two != null)
        		_btnCameraTwo.setImageBitmap(two);
    	} else if (Utils._objPersonInfo.getAvatarCount() == 3) {
    		String strFirst = String.format("%s%s_1.png", Utils._serverImgAddress, Utils._objPersonInfo.getFriendLogin()); 
        	mImageLoader.displayImage(strFirst, _btnCameraOne, mOptions, mAnimateFirstListener);
        	
    		String strSecond = String.format("%s%s_2.png", Utils._serverImgAddress, Utils._objPersonInfo.getFriendLogin()); 
        	mImageLoader.displayImage(strSecond, _btnCameraTwo, mOptions, mAnimateFirstListener);
        	
    		String strThird = String.format("%s%s_3.png", Utils._serverImgAddress, Utils._objPersonInfo.getFriendLogin()); 
        	mImageLoader.displayImage(strThird, _btnCameraThree, mOptions, mAnimateFirstListener);
        	Bitmap one = Utils.getBitmapFromBase64(strFirstImage);
        	if (one != null)
        		_btnCameraOne.setImageBitmap(one);
        	Bitmap two = Utils.getBitmapFromBase64(strSecondImage);
        	if (two != null)
        		_btnCameraTwo.setImageBitmap(two);
        	Bitmap third = Utils.getBitmapFromBase64(strThirdImage);
        	if (third != null)
        		_btnCameraThree.setImageBitmap(third);
    	}
    	
    	// The temp file goes to external storage when it is mounted, otherwise to the app's files
    	// directory. The camera handler makes the same test to choose its output URI.
    	String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
        	mFileTemp = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
        else
        	mFileTemp = new File(getActivity().getFilesDir(), "temp_photo.jpg");
	}

	/**
	 * Builds and shows a non-cancelable dialog with camera, gallery and cancel buttons. The camera
	 * and gallery buttons start an activity whose result returns to onActivityResult.
	 */
	private void gettingImageDlg() {
    	View deleteDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.camera_select, null);
    	ImageView imgBackground;
		Button btnCamera, btnGallery, btnCancel;
		FrameLayout.LayoutParams params;
		
		imgBackground = (ImageView) deleteDialogView.findViewById(R.id.id_camera_select_dialog_bg);
		btnCamera = (Button) deleteDialogView.findViewById(R.id.id_camera_select_dialog_btn_camera);
		btnGallery = (Button) deleteDialogView.findViewById(R.id.id_camera_select_dialog_btn_gallery);
		btnCancel = (Button) deleteDialogView.findViewById(R.id.id_camera_select_dialog_btn_cancel);
		
		// Background and buttons use the same scale factor, so the layout keeps its proportions:
		// buttons 438 by 70 at left 97, with tops at 80 (camera), 180 (gallery) and 280 (cancel).
		params = (FrameLayout.LayoutParams) imgBackground.getLayoutParams();
		params.width = (int) (632 * Utils._fRateCommon);
		params.height = (int) (426 * Utils._fRateCommon);
		imgBackground.setLayoutParams(params);
		imgBackground.setImageResource(R.drawable.background_buttons);
		
		params = (FrameLayout.LayoutParams) btnCamera.getLayoutParams();
		params.width = (int) (438 * Utils._fRateCommon);
		params.height = (int) (70 * Utils._fRateCommon);
		params.leftMargin = (int) (97 * Utils._fRateCommon);
		params.topMargin = (int) (80 * Utils._fRateCommon);		
		btnCamera.setLayoutParams(params);
		btnCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Utils.appendLog("Camera Click: Success");
				Intent intentPicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				try {
					Utils.appendLog("Camera Click: Step1");
					// With external storage mounted, the camera writes straight into mFileTemp.
					// Otherwise it goes through the internal content provider URI.
					String state = Environment.getExternalStorageState();
					if (Environment.MEDIA_MOUNTED.equals(state))
						mImageCaptureUri = Uri.fromFile(mFileTemp);
					else
						mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
					Utils.appendLog(String.format("Camera Click: Step2 , %s", mImageCaptureUri));
					// EXTRA_OUTPUT makes the camera save to the given URI, so the picture result
					// is read from mFileTemp rather than from the returned intent.
					intentPicture.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
					startActivityForResult(intentPicture, REQUEST_CODE_TAKE_PICTURE);
					// Dismissed only after the launch succeeds. If starting the camera throws, the
					// dialog stays open for the gallery or cancel, and the user is told.
					_dialogDelete.dismiss();
				} catch (Exception e) {
					Toaster.longToast("Can't open the camera.");
				}
			}
		});
		
		params = (FrameLayout.LayoutParams) btnCancel.getLayoutParams();
		params.width = (int) (438 * Utils._fRateCommon);
		params.height = (int) (70 * Utils._fRateCommon);
		params.leftMargin = (int) (97 * Utils._fRateCommon);
		params.topMargin = (int) (280 * Utils._fRateCommon);
		btnCancel.setLayoutParams(params);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				_dialogDelete.dismiss();
			}
		});
		
		params = (FrameLayout.LayoutParams) btnGallery.getLayoutParams();
		params.width = (int) (438 * Utils._fRateCommon);
		params.height = (int) (70 * Utils._fRateCommon);
		params.leftMargin = (int) (97 * Utils._fRateCommon);
		params.topMargin = (int) (180 * Utils._fRateCommon);		
		btnGallery.setLayoutParams(params);
		btnGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Picks any image from shared media. The chosen URI comes back in the result's
				// data.
				Intent intentGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intentGallery.setType("image/*");
				startActivityForResult(intentGallery, REQUEST_CODE_GALLERY);
				_dialogDelete.dismiss();
			}
		});
		
		_dialogDelete = new Dialog(getActivity());
		_dialogDelete.requestWindowFeature(Window.FEATURE_NO_TITLE);
		_dialogDelete.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		_dialogDelete.setContentView(deleteDialogView);
		// Not cancelable, so the dialog closes only through its three buttons.
		_dialogDelete.setCancelable(false);
		_dialogDelete.show();
    }
	
	/**
	 * Handles three results in sequence: a picked or captured image goes to the crop screen, and
	 * the crop result updates one avatar slot.
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled or failed results are dropped before the switch, so super.onActivityResult is
        // not called for them.
        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {
            case REQUEST_CODE_GALLERY: {
                // Copies the picked content into mFileTemp so that the crop screen always gets a
                // file path, whatever the source URI.
                try (InputStream inputStream = getActivity().getContentResolver().openInputStream(data.getData());
                     FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp)) {
                    Utils.copyStream(inputStream, fileOutputStream);
                } catch (Exception e) {
                    // Leaves no earlier pick in the temp file to be cropped instead of this one.
                    mFileTemp.delete();
                }
                
                // A missing or zero-length temp file means the copy failed or the source was
                // empty, so no crop is started.
            	if (mFileTemp.length() == 0) {
            		Toaster.longToast("Can't read this file. Select other image.");
            		break;
            	}
                // The crop screen gets the slot index, the temp file path and CAMERA=false. It is
                // expected to return AVATAR_INDEX in its result.
                Intent intent = new Intent(getActivity(), ImageCropActivity.class);
            	intent.putExtra("AVATAR_INDEX", _nAvatarIndex);
            	intent.putExtra("IMAGE_PATH", mFileTemp.getPath());
            	intent.putExtra("CAMERA", false);
            	startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
                getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
            	break;
            }
            case REQUEST_CODE_TAKE_PICTURE: {
                // The captured image is already in the temp file, so no copy is needed before
                // cropping.
                Utils.appendLog(String.format("Camera Click-> REQUEST_CODE_TAKE_PICTURE path:%s", mImageCaptureUri.getPath()));
                Intent intent = new Intent(getActivity(), ImageCropActivity.class);
            	intent.putExtra("AVATAR_INDEX", _nAvatarIndex);
            	// For the camera, the crop screen gets the temp file's path, which the camera wrote
            	// directly or through the internal content provider.
            	intent.putExtra("IMAGE_PATH", mFileTemp.getPath());
            	intent.putExtra("CAMERA", true);
            	startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
                getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
            	break;
            }
            case REQUEST_CODE_CROP_IMAGE: {
            	// The slot comes from the crop result rather than _nAvatarIndex, so the image
            	// lands where the crop screen says it belongs.
            	int nAvatarIndex = data.getExtras().getInt("AVATAR_INDEX");
            	// An index of 0 or less, including a missing extra, changes nothing.
            	if (nAvatarIndex > 0) {
            		// Reads the cropped image from avatar_<index>.jpg in the cache directory, for
            		// example avatar_2.jpg for slot two.
            		File path = new File(getActivity().getCacheDir(), String.format("avatar_%d.jpg", nAvatarIndex));
            		// Raises the count only when a new slot is filled. For example, with count 1,
            		// cropping slot 2 makes it 2, while re-cropping slot 1 leaves it at 1.
            		if (nAvatarIndex > _nImageCount)
                		_nImageCount = nAvatarIndex;
            		try {
                		// Any exception while decoding or encoding is swallowed, leaving the slot
                		// as it was.
                		BitmapFactory.Options options = new BitmapFactory.Options();
                		Bitmap avatar = BitmapFactory.decodeFile(path.toString( ), options);
                		switch (nAvatarIndex) {
                		case 1:
                			_btnCameraOne.setImageBitmap(avatar);
                			strFirstImage = Utils.getBase64FromBitmap(avatar);
                			break;
                		case 2:
                			_btnCameraTwo.setImageBitmap(avatar);
                			strSecondImage = Utils.getBase64FromBitmap(avatar);
                			break;
                		case 3:
                			_btnCameraThree.setImageBitmap(avatar);
                			strThirdImage = Utils.getBase64FromBitmap(avatar);
                			break;
                		}
                	}
                	catch (Exception e){
                	}
            	}
            	break;
            }

            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
	
	/**
	 * Returns false if any text field is empty or no avatar exists. Only empty fields get an error
	 * shown, so a missing avatar fails validation with no message.
	 */
	private boolean isValidData(String strOccupation, String strEducation, String strInterest) {
		boolean bValidState = true;
		if (TextUtils.isEmpty(strOccupation) || TextUtils.isEmpty(strEducation) || TextUtils.isEmpty(strInterest) || _nImageCount == 0) {
			bValidState = false;
			if (TextUtils.isEmpty(strOccupation))
				_edtOccupation.setError(getResources().getString(R.string.error_field_is_empty));
			if (TextUtils.isEmpty(strEducation))
				_edtEducation.setError(getResources().getString(R.string.error_field_is_empty));
			if (TextUtils.isEmpty(strInterest))
				_edtInterest.setError(getResources().getString(R.string.error_field_is_empty));
		}
		return bValidState;
	}
	
	/**
	 * Posts the profile as multipart form data to the URL in params[0]. Its result string is
	 * parsed on the UI thread.
	 */
	private class UpdateUserAsync extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// The dialog stays up through the post and the QuickBlox update, and is closed by
			// whichever step ends the save.
			_objProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays null if the request or response read fails; onPostExecute treats null as a
			// server problem.
			String responsee = null;
			HttpClientWritten client = new HttpClientWritten(params[0], getActivity());
			
			try {
				
				client.connectForMultipart();
				client.addFormPart("username", Utils._objPersonInfo.getFriendName());
				// All whitespace is stripped from the e-mail before sending.
				client.addFormPart("email", Utils._objPersonInfo.getFriendEmail().replaceAll("\\s+",""));
				// "password" carries the pending new password and "oldPassword" the current one
				// from the person info.
				client.addFormPart("password", Utils._changedPassword);
				client.addFormPart("oldPassword", Utils._objPersonInfo.getPassword());
				client.addFormPart("occupation", strOccupation);
				client.addFormPart("education", strEducation);
				client.addFormPart("interest", strInterest);
				client.addFormPart("gender", strGender);
				client.addFormPart("age", strAge);
				// Sends the token stored in shared preferences with the profile.
				String token = SharedPreferencesUtil.getToken();
				client.addFormPart("token", token);
				
				// The "images" count and one image part per slot follow _nImageCount. These
				// strings are written into the person info before any response arrives; with a
				// count outside 1 to 3, no image parts are sent.
				if(_nImageCount == 1){
					client.addFormPart("images", String.valueOf(_nImageCount));
					client.addFormPart("image1", strFirstImage);
					Utils._objPersonInfo.setFirstAvatarImg(strFirstImage);
				} else if (_nImageCount == 2) {
					client.addFormPart("images", String.valueOf(_nImageCount));
					client.addFormPart("image1", strFirstImage);
					client.addFormPart("image2", strSecondImage);
					Utils._objPersonInfo.setFirstAvatarImg(strFirstImage);
					Utils._objPersonInfo.setSecondAvatarImg(strSecondImage);
				} else if (_nImageCount == 3) {
					client.addFormPart("images", String.valueOf(_nImageCount));
					client.addFormPart("image1", strFirstImage);
					client.addFormPart("image2", strSecondImage);
					client.addFormPart("image3", strThirdImage);
					Utils._objPersonInfo.setFirstAvatarImg(strFirstImage);
					Utils._objPersonInfo.setSecondAvatarImg(strSecondImage);
					Utils._objPersonInfo.setThirdAvatarImg(strThirdImage);
				}
			} catch (Exception e) {
				// If building the form fails, the dialog is dismissed and the code still tries to
				// finish and read the response.
				_objProgressDialog.dismiss();
				e.printStackTrace();
			}
			
			// Finishing the multipart body and reading the response are kept separate from
			// building the form. A failure here returns null.
			try {
				client.finishMultipart();
				responsee = client.getResponse();
			} catch (Exception e) {
				_objProgressDialog.dismiss();
				e.printStackTrace();
			}
			return responsee;
		}
		
		/**
		 * Parses the JSON reply. On "success" it stores the server's password and the form values,
		 * refreshes image caches and hands off to updateQBUser; every other outcome dismisses the
		 * dialog and shows a message.
		 */
		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.getString("code");
					if (code != null && code.equals("success")) {
						// The server's "password" value becomes the pending password that
						// updateQBUser applies.
						Utils._changedPassword = jsonObject.getString("password");
						Utils._objPersonInfo.setFriendOccupation(strOccupation);
						Utils._objPersonInfo.setFriendEducation(strEducation);
						Utils._objPersonInfo.setFriendInterest(strInterest);
						Utils._objPersonInfo.setGender(strGender);
						Utils._objPersonInfo.setFriendAge(strAge);
						// The form values reach the person info only after the server accepts
						// them.
						Utils._objPersonInfo.setAvatarCount(_nImageCount);
						
						// Builds the URL of slot one for the signed-in login, for example
						// "<base><login>_1.png", and removes it from the memory cache so the new
						// avatar is fetched.
						final String strPath = String.format("%s%s_%d.png", Utils._serverImgAddress, UserHolder.getInstance().getSignInQbUser().getLogin(), 1); 
						MemoryCacheUtils.removeFromCache(strPath, mImageLoader.getMemoryCache());
						// The whole disk cache is cleared, which also drops cached slots two and
						// three.
						mImageLoader.clearDiskCache();
						// The progress dialog is left open here; updateQBUser's callbacks dismiss
						// it.
						updateQBUser();
					} else if (code.equals("fail")) {
						_objProgressDialog.dismiss();
						Toaster.longToast(jsonObject.getString("error"));
					} else {
						_objProgressDialog.dismiss();
						Toast.makeText(getActivity(), "Server problem try again", Toast.LENGTH_SHORT).show();;
					}
				} catch (JSONException e) {
					_objProgressDialog.dismiss();
					e.printStackTrace();
				}

			} else {
				// A null response (request or read failure) ends with a short toast.
				_objProgressDialog.dismiss();
				Toast.makeText(getActivity(), "Server problem try again", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Pushes the saved profile to the QuickBlox user. On success it adopts the pending password
	 * and saves both users to preferences; either outcome clears the pending password and closes
	 * the dialog.
	 */
	private void updateQBUser() {
		QBUser qbUser = UserHolder.getInstance().getSignInQbUser();
		// Custom data is rebuilt by UserHolder from its own state, using the arguments null and 3.
		String customData = UserHolder.getInstance().changedCustomData(null, 3);
		qbUser.setCustomData(customData);
		// The current password is always sent as the old password. A new password is set only when
		// the pending one differs from it.
		qbUser.setOldPassword(Utils._objPersonInfo.getPassword());
		if (!Utils._objPersonInfo.getPassword().equals(Utils._changedPassword))
			qbUser.setPassword(Utils._changedPassword);
		
		QBUsers.updateUser(qbUser, new QBEntityCallback<QBUser>() {
            // Runs when QuickBlox accepts the update.
            @Override
            public void onSuccess(QBUser user, Bundle args) {
            	_objProgressDialog.dismiss();
            	
            	// The pending password becomes the stored one and is then cleared, so a later save
            	// sends an empty "password" unless a new change is made.
            	Utils._objPersonInfo.setPassword(Utils._changedPassword);
            	Utils._changedPassword = "";
            	 
            	// The returned user gets the current password before being saved, so the stored
            	// QuickBlox user holds the same password as the person info.
            	user.setPassword(Utils._objPersonInfo.getPassword());
            	SharedPreferencesUtil.saveQbUser(user);
				SharedPreferencesUtil.saveServerUser(Utils._objPersonInfo);
				
            	Toaster.longToast("Saved Successfully.");
            }

            @Override
            public void onError(QBResponseException errors) {
            	// On failure the pending password is dropped, while the server-side profile saved
            	// earlier stays as it is.
            	_objProgressDialog.dismiss();
            	Utils._changedPassword = "";
            	Toaster.longToast("Failed.");
            }
        });
	}
	
	/**
	 * Starts a Flurry analytics session for this screen using the key from resources; onStop ends
	 * it.
	 */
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
	 * Receives the ITEM_PROFILE_* codes for actions this fragment leaves to its host, such as
	 * logout and password change.
	 */
	public interface OnItemClickListener {
        void onClick(int id);
    }
}
