/*
 * Collects a new member's profile (occupation, education, interest, gender, age and up to three
 * avatar photos), then registers the member with the app server and with QuickBlox before moving
 * on to inviting friends. Each photo goes through one shared temp file: a camera capture or a
 * gallery copy lands in mFileTemp, ImageCropActivity crops it, and the crop result is read back
 * from the cache directory, shown on its slot and stored as Base64 in Utils._objPersonInfo. The
 * Done button copies the fields into that same shared object, then runs a chain of asynchronous
 * steps, each started from the previous one's success callback: an optional QuickBlox session, a
 * multipart POST to register.php, the QuickBlox sign-up, creation of a "Member" custom object, a
 * user update carrying that object's id, and the chat login. _nImageCount and _nAvatarIndex link
 * the photo flow to the slot buttons and to the upload, and one progress dialog spans the whole
 * registration chain.
 */
package com.it.lupup.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.it.lupup.CustomWidget.DropdownSpinner;
import com.it.lupup.CustomWidget.InternalStorageContentProvider;
import com.it.lupup.Helper.UserHolder;
import com.it.lupup.R;
import com.it.lupup.Utils.HttpClientWritten;
import com.it.lupup.Utils.Utils;
import com.it.lupup.chat.utils.SharedPreferencesUtil;
import com.it.lupup.chat.utils.chat.ChatHelper;
import com.it.lupup.core.utils.Toaster;
import com.quickblox.auth.QBAuth;
import com.quickblox.auth.model.QBSession;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.customobjects.QBCustomObjects;
import com.quickblox.customobjects.model.QBCustomObject;
import com.quickblox.customobjects.model.QBPermissions;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for the second registration step, reached with Utils._objPersonInfo already holding the
 * name, email and password that the later upload and sign-up read back.
 */
public class ProfileInputActivity extends Activity {
    /**
     * Single temp file reused for every photo, whether from camera or gallery, so each new pick
     * overwrites the last; its location is chosen once in onCreate.
     */
    private File mFileTemp;
    /**
     * Output URI handed to the camera app; it points at mFileTemp when external storage is
     * mounted, otherwise at the internal content provider.
     */
    private Uri mImageCaptureUri;
    /**
     * Request codes that onActivityResult switches on to tell a gallery pick, a camera shot and a
     * finished crop apart.
     */
    public static final int REQUEST_CODE_GALLERY      = 0x1;
    public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
    public static final int REQUEST_CODE_CROP_IMAGE   = 0x3;

    /**
     * _nAvatarIndex is the slot (1 to 3) the current pick is for; _nImageCount is the highest slot
     * cropped so far and decides which slots are unlocked and how many images are uploaded.
     */
    private int _nAvatarIndex, _nImageCount;
    private ImageView _btnCameraOne, _btnCameraTwo, _btnCameraThree;
    private TextView _txtOccupation, _txtEducation, _txtInterest, _txtGender, _txtAge, _spinnerText;
    private Button    _btnDone;
    private EditText _edtOccupation, _edtEducation, _edtInterest;
    private DropdownSpinner _spinnerAge;
    private ImageView _optGenderMale, _optGenderFeMale;
    /**
     * Gender choice, true for male; Done turns it into "M" or "F".
     */
    private boolean _bSelectedMale;
    /**
     * Holds the most recently built source-picker dialog, so the button listeners inside it can
     * dismiss it.
     */
    private Dialog _dialogGetImage;

    /**
     * One progress dialog shared by the register task and every QuickBlox callback that follows
     * it; each error path dismisses it.
     */
    private ProgressDialog _objProgressDialog;

