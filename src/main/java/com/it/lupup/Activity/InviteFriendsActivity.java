/*
 * Shows the invite-friends screen: it scales the title and four buttons to the screen, wires each
 * button to a screen change or an app launch, and asks at once for any missing runtime
 * permissions. Back returns to LoginActivity. Skip and Contacts both go on to MainActivity and
 * close this screen, and Contacts first sets a shared static flag in Utils. The WhatsApp button
 * opens that app only if it is installed. The Flurry session is started in onStart and ended in
 * onStop.
 */
package com.it.lupup.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.it.lupup.R;
import com.it.lupup.Utils.Utils;

import java.util.ArrayList;

public class InviteFriendsActivity extends AppCompatActivity {

    private TextView _txtTitle;
    private Button _btnContacts, _btnWhatsApp;
    private Button _btnBacks, _btnSkip;
    private static final int CONST_CONTACT = 0x100;
    /**
     * Request code sent with the batched permission request, so its answer can be recognised in
     * onRequestPermissionsResult.
     */
    public static final int REQ_CODE_PERMISSION_REQUEST = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);

        _txtTitle = (TextView)findViewById(R.id.id_invite_friends_activity_title);
        _btnContacts = (Button)findViewById(R.id.id_invite_friends_activity_contact);
        _btnWhatsApp = (Button)findViewById(R.id.id_invite_friends_activity_whats);
        _btnBacks = (Button)findViewById(R.id.id_invite_friends_activity_back);
        _btnSkip = (Button)findViewById(R.id.id_invite_friends_activity_skip);

        //Set font Typeface & FontSize
        _txtTitle.setTypeface(Utils._objFontVeraSeBd);
        // The title gets a fixed size of 25, while the buttons take the shared size from Utils.
        _txtTitle.setTextSize(25);
        _btnBacks.setTypeface(Utils._objFontVeraSeBd);
        _btnBacks.setTextSize(Utils._fFontSize);
        _btnSkip.setTypeface(Utils._objFontVeraSeBd);
        _btnSkip.setTextSize(Utils._fFontSize);

        //Set Layout Size & Margin
        FrameLayout.LayoutParams params;
        // Each cast assumes the view's parent in the layout is a FrameLayout; any other parent
        // throws ClassCastException here. Sizes and margins are design units multiplied by
        // Utils._fRateCommon and truncated by the int cast, so at a rate of 1.5 a margin of 200
        // becomes 300 and a width of 201 becomes 301.
        params = (FrameLayout.LayoutParams)_txtTitle.getLayoutParams();
        params.topMargin = (int)(Utils._fRateCommon*200);
        _txtTitle.setLayoutParams(params);

        params = (FrameLayout.LayoutParams)_btnContacts.getLayoutParams();
        params.width = (int)(Utils._fRateCommon*201);
        params.height = (int)(Utils._fRateCommon*241);
        params.topMargin = (int)(Utils._fRateCommon*400);
        params.leftMargin = (int)(Utils._fRateCommon*100);
        _btnContacts.setLayoutParams(params);

        // Same width and top as the Contacts button but with a height of 250 and a left margin of
        // 449, which places the two buttons side by side.
        params = (FrameLayout.LayoutParams)_btnWhatsApp.getLayoutParams();
        params.width = (int)(Utils._fRateCommon*201);
        params.height = (int)(Utils._fRateCommon*250);
        params.topMargin = (int)(Utils._fRateCommon*400);
        params.leftMargin = (int)(Utils._fRateCommon*449);
        _btnWhatsApp.setLayoutParams(params);

        params = (FrameLayout.LayoutParams)_btnBacks.getLayoutParams();
        params.width = (int)(Utils._fRateCommon*246);
        params.height = (int)(Utils._fRateCommon*76);
        params.topMargin = (int)(Utils._fRateCommon*750);
        params.leftMargin = (int)(Utils._fRateCommon*80);
        _btnBacks.setLayoutParams(params);

        params = (FrameLayout.LayoutParams)_btnSkip.getLayoutParams();
        params.width = (int)(Utils._fRateCommon*246);
        params.height = (int)(Utils._fRateCommon*76);
        params.topMargin = (int)(Utils._fRateCommon*750);
        params.leftMargin = (int)(Utils._fRateCommon*430);
        _btnSkip.setLayoutParams(params);

        //Set onClick Listener
        _btnBacks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(InviteFriendsActivity.this,LoginActivity.class);
                startActivity(intent);
                // Must come right after startActivity to replace the default animation. The
                // left-hand pair makes Back slide the opposite way from Skip and Contacts.
                // finish() then removes this screen, so pressing Back on the login screen does not
                // return here.
                overridePendingTransition(R.anim.pull_in_left, R.anim.pull_out_right);
                finish();
            }
        });

        _btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(InviteFriendsActivity.this,MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
                finish();
            }
        });

        _btnWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PackageManager pm = getPackageManager();
                // Returns null when the package is not installed or has no launch activity; the
                // else branch reports that case with a toast.
                Intent waIntent = pm.getLaunchIntentForPackage("com.whatsapp");
                if (waIntent != null) {
                    startActivity(waIntent);
                } else {
                    Toast.makeText(InviteFriendsActivity.this, "Please install whatsapp", Toast.LENGTH_SHORT).show();
                }
            }
        });


        _btnContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before MainActivity starts, so the flag is already true when the next screen
                // runs; nothing in this class clears it.
                Utils._bCallContact = true;
                Intent intent = new Intent(InviteFriendsActivity.this,MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
                finish();
            }
        });

        // Runs on every creation, including recreation after rotation, so the prompt can appear
        // again for permissions that are still denied.
        checkPermission();
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data){
        super.onActivityResult(reqCode, resultCode, data);
    }

    /**
     * Collects each listed permission that is not yet granted and requests them all together in
     * one system prompt. Returns true only when none were missing. When a request is made it
     * returns false at once, because the user's answer arrives later in
     * onRequestPermissionsResult.
     */
    private boolean checkPermission(){
        boolean flag = false;
        ArrayList<String> requiredPermissions = new ArrayList<>();

        String[] AllPermissions = new String[]
                {
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.INTERNET,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_NETWORK_STATE
                };

        for(String permission:AllPermissions){
            // Normal-level permissions such as INTERNET and ACCESS_NETWORK_STATE are granted at
            // install, so they usually pass this check and are not requested.
            if(ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED){
                requiredPermissions.add(permission);
            }
        }

        if(!requiredPermissions.isEmpty()){
            ActivityCompat.requestPermissions(this, requiredPermissions.toArray(new String[requiredPermissions.size()]), REQ_CODE_PERMISSION_REQUEST);
        }else{
            flag = true;
        }

        return flag;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        for(int i=0; i<permissions.length; i++){
            if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
            }
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        // The key is read from string resources. Ending the session in onStop keeps one session
        // for each period this screen is visible.
        FlurryAgent.onStartSession(this, this.getResources().getString(R.string.FLURRY_API_KEY));
    }

    @Override
    public void onStop(){
        super.onStop();
        //### Flurry analytics ###
        FlurryAgent.onEndSession(this);
    }
}
