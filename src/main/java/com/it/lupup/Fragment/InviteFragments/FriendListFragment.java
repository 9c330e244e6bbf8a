/*
 * Shows other users near the device in a pull-to-refresh grid and passes taps to an
 * OnItemClickListener. When a view is created while online, it first checks permissions and, if
 * they allow it, reads the last network location and sends it to QuickBlox as a new or updated
 * location record. It then loads QuickBlox locations, filtered by a radius around that location
 * when one is known. Each location becomes a FriendInfo, leaving out the signed-in user and
 * repeated ids, and the result replaces the contents of the NearFriend singleton, which item
 * clicks index by position. An empty result or a failed request is reported as onClick(null).
 */
package com.it.lupup.Fragment.InviteFragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.flurry.android.FlurryAgent;
import com.it.lupup.Adapter.FriendListAdapter;
import com.it.lupup.CustomWidget.pulltorefresh.library.PullToRefreshBase;
import com.it.lupup.CustomWidget.pulltorefresh.library.PullToRefreshGridView;
import com.it.lupup.Helper.NearFriend;
import com.it.lupup.Helper.UserHolder;
import com.it.lupup.Model.FriendInfo;
import com.it.lupup.R;
import com.it.lupup.Utils.InternetCheck;
import com.it.lupup.Utils.Utils;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.location.QBLocations;
import com.quickblox.location.model.QBLocation;
import com.quickblox.location.request.QBLocationRequestBuilder;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendListFragment extends Fragment {
    private FriendListAdapter _objAdapter;
    private PullToRefreshGridView _objFriendList;
    /**
     * Set by newInstance; a fragment that the system recreates takes it again from InviteFragment
     * in onAttach. Clicks and empty-result notices go to it.
     */
    OnItemClickListener _objItemClickListener;
    private ProgressDialog _objProgressDialog;
    /**
     * Last known network location, or null until updateLocation finds one; while it is null,
     * getFriendList sends no radius filter.
     */
    private Location lastLocation;
    /**
     * Reset to true on each onCreateView and cleared by updateLocation on API 23+ when neither
     * location permission is granted; it blocks only the creation of a new server location, not
     * updates to an existing one.
     */
    private boolean _bLocationService;
    private Handler _objHandler;

    private static final int MESSAGE_UPDATE_NEAR_FRIEND_DELAY = 1000;
    private static final int MESSAGE_UPDATE_NEAR_FRIEND = 257;
    private static final int MESSAGE_UPDATE_LOCATION = 258;
    /**
     * Passed to ActivityCompat.requestPermissions on the activity, so the permission result is
     * delivered to the activity with this code.
     */
    public static final int REQ_CODE_PERMISSION_REQUEST = 10;

    private LocationManager locationManager;

    public static FriendListFragment newInstance(OnItemClickListener objListener) {
        FriendListFragment fragment = new FriendListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        // The listener is held in a field, not in the arguments bundle, so the bundle stays empty.
        fragment._objItemClickListener = objListener;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // A nested list screen always takes the parent's listener here, so a fragment recreated
        // without newInstance still has a non-null listener.
        super.onAttach(context);
        if (getParentFragment() instanceof InviteFragment)
            _objItemClickListener = ((InviteFragment) getParentFragment())._objItemClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_friend_list, container, false);

        _objFriendList = (PullToRefreshGridView) view.findViewById(R.id.id_invite_friend_list);

        _objFriendList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // The pull indicator closes at once and the reload runs in the background; a
                // pull-to-refresh does not show the progress dialog.
                _objFriendList.onRefreshComplete();
                getFriendList();
            }
        });

        _objProgressDialog = Utils.getProgressDialog(getActivity());
        _objProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // Created in onCreateView on the main thread, so posted messages run there. Codes
        // MESSAGE_UPDATE_NEAR_FRIEND and 1 both reload the list; MESSAGE_UPDATE_LOCATION re-reads
        // the device location.
        _objHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MESSAGE_UPDATE_NEAR_FRIEND:
                        getFriendList();
                        break;
                    case MESSAGE_UPDATE_LOCATION:
                        updateLocation();
                        break;
                    case 1:
                        getFriendList();
                        break;
                }
            }
        };

        // Published through Utils so other code can post these messages. Each new view replaces
        // the previous handler, and onDestroyView withdraws it.
        Utils._inviteFriendListHandler = _objHandler;

        // Set before updateLocation runs, because updateLocation may clear it and updateQBLocation
        // reads it.
        _bLocationService = true;

        InternetCheck objInternetCheck = new InternetCheck(getActivity());
        // When offline the grid is hidden and no adapter is created.
        if (!objInternetCheck.isConnecttoInternet()) {
            _objFriendList.setVisibility(View.GONE);
        }else {
            // checkPermission may start a system permission request and return false; the location
            // is then not read during this call, but the list below still loads.
            if (checkPermission()) {
                updateLocation();
            }

            _objAdapter = new FriendListAdapter(getActivity());
            _objFriendList.setAdapter(_objAdapter);
        }

        _objFriendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the shared NearFriend list, so the grid order must match
                // that list.
                _objItemClickListener.onClick(NearFriend.getInstance().getFriends().get(position));
            }
        });

        // Loads only when the shared list is empty, so a list screen created again shows the
        // cached friends without a network call until it is pulled or sent a reload message.
        if (NearFriend.getInstance().getFriends().size() <= 0) {
            _objProgressDialog.show();
            getFriendList();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared only if it still points at this handler, because a newer list view may already
        // have put its own handler there.
        if (Utils._inviteFriendListHandler == _objHandler)
            Utils._inviteFriendListHandler = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Collects every permission in the list that is not granted and asks for all of them in one
     * request. It returns true only when nothing is missing, or when the only missing one is
     * READ_EXTERNAL_STORAGE. For example, if only CAMERA is missing, the request is [CAMERA] and
     * the result is false.
     */
    private boolean checkPermission() {
        boolean bCheckComplete = false;
        ArrayList<String> permissions = new ArrayList<>();
        ArrayList<String> needPermissions = new ArrayList<>();

        permissions.add(Manifest.permission.READ_CONTACTS);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.INTERNET);
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add( Manifest.permission.ACCESS_COARSE_LOCATION);
        permissions.add( Manifest.permission.ACCESS_NETWORK_STATE);


        for (String permission : permissions) {

            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                needPermissions.add(permission);
            }
        }

        if (!needPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(getActivity(), needPermissions.toArray(new String[needPermissions.size()]), REQ_CODE_PERMISSION_REQUEST);

        } else {
            bCheckComplete = true;
        }

        // Even in this case the request for READ_EXTERNAL_STORAGE has already been sent, but the
        // location work is allowed to go on.
        if (needPermissions.size() == 1 && needPermissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            bCheckComplete = true;
        }

        return bCheckComplete;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /*
    * Get user's location
    * */
    public void getFriendList() {
        Utils.appendLog("Class : FriendListFragment, Function : getFriendList");

        // Fetches one page of user locations. On success it replaces NearFriend's contents and
        // refreshes the adapter; on failure it leaves the previous list in place.
        QBLocationRequestBuilder getLocationsBuilder = new QBLocationRequestBuilder();

        // Only the first page is requested, so at most 100 locations are read per load.
        getLocationsBuilder.setPerPage(100);
        // The radius filter uses the coordinates of the last location that updateLocation read.
        if (lastLocation != null)
            getLocationsBuilder.setRadius(lastLocation.getLatitude(), lastLocation.getLongitude(), 1000);

        QBLocations.getLocations(getLocationsBuilder, new QBEntityCallback<ArrayList<QBLocation>>() {
            @Override
            public void onSuccess(ArrayList<QBLocation> qbLocations, Bundle params) {
                Utils.appendLog("Class : FriendListFragment, Function : getLocations, result : success");
                // Dismissed on every reply, including reloads where the dialog was never shown.
                _objProgressDialog.dismiss();
                // Clearing first makes each load a full replacement of the shared list, not an
                // addition to it.
                NearFriend.getInstance().clear();
                NearFriend.getInstance().addFriends(getFriendFromLocations(qbLocations));
                _objAdapter.notifyDataSetChanged();

                // InviteFragment's listener treats null as a switch to the empty-friends screen.
                if (NearFriend.getInstance().getFriends().size() == 0)
                    _objItemClickListener.onClick(null);
            }

            @Override
            public void onError(QBResponseException errors) {
                _objProgressDialog.dismiss();
                // An error is reported the same way as an empty result, so the user sees the empty
                // screen in both cases.
                _objItemClickListener.onClick(null);
                Utils.appendLog(String.format("Class : FriendListFragment, Function : getLocations, result : %s", errors.toString()));
            }
        });
    }

    /*
    * Get member information from location
    * */
    private ArrayList<FriendInfo> getFriendFromLocations(ArrayList<QBLocation> usersLocations) {
        ArrayList<FriendInfo> friends = new ArrayList<>();

        FriendInfo friend;

        for (QBLocation location : usersLocations) {
            // Skips the signed-in user's own location record by comparing user ids.
            if (!UserHolder.getInstance().getSignInQbUser().getId().equals(location.getUserId())) {
                String customData = location.getUser().getCustomData();
                friend = new FriendInfo();
                friend.setFriendName(location.getUser().getFullName());
                friend.setFriendEmail(location.getUser().getEmail());
                // The id is stored as a string, and that string is the key isExistNewFriend uses
                // to find repeats.
                friend.setFriendId(String.valueOf(location.getUser().getId()));
                friend.setFriendLogin(location.getUser().getLogin());
                friend.setMemberId(location.getUser().getTwitterDigitsId());

                try {
                    // A user without custom data reads as an empty profile.
                    JSONObject jsonObj = new JSONObject(customData == null ? "{}" : customData);

                    // Keys are read in order, and a missing key or a non-numeric image count stops
                    // reading there. The remaining fields stay unset, but the friend is still added.
                    friend.setFriendEducation(jsonObj.getString("education"));
                    friend.setFriendOccupation(jsonObj.getString("occupation"));
                    friend.setFriendInterest(jsonObj.getString("interest"));
                    friend.setFriendAge(jsonObj.getString("age"));
                    friend.setAvatarCount(Integer.parseInt(jsonObj.getString("images")));
                    friend.setGender(jsonObj.getString("gender"));
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
                // If a user has several location records, only the first one in the reply is kept.
                if (!isExistNewFriend(friends, friend)) friends.add(friend);
            }
        }

        return friends;
    }

    /**
     * Returns true if any friend already collected has the same id string. The scan always runs to
     * the end of the list even after a match, so a load of n locations takes up to n×n
     * comparisons.
     */
    private boolean isExistNewFriend(ArrayList<FriendInfo> friends, FriendInfo newfriend) {
        int i = 0;
        boolean bExist = false;

        for (i = 0; i < friends.size(); i++) {
            if (friends.get(i).getFriendId().equals(newfriend.getFriendId())) {
                bExist = true;
            }
        }
        return bExist;
    }

    /**
     * Returns true if the user's id, as a string, matches the friend id of any contact held in
     * UserHolder.
     */
    private boolean isExistFriend(QBUser user) {
        int i;
        boolean bExist = false;

        for (i = 0; i < UserHolder.getInstance().getContactUsers().size(); i++) {
            if (UserHolder.getInstance().getContactUsers().get(i).getFriendId().equals(String.valueOf(user.getId()))) {
                bExist = true;
            }
        }
        return bExist;
    }


    /**
     * Receives the tapped friend, or null when a load finds nobody or fails.
     */
    public interface OnItemClickListener {
        public void onClick(final FriendInfo objFriendInfo);
    }

    public void updateLocation() {
        Utils.appendLog("Class : FriendListFragment, Function : updateLocation");

        // This only sets the flag and logs; the code still goes on to read the location. Without
        // permission, getLastKnownLocation throws a SecurityException, which the catch below logs.
        if (Build.VERSION.SDK_INT >= 23 &&
                ContextCompat.checkSelfPermission( getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission( getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED
                ) {
            _bLocationService = false;
            Utils.appendLog("Class : FriendListFragment, Function : checkSelfPermission");
        }

        try {
            locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
            // Only the network provider is consulted. If it is disabled, lastLocation keeps its
            // previous value and nothing is sent to the server.
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (isNetworkEnabled) {
                if (locationManager != null) {
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (lastLocation != null) {
                        Utils.appendLog(String.format("LastLocation : %f , %f", lastLocation.getLatitude(), lastLocation.getLongitude()));
                        // The server is updated only when a cached location exists; a null result
                        // leaves lastLocation null.
                        updateQBLocation();
                    }
                }
            } else {
                Utils.appendLog(String.format("Location service don't be supported."));
            }
        } catch (Exception objException) {
            Utils.appendLog(String.format("Class : FriendListFragment, Function : updateLocation, Exception : %s", objException.toString()));
        }
    }

    private void updateQBLocation() {
        try {
            // The location is also stored in Utils._location so other code can read the latest
            // coordinates.
            QBLocation qbLocation = new QBLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), "updated");
            Utils._location = lastLocation;
            Utils.appendLog("Class : FriendListFragment, Function : updateQBLocation");

            // A stored location id other than zero means this device already has a server record,
            // so that record is updated. When the id is zero a new record is created, and its id
            // is saved so that later calls update it.
            if (Utils.getLocationID(getActivity()) != 0) {
                qbLocation.setLatitude(lastLocation.getLatitude());
                qbLocation.setLongitude(lastLocation.getLongitude());
                qbLocation.setStatus("updated");
                qbLocation.setId(Utils.getLocationID(getActivity()));

                Utils.appendLog("Class : FriendListFragment, Function : updateLocation");

                QBLocations.updateLocation(qbLocation, new QBEntityCallback<QBLocation>() {
                    @Override
                    public void onSuccess(QBLocation qbLocation, Bundle bundle) {
                        Utils.appendLog("Class : FriendListFragment, Function : updateLocation, result : success");
                    }

                    @Override
                    public void onError(QBResponseException errors) {
                        Utils.appendLog(String.format("Class : FriendListFragment, Function : updateLocation, result : %s", errors.toString()));
                    }
                });
            } else {
                Utils.appendLog("Class : FriendListFragment, Function : createLocation");

                // A new record is created only if updateLocation did not find both location
                // permissions denied.
                if (_bLocationService) {
                    QBLocations.createLocation(qbLocation, new QBEntityCallback<QBLocation>() {
                        @Override
                        public void onSuccess(QBLocation qbLocation, Bundle bundle) {
                            Utils.appendLog("Class : FriendListFragment, Function : createLocation, result : success");
                            // Saving the id here is what moves later calls to the update branch.
                            Utils.setLocationID(qbLocation.getId(), getActivity());
                        }

                        @Override
                        public void onError(QBResponseException errors) {
                            Utils.appendLog(String.format("Class : FriendListFragment, Function : createLocation, result : %s", errors.toString()));
                        }
                    });
                }
            }
        } catch (Exception objException) {
            Utils.appendLog(String.format("updateQBLocation error :%s", objException.toString()));
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // Call FlurryAgent.onStartSession to start tracking.
        FlurryAgent.onStartSession(getActivity(), getResources().getString(R.string.FLURRY_API_KEY));
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getActivity());
    }
}