    // Multi Permission
    public final static int REQ_CODE_PERMISSION_REQUEST = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Defaults before the views are wired: male selected, no photos yet, no slot chosen.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_input);
        _bSelectedMale = true;
        _nImageCount = 0;
        _nAvatarIndex = 0;
        initScreen();

        // The progress dialog is created after initScreen, but it is only shown once Done is
        // pressed, so listeners set up earlier can use it.
        _objProgressDialog = Utils.getProgressDialog(this);
        _objProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // Temp photo location: the external storage root when mounted, otherwise the app's private
        // files directory; the camera button checks the same state to pick a matching output URI.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
        } else {
            mFileTemp = new File(getFilesDir(), "temp_photo.jpg");
        }

        // Asks at start for every listed permission not yet granted, so the camera and gallery
        // buttons can run later without prompting.
        checkPermission();

        // Broadcasts a media rescan so pictures saved elsewhere can show up in the gallery picker.
        refreshGallery();
    }

    /**
     * Binds the views, applies the shared font, scales every size from design units, fills the age
     * list and installs all listeners.
     */
    private void initScreen() {
        _btnCameraOne = (ImageView)findViewById(R.id.id_input_profile_camera_one);
        _btnCameraTwo = (ImageView)findViewById(R.id.id_input_profile_camera_two);
        _btnCameraThree = (ImageView)findViewById(R.id.id_input_profile_camera_three);

        _txtOccupation = (TextView)findViewById(R.id.id_input_profile_occupation);
        _txtEducation = (TextView)findViewById(R.id.id_input_profile_education);
        _txtInterest = (TextView)findViewById(R.id.id_input_profile_interest);
        _txtGender = (TextView)findViewById(R.id.id_input_profile_gender);
        _txtAge = (TextView)findViewById(R.id.id_input_profile_age);

        _btnDone = (Button)findViewById(R.id.id_input_profile_btn_done);

        _edtOccupation = (EditText)findViewById(R.id.id_input_profile_edit_occupation);
        _edtEducation = (EditText)findViewById(R.id.id_input_profile_edit_education);
        _edtInterest = (EditText)findViewById(R.id.id_input_profile_edit_interest);

        _spinnerAge = (DropdownSpinner) findViewById(R.id.id_input_profile_age_spinner);
        _spinnerText = (TextView)findViewById(R.id.id_input_profile_spinner_text);

        _optGenderMale = (ImageView)findViewById(R.id.id_input_profile_option_male);
        _optGenderFeMale = (ImageView)findViewById(R.id.id_input_profile_option_female);

        // Each label and edit field gets the same typeface and text size from Utils, so they all
        // match across the app's screens.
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

        // Sizes and margins are design units multiplied by a scale rate and truncated by the int
        // cast; with a rate of 1.44, for example, the 198-unit photo slot becomes 198 * 1.44 =
        // 285.12, so 285 pixels.
        FrameLayout.LayoutParams param1;
        param1 = (FrameLayout.LayoutParams)_btnCameraOne.getLayoutParams();
        // Width and height both use _fRateWidth, which keeps each photo slot square; only the top
        // margin uses _fRateCommon.
        param1.width = (int) (198 * Utils._fRateWidth);
        param1.height = (int) (198 * Utils._fRateWidth);
        param1.leftMargin = (int) (68 * Utils._fRateWidth);
        param1.topMargin = (int) (100 * Utils._fRateCommon);
        _btnCameraOne.setLayoutParams(param1);

        param1 = (FrameLayout.LayoutParams)_btnCameraTwo.getLayoutParams();
        param1.width = (int) (198 * Utils._fRateWidth);
        param1.height = (int) (198 * Utils._fRateWidth);
        // Slot left margins step by 208 units (68, 276, 484): each slot is 198 units wide with a
        // 10-unit gap.
        param1.leftMargin = (int) (276 * Utils._fRateWidth);
        param1.topMargin = (int) (100 * Utils._fRateCommon);
        _btnCameraTwo.setLayoutParams(param1);

        param1 = (FrameLayout.LayoutParams)_btnCameraThree.getLayoutParams();
        param1.width = (int) (198 * Utils._fRateWidth);
        param1.height = (int) (198 * Utils._fRateWidth);
        param1.leftMargin = (int) (484 * Utils._fRateWidth);
        param1.topMargin = (int) (100 * Utils._fRateCommon);
        _btnCameraThree.setLayoutParams(param1);

        /// edit container
        LinearLayout linEditContainer = (LinearLayout)findViewById(R.id.id_input_profile_edit_container);
        // The container's params are cast to FrameLayout.LayoutParams, so its parent in the layout
        // has to be a FrameLayout or this cast throws.
        param1 = (FrameLayout.LayoutParams)linEditContainer.getLayoutParams();
        param1.width = (int) (532 * Utils._fRateWidth);
        param1.leftMargin = (int) (109 * Utils._fRateWidth);
        param1.topMargin = (int) (320 * Utils._fRateCommon);
        linEditContainer.setLayoutParams(param1);

        param1 = (FrameLayout.LayoutParams)_spinnerAge.getLayoutParams();
        param1.width = (int) (246 * Utils._fRateCommon);
        param1.height = (int) (76 * Utils._fRateCommon);
        _spinnerAge.setLayoutParams(param1);

        param1 = (FrameLayout.LayoutParams)_spinnerText.getLayoutParams();
        param1.width = (int) (246 * Utils._fRateCommon);
        param1.height = (int) (76 * Utils._fRateCommon);
        _spinnerText.setLayoutParams(param1);

        LinearLayout.LayoutParams param2;

        // The gender options sit inside a LinearLayout, so their params are
        // LinearLayout.LayoutParams, unlike the FrameLayout params above.
        param2 = (LinearLayout.LayoutParams)_optGenderMale.getLayoutParams();
        param2.width = (int) (109 * Utils._fRateCommon);
        param2.height = (int) (57 * Utils._fRateCommon);
        param2.gravity = Gravity.LEFT;
        _optGenderMale.setLayoutParams(param2);

        param2 = (LinearLayout.LayoutParams)_optGenderFeMale.getLayoutParams();
        param2.width = (int) (100 * Utils._fRateCommon);
        param2.height = (int) (57 * Utils._fRateCommon);
        param2.gravity = Gravity.LEFT;
        _optGenderFeMale.setLayoutParams(param2);

        LinearLayout.LayoutParams param;
        param = (LinearLayout.LayoutParams)_btnDone.getLayoutParams();
        param.width = (int) (250 * Utils._fRateWidth);
        param.height = (int) (85 * Utils._fRateWidth);
        param.leftMargin = (int) (140 * Utils._fRateWidth);
        _btnDone.setLayoutParams(param);

        _btnDone.setTypeface(Utils._objFontVeraSeBd);
        _btnDone.setTextSize(Utils._fFontSize);

        /// spinner
        final String[] arrAges = new String [] {
                "18", "19", "20", "21", "22", "23", "24", "25", "26", "27",
                "28", "29", "30", "31", "32", "33", "34", "35", "36", "37", "38", "39",
                "40", "41", "42", "43", "44", "45", "46", "47", "48", "49",
                "50", "51", "52", "53", "54", "55", "56", "57", "58", "59", "60",};
        _spinnerAge.setItems(arrAges);
        _spinnerAge.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The chosen age is copied into _spinnerText, and Done reads the age from there;
                // if no age is picked, Done sends whatever text that view already holds.
                _spinnerText.setText(arrAges[i]);
            }
        });

        // Fires on every touch event (down, move, up), each setting the same state; returning
        // false lets the touch go on to the view's normal handling.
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

        // Slot 1 is always open; the other two slots open in order.
        _btnCameraOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _nAvatarIndex = 1;
                gettingImageDlg();
            }
        });

        _btnCameraTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slot 2 opens only after at least one photo is cropped, and slot 3 only after
                // two, so photos fill the slots from the left with no gaps.
                if(_nImageCount > 0)
                {
                    _nAvatarIndex = 2;
                    gettingImageDlg();
                }
            }
        });

        _btnCameraThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(_nImageCount > 1)
                {
                    _nAvatarIndex = 3;
                    gettingImageDlg();
                }
            }
        });

        // Gathers the form, validates it, copies it into the shared person object, then starts
        // registration, opening a QuickBlox session first when Utils._bSession is false.
        _btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strOccupation = _edtOccupation.getText().toString();
                String strEducation = _edtEducation.getText().toString();
                String strInterest = _edtInterest.getText().toString();
                // Gender is sent as a single letter, "M" or "F".
                String strGender = _bSelectedMale ? "M" : "F";
                String strAge = _spinnerText.getText().toString();

                // Only occupation, education, interest and the photo count are checked; the age is
                // not validated here.
                if (isValidData(strOccupation, strEducation, strInterest)) {
                    Utils._objPersonInfo.setFriendOccupation(strOccupation);
                    Utils._objPersonInfo.setFriendAge(strAge);
                    Utils._objPersonInfo.setFriendInterest(strInterest);
                    Utils._objPersonInfo.setFriendEducation(strEducation);
                    Utils._objPersonInfo.setGender(strGender);
                    // With a session already open the upload starts at once; otherwise
                    // createSession starts it from its success callback.
                    if(Utils._bSession){
                        new RegisterAsync().execute(Utils._serverAddress + "register.php");
                    } else {
                        createSession();
                    }
                }
            }
        });

        // FIT_XY stretches each bitmap to fill its square slot without keeping its aspect ratio.
        _btnCameraOne.setScaleType(ImageView.ScaleType.FIT_XY);
        _btnCameraTwo.setScaleType(ImageView.ScaleType.FIT_XY);
        _btnCameraThree.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * Opens a QuickBlox session and only on success goes on to the server registration, so the
     * later QuickBlox calls have a session to run in.
     */
    private void createSession(){
        QBAuth.createSession(new QBEntityCallback<QBSession>() {
            @Override
            public void onSuccess(QBSession qbSession, Bundle bundle) {
                new RegisterAsync().execute(Utils._serverAddress + "register.php");
            }

            @Override
            public void onError(QBResponseException e) {
                // On failure nothing is registered and the form stays as filled in, so Done can be
                // pressed again.
                Toaster.longToast("Can not connect to Server. Try again");
            }
        });
    }

    /**
     * Returns true only when the three text fields are non-empty and at least one photo has been
     * cropped; otherwise it reports every problem at once rather than stopping at the first.
     */
    private boolean isValidData(String strOccupation, String strEducation, String strInterest) {
        if (!TextUtils.isEmpty(strOccupation) && !TextUtils.isEmpty(strEducation)  && !TextUtils.isEmpty(strInterest) && _nImageCount != 0) {
            return true;
        } else {
            // Each empty field gets its own inline error, so with occupation and interest both
            // empty, two fields are marked in one press.
            if (TextUtils.isEmpty(strOccupation)) {
                _edtOccupation.setError(getResources().getString(R.string.error_field_is_empty));
            }
            if (TextUtils.isEmpty(strEducation)) {
                _edtEducation.setError(getResources().getString(R.string.error_field_is_empty));
            }
            if (TextUtils.isEmpty(strInterest)) {
                _edtInterest.setError(getResources().getString(R.string.error_field_is_empty));
            }
            // A missing photo has no field to mark, so it is reported with a toast.
            if(_nImageCount == 0)
            {
                Toaster.longToast("You should select your avatar image.");
            }
            return false;
        }
    }

    /**
     * Routes the three request codes: a gallery pick or camera shot is sent to ImageCropActivity,
     * and a finished crop is loaded into its slot.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        File avatarPath;
        Utils.appendLog(String.format("ProfileInputActivity : onActivityResult , Code:%d", requestCode));
        // Any cancelled or failed result returns here without touching state, so the slot keeps
        // its previous image and count.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // The picked content URI is copied into mFileTemp, because the crop screen is given a
            // file path rather than a URI.
            case REQUEST_CODE_GALLERY:
                Utils.appendLog(String.format("Event : Gallery Result, Selected Image : %s", data.getData().toString()));
                try (InputStream inputStream = getContentResolver().openInputStream(data.getData());
                     FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp)) {
                    Utils.copyStream(inputStream, fileOutputStream);
                }
                catch (Exception e) {
                    Utils.appendLog(String.format("Event : Gallery Result, Error : %s", e.toString()));
                    // An earlier pick's picture must not stand in for this one.
                    mFileTemp.delete();
                }

                // A zero-length (or missing) file means the copy failed, since its exceptions
                // delete the file, or the source was empty.
                if(mFileTemp.length() == 0)
                {
                    Toaster.longToast("Can't read this file. Select other image.");
                    break;
                }
                // The crop screen gets the target slot, the file path and CAMERA=false, and hands
                // the slot index back when it finishes.
                Intent intent1 = new Intent(ProfileInputActivity.this, ImageCropActivity.class);
                intent1.putExtra("AVATAR_INDEX", _nAvatarIndex);
                intent1.putExtra("IMAGE_PATH", mFileTemp.getPath());
                intent1.putExtra("CAMERA", false);
                startActivityForResult(intent1, REQUEST_CODE_CROP_IMAGE);
                overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
                break;

            // The camera app has already written to mImageCaptureUri, so the crop screen is just
            // pointed at mFileTemp with CAMERA=true; both places were chosen from the same
            // external-storage check.
            case REQUEST_CODE_TAKE_PICTURE:
                Utils.appendLog(String.format("ProfileInputActivity : REQUEST_CODE_TAKE_PICTURE , path:%s", mImageCaptureUri.getPath()));
                Intent intent2 = new Intent(this, ImageCropActivity.class);
                intent2.putExtra("AVATAR_INDEX", _nAvatarIndex);
                intent2.putExtra("IMAGE_PATH", mFileTemp.getPath());
                intent2.putExtra("CAMERA", true);
                startActivityForResult(intent2, REQUEST_CODE_CROP_IMAGE);
                overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
                break;

            case REQUEST_CODE_CROP_IMAGE:
                // The slot comes from the crop result rather than _nAvatarIndex, and a value of 0
                // or less means no image to load.
                int nAvatarIndex = data.getExtras().getInt("AVATAR_INDEX");
                if (nAvatarIndex > 0) {
                    // The cropped image is read from avatar_N.jpg in the cache directory; for slot
                    // 2 that is avatar_2.jpg.
                    avatarPath = new File(this.getCacheDir(), String.format("avatar_%d.jpg", nAvatarIndex));
                    // The count only rises: cropping slot 2 with a count of 1 makes it 2, while
                    // re-cropping slot 1 with a count of 2 leaves it at 2.
                    if(nAvatarIndex > _nImageCount)
                        _nImageCount = nAvatarIndex;
                    try {
                        Bitmap bitmapAvatar = null;
                        BitmapFactory.Options bfOptions=new BitmapFactory.Options();
                        bitmapAvatar = BitmapFactory.decodeFile(avatarPath.toString(), bfOptions);
                        // Each slot both shows the bitmap and stores its Base64 form in the
                        // matching avatar field, and the upload and the first "avatar" part read
                        // those fields.
                        switch (nAvatarIndex) {
                            case 1:
                                _btnCameraOne.setImageBitmap(bitmapAvatar);
                                Utils._objPersonInfo.setFirstAvatarImg(Utils.getBase64FromBitmap(bitmapAvatar));
                                break;
                            case 2:
                                _btnCameraTwo.setImageBitmap(bitmapAvatar);
                                Utils._objPersonInfo.setSecondAvatarImg(Utils.getBase64FromBitmap(bitmapAvatar));
                                break;
                            case 3:
                                _btnCameraThree.setImageBitmap(bitmapAvatar);
                                Utils._objPersonInfo.setThirdAvatarImg(Utils.getBase64FromBitmap(bitmapAvatar));
                                break;
                        }
                    } catch (Exception e) {
                    }
                }

                break;
        }
        // Reached only for RESULT_OK, since the early return above skips it for other results.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the profile to the server's register.php as a multipart form in the background and, on
     * a success reply, saves the returned credentials and starts the QuickBlox sign-up.
     */
    private class RegisterAsync extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the upload starts, so the spinner covers the whole
            // request.
            _objProgressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String response = null;

            _objProgressDialog.show();

            // The URL is the one argument passed to execute, here the server address plus
            // register.php.
            HttpClientWritten client = new HttpClientWritten(params[0], ProfileInputActivity.this);

            try {
                client.connectForMultipart();
                client.addFormPart("username", Utils._objPersonInfo.getFriendName());
                // Whitespace runs are stripped from email, occupation, education and interest
                // before sending, so "Software Engineer" goes up as "SoftwareEngineer"; the local
                // copies keep their spaces, and QBSignUp later sends those unstripped.
                client.addFormPart("email", Utils._objPersonInfo.getFriendEmail().replaceAll("\\s+",""));
                client.addFormPart("password", Utils._objPersonInfo.getPassword());
                client.addFormPart("occupation", Utils._objPersonInfo.getFriendOccupation().replaceAll("\\s+",""));
                client.addFormPart("education", Utils._objPersonInfo.getFriendEducation().replaceAll("\\s+",""));
                client.addFormPart("interest", Utils._objPersonInfo.getFriendInterest().replaceAll("\\s+",""));
                client.addFormPart("gender", Utils._objPersonInfo.getGender());
                client.addFormPart("age", Utils._objPersonInfo.getFriendAge());

                // Sends "images" with the count and image1 through imageN; isValidData has already
                // ruled out a count of 0.
                if(_nImageCount == 1) {
                    client.addFormPart("images", String.valueOf(_nImageCount));
                    client.addFormPart("image1", Utils._objPersonInfo.getFirstAvatar());
                }
                else if(_nImageCount == 2){
                    client.addFormPart("images", String.valueOf(_nImageCount));
                    client.addFormPart("image1", Utils._objPersonInfo.getFirstAvatar());
                    client.addFormPart("image2", Utils._objPersonInfo.getSecondAvatar());
                }
                else if(_nImageCount == 3){
                    client.addFormPart("images", String.valueOf(_nImageCount));
                    client.addFormPart("image1", Utils._objPersonInfo.getFirstAvatar());
                    client.addFormPart("image2", Utils._objPersonInfo.getSecondAvatar());
                    client.addFormPart("image3", Utils._objPersonInfo.getThirdAvatar());
                }
                // The first photo is also sent as "avatar", whatever the image count.
                client.addFormPart("avatar", Utils._objPersonInfo.getFirstAvatar());
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // When all params are added, complete the multipart form
            try {
                // The body is only closed and sent once finishMultipart runs; a failure here or in
                // getResponse leaves response null.
                client.finishMultipart();
                response = client.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }
        @Override
        protected void onPostExecute(String result) {
            // The spinner is dismissed on every outcome; QBSignUp shows it again for the QuickBlox
            // steps.
            _objProgressDialog.dismiss();
            if(result != null){
                JSONObject jn = null;
                try {
                    jn = new JSONObject(result);
                    // getString throws JSONException if "code" is missing; that is caught below,
                    // printed, and no toast is shown.
                    String code = jn.getString("code");
                    if(code != null && code.equals("success")){
                        // On success the server's password replaces the local one, and the
                        // QuickBlox login is built from the name plus the session token, so name
                        // "ann" and token "x9" give "annx9".
                        Utils._objPersonInfo.setAvatarCount(_nImageCount);
                        Utils._objPersonInfo.setPassword(jn.getString("password"));
                        Utils._objPersonInfo.setFriendLogin(String.format("%s%s", Utils._objPersonInfo.getFriendName(), jn.getString("session_token")));
                        // store the server token, then sign up on QuickBlox
                        SharedPreferencesUtil.saveToken(jn.getString("session_token"));

                        QBSignUp();
                    }else if(code.equals("fail")){
                        Toast.makeText(getApplicationContext(),jn.getString("error"),Toast.LENGTH_SHORT).show();
                    }
                    else{
                        Toast.makeText(getApplicationContext(),"Server problem try again", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else{
                Toast.makeText(getApplicationContext(),"Server problem try again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the QuickBlox user from the shared person object and the server reply, signs it up
     * and signs it in, then goes on to create its custom object.
     */
    private void QBSignUp(){
        QBUser qbUser = new QBUser();
        qbUser.setFullName(Utils._objPersonInfo.getFriendName());
        // The login is the name-plus-token value set in onPostExecute, so a login only exists once
        // the server registration has succeeded.
        qbUser.setLogin(Utils._objPersonInfo.getFriendLogin());
        qbUser.setEmail(Utils._objPersonInfo.getFriendEmail());
        qbUser.setPassword(Utils._objPersonInfo.getPassword());
        // Profile fields ride along as a JSON string in the user's custom data.
        JSONObject jsonUserData = new JSONObject();
        try {
            jsonUserData.put("gender", Utils._objPersonInfo.getGender());
            jsonUserData.put("images", String.valueOf(_nImageCount));
            jsonUserData.put("age", Utils._objPersonInfo.getFriendAge());
            jsonUserData.put("education", Utils._objPersonInfo.getFriendEducation());
            jsonUserData.put("occupation", Utils._objPersonInfo.getFriendOccupation());
            jsonUserData.put("interest", Utils._objPersonInfo.getFriendInterest());
            // The avatar URL is the image server address, then the login, then "_1.png"; with
            // login "annx9" it ends in "annx9_1.png".
            jsonUserData.put("avatar_url", String.format("%s%s_1.png", Utils._serverImgAddress, Utils._objPersonInfo.getFriendLogin()));
        } catch (Exception e) {

        }
        // Shown again here because onPostExecute has already dismissed it; it stays up until the
        // chain ends in success or an error.
        _objProgressDialog.show();
        qbUser.setCustomData(jsonUserData.toString());

        Utils.appendLog("Class : ProfileInputActivity, Function : QBSignUp");
        QBUsers.signUpSignInTask(qbUser, new QBEntityCallback<QBUser>()
        {
            @Override
            public void onSuccess(final QBUser qbUser, Bundle args)
            {
                Utils.appendLog("Class : ProfileInputActivity, Function : signUpSignInTask, result : success");
                // The full name returned by QuickBlox becomes the custom object's username.
                createQBCustomObject(qbUser.getFullName(), qbUser);
            }
            @Override
            public void onError(QBResponseException error)
            {
                // On failure the chain stops with only a log entry and the spinner dismissed; no
                // message is shown to the user.
                _objProgressDialog.dismiss();
                Utils.appendLog(String.format("Class : ProfileInputActivity, Function : signUpSignInTask, result : %s", error.toString()));
            }
        });
    }

    /**
     * Stores the custom object id in the user's setTwitterDigitsId field, saves the updated user
     * locally and logs into chat, opening InviteFriendsActivity once the login succeeds.
     */
    private void updateQBUser(String strCustomeId, QBUser qbuser)
    {
        Utils.appendLog("Class : ProfileInputActivity, Function : updateQBUser");
        try {
            qbuser.setTwitterDigitsId(strCustomeId);
            Utils.appendLog(String.format("Class : ProfileInputActivity, Function : updateUser, CustomID : %s", strCustomeId));
            QBUsers.updateUser(qbuser, new QBEntityCallback<QBUser>(){
                @Override
                public void onSuccess(QBUser user, Bundle args) {
                    Utils.appendLog(String.format("Class : ProfileInputActivity, Function : updateUser, result : success"));
                    // After the update succeeds: reset the location id to 0, record the QuickBlox
                    // id as the friend id, and keep the user in UserHolder and in shared
                    // preferences.
                    Utils.setLocationID(0, ProfileInputActivity.this.getApplicationContext());
                    Utils._objPersonInfo.setFriendId(String.valueOf(user.getId()));
                    // The password is put back on the returned user before it is stored, so the
                    // saved user and the chat login both carry it.
                    user.setPassword(Utils._objPersonInfo.getPassword());
                    UserHolder.getInstance().setSignInQbUser(user);
                    SharedPreferencesUtil.saveQbUser(user);
                    SharedPreferencesUtil.saveServerUser(Utils._objPersonInfo);
                    // The chat login uses the password read back from the user just saved in
                    // preferences.
                    user.setPassword(SharedPreferencesUtil.getQbUser().getPassword());
                    ChatHelper.getInstance().login(user, new QBEntityCallback<Void>() {
                        @Override
                        public void onSuccess(Void result, Bundle bundle) {
                            _objProgressDialog.dismiss();
                            Intent intent = new Intent(ProfileInputActivity.this, InviteFriendsActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
                            // Finishing here removes this screen, so Back from the next screen
                            // does not come back to the profile form.
                            finish();
                        }
                        @Override
                        public void onError(QBResponseException e) {
                            _objProgressDialog.dismiss();
                            // Chat login errors show the exception text and leave the user on this
                            // screen, already registered.
                            Toaster.longToast(e.toString());
                        }
                    });
                }

                @Override
                public void onError(QBResponseException errors) {
                    _objProgressDialog.dismiss();
                    Toaster.longToast(errors.toString());
                }
            });
        } catch(Exception e) {

        }
    }

    /**
     * Builds a "Member" custom object whose only field is the username; permissions are added by
     * the caller.
     */
    private QBCustomObject createCustomObject(String strUserName) {
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("username", strUserName);

        QBCustomObject object = new QBCustomObject();
        object.setClassName("Member");
        object.setFields(fields);
        return object;
    }

    /**
     * create QB User with Custom Object ID
     *
     */
    private void createQBCustomObject(String strUserName, final QBUser qbuser)
    {
        Utils.appendLog("Class : ProfileInputActivity, Function : createQBCustomObject");
        QBCustomObject qbCustomObject = createCustomObject(strUserName);
        // add permission Read Open, Update Open
        QBPermissions permissions = new QBPermissions();
        // Read and update are both set to "open", so the object is not limited to its owner for
        // those actions.
        permissions.setReadPermission("open");
        permissions.setUpdatePermission("open");
        qbCustomObject.setPermission(permissions);

        QBCustomObjects.createObject(qbCustomObject, new QBEntityCallback<QBCustomObject>() {
            @Override
            public void onSuccess(QBCustomObject o, Bundle bundle) {
                Utils.appendLog("Class : ProfileInputActivity, Function : createObject, result : success");
                // The id assigned by QuickBlox to the new object is what updateQBUser stores on
                // the user.
                updateQBUser(o.getCustomObjectId(), qbuser);
            }

            @Override
            public void onError(QBResponseException e) {
                _objProgressDialog.dismiss();
                Utils.appendLog(String.format("Class : ProfileInputActivity, Function : createObject, result : %s", e.toString()));
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns to EmailConfirmActivity with the reverse slide animation and finishes this
        // screen; any other key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, EmailConfirmActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.pull_in_left, R.anim.pull_out_right);
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Builds and shows a fresh camera/gallery/cancel dialog on each call, sized in design units
     * like the main screen; the slot it serves is whatever _nAvatarIndex holds.
     */
    private void gettingImageDlg()
    {
        LayoutInflater mInflater = LayoutInflater.from(this);
        View getImageDialogView = mInflater.inflate(R.layout.camera_select, null);

        ImageView imgBackground = (ImageView)getImageDialogView.findViewById(R.id.id_camera_select_dialog_bg);
        Button btnCamera = (Button)getImageDialogView.findViewById(R.id.id_camera_select_dialog_btn_camera);
        Button btnGallery = (Button)getImageDialogView.findViewById(R.id.id_camera_select_dialog_btn_gallery);
        Button btnCancel = (Button)getImageDialogView.findViewById(R.id.id_camera_select_dialog_btn_cancel);

        FrameLayout.LayoutParams param1;

        param1 = (FrameLayout.LayoutParams)imgBackground.getLayoutParams();
        // Background and buttons scale with _fRateCommon, so a 632 by 426 unit panel at rate 1.0
        // is 632 by 426 pixels.
        param1.width = (int) (632 * Utils._fRateCommon);
        param1.height = (int) (426 * Utils._fRateCommon);
        imgBackground.setLayoutParams(param1);
        imgBackground.setImageResource(R.drawable.background_buttons);

        param1 = (FrameLayout.LayoutParams)btnCamera.getLayoutParams();
        param1.width = (int) (438 * Utils._fRateCommon);
        param1.height = (int) (70 * Utils._fRateCommon);
        param1.leftMargin = (int) (97 * Utils._fRateCommon);
        param1.topMargin = (int) (80 * Utils._fRateCommon);
        btnCamera.setLayoutParams(param1);
        btnCamera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The camera writes its photo to mImageCaptureUri, which onActivityResult later
                // reads through mFileTemp.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                try {
                    String state = Environment.getExternalStorageState();
                    // Same storage check as onCreate: a file URI to mFileTemp when mounted,
                    // otherwise the internal provider's URI.
                    if (Environment.MEDIA_MOUNTED.equals(state)) {
                        mImageCaptureUri = Uri.fromFile(mFileTemp);
                    }
                    else {
                        mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
                    }
                    Utils.appendLog(String.format("Event : Camera Click, OutPut Path : %s", mImageCaptureUri.toString()));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                    intent.putExtra("return-data", true);
                    startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
                    // The dialog is dismissed only after the camera starts; if starting throws,
                    // the error is logged and the dialog stays open.
                    _dialogGetImage.dismiss();
                }
                catch (Exception e) {
                    Utils.appendLog(String.format("Event : Camera Click, Error : %s", e.toString()));
                }
            }
        });

        param1 = (FrameLayout.LayoutParams)btnCancel.getLayoutParams();
        param1.width = (int) (438 * Utils._fRateCommon);
        param1.height = (int) (70 * Utils._fRateCommon);
        param1.leftMargin = (int) (97 * Utils._fRateCommon);
        param1.topMargin = (int) (280 * Utils._fRateCommon);
        btnCancel.setLayoutParams(param1);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The dialog is not cancelable, so this button or a successful pick is the only
                // way it closes.
                _dialogGetImage.dismiss();
            }
        });

        param1 = (FrameLayout.LayoutParams)btnGallery.getLayoutParams();
        param1.width = (int) (438 * Utils._fRateCommon);
        param1.height = (int) (70 * Utils._fRateCommon);
        param1.leftMargin = (int) (97 * Utils._fRateCommon);
        param1.topMargin = (int) (180 * Utils._fRateCommon);
        btnGallery.setLayoutParams(param1);
        btnGallery.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                try {
                    // Picks from the external image store, limited to image MIME types.
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    photoPickerIntent.setType("image/*");
                    startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
                    _dialogGetImage.dismiss();
                }
                catch (Exception e) {
                    Utils.appendLog(String.format("Event : Gallery Click, Error : %s", e.toString()));
                }
            }
        });

        // The listeners above dismiss through this field, so it is assigned before show and always
        // points at the dialog on screen.
        _dialogGetImage = new Dialog(this);
        _dialogGetImage.requestWindowFeature(Window.FEATURE_NO_TITLE);
        _dialogGetImage.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        _dialogGetImage.setContentView(getImageDialogView);
        // Not cancelable: a tap outside or Back does not close it.
        _dialogGetImage.setCancelable(false);
        _dialogGetImage.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // grantResults runs parallel to permissions, entry i being the result for permissions[i].
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {

            }
        }
    }

    /**
     * Collects every listed permission not yet granted and requests them in one batch; with all
     * granted, no request is made.
     */
    private void checkPermission() {
        ArrayList<String> needPermissions = new ArrayList<>();

        String[] permissions = {
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE
        };

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                needPermissions.add(permission);
            }
        }

        if (!needPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, needPermissions.toArray(new String[needPermissions.size()]), REQ_CODE_PERMISSION_REQUEST);
        }
    }

    private void refreshGallery() {
        // From KitKat the scan is asked for the public Pictures directory; older versions get a
        // media-mounted broadcast for the whole external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File f = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            Uri contentUri = Uri.fromFile(f);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
        } else {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://"
                            + Environment.getExternalStorageDirectory())));
        }
    }

    @Override
    public void onStart ()
    {
        // Flurry sessions are paired with onStart and onStop, so each visible period of this
        // screen is one analytics session.
        super.onStart();
        // Start Flurry Session
        FlurryAgent.onStartSession(this, getResources().getString(R.string.FLURRY_API_KEY));
    }

    @Override
    public void onStop ()
    {
        // Closes the Flurry session opened in onStart.
        super.onStop();
        // Stop Flurry Session
        FlurryAgent.onEndSession(this);
    }
}
