/*
 * Shows the discounts kept in DiscountHolder either as a pull-to-refresh grid or as markers on a
 * Google map, with two buttons switching between them and the choice kept in Utils._bMapState
 * across views. A pull on the grid posts to the server's discount.php, stores the returned JSON in
 * DiscountHolder, pushes the new list into the adapter and, once the map is set up, rebuilds the
 * markers. Tapping a card's action button, a grid item or a marker's info window ends in the same
 * OnItemClickListener, taken from the parent DiscountContainer. The fragment forwards its
 * lifecycle calls to the MapView, and initMap runs from both onResume and onMapReady but sets the
 * map up once per view. Other screens can post messages to the published handler to refresh the
 * list or hide the map.
 */
package com.it.lupup.Fragment.Discount;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.it.lupup.Adapter.DiscountListAdapter;
import com.it.lupup.CustomWidget.pulltorefresh.library.PullToRefreshBase;
import com.it.lupup.CustomWidget.pulltorefresh.library.PullToRefreshGridView;
import com.it.lupup.Helper.DiscountHolder;
import com.it.lupup.Model.DiscountInfo;
import com.it.lupup.R;
import com.it.lupup.Utils.AnimateFirstDisplayListener;
import com.it.lupup.Utils.InternetCheck;
import com.it.lupup.Utils.SystemHelper;
import com.it.lupup.Utils.Utils;
import com.it.lupup.Utils.http.RemoteDataHandler;
import com.it.lupup.Utils.http.ResponseData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnMapReadyCallback only so that getMapAsync can call back into initMap once the map
 * is usable.
 */
public class DiscountList extends Fragment implements OnMapReadyCallback {
    // region A. Name Constant --------------------------------------------------------

    public static int CONST_ITEM_GET = 1;

    // endregion

    // region B. Field --------------------------------------------------------

    private MapView mapView;
    /**
     * Null until initMap sets it up and again after onDestroyView; this null check keeps the setup
     * to one run per view and decides whether the handler and the loader rebuild markers.
     */
    private GoogleMap googleMap;
    private Button _btnDiscountList;
    private  Button _btnDiscountMap;
    /**
     * Set by newInstance and taken again from the DiscountContainer in onAttach, so a list that the
     * system restores reaches its live container.
     */
    OnItemClickListener _objItemClickListener;

    /**
     * Found in onCreateView; the grid inside it is what the card-click code scans to map a clicked
     * button to a list index.
     */
    private PullToRefreshGridView _objDiscountList;
    private DiscountListAdapter _objAdapter;
    DiscountAdapterListener _objDiscountAdapterListener;
    private Handler _handler;

    /**
     * The marker at the user's location, added only when Utils._location is known; onMarkerClick
     * compares against it to tell it from discount markers, and it has no entry in storageMap.
     */
    private Marker myMarker;
    private Location lastLocation;

    /**
     * Links each discount marker to its data for the info window and its clicks. It is filled only
     * by initMarkerFromLocation, which replaces its markers on each call.
     */
    private Map<Marker, DiscountInfo> storageMap = new HashMap<>();

    /**
     * The library's process-wide loader; onCreate configures it before any logo is shown.
     */
    protected ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions mOptions  = SystemHelper.getDisplayImageOptions();
    private ImageLoadingListener mAnimateFirstListener = new AnimateFirstDisplayListener();

    // endregion

    // region A. Event Handler --------------------------------------------------------

    public interface OnItemClickListener {
        void onClick(DiscountInfo objData);
    }

    // endregion

    // region C. Constructor --------------------------------------------------------

    public static DiscountList newInstance(OnItemClickListener objItemClickListener) {
        // The listener is stored on the field rather than in the Bundle, which stays empty.
        DiscountList objFragment = new DiscountList();
        Bundle args = new Bundle();
        objFragment.setArguments(args);
        objFragment._objItemClickListener = objItemClickListener;
        return objFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Requires that this fragment be nested inside a DiscountContainer; the cast fails for any
        // other parent.
        _objItemClickListener = ((DiscountContainer) getParentFragment())._objDiscountListListener;
    }

    // endregion

    // region D. Function ---------------------------------------------------------------

    @Override
    public void onResume(){
        // The adapter is redrawn with the list it already holds; the MapView gets its resume call,
        // and initMap then sets the map up if this view has not done so yet.
        super.onResume();
        _objAdapter.notifyDataSetChanged();
        mapView.onResume();
        initMap();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each lifecycle call is forwarded so the MapView pauses, frees and releases its resources
        // in step with the fragment.
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MapsInitializer.initialize(getActivity().getApplicationContext());

        // On a first creation mapView is still null, because it is only assigned in onCreateView,
        // which makes its own onCreate call.
        if (mapView != null) {
            mapView.onCreate(savedInstanceState);
        }

        // Configured with library defaults, and the disk cache is emptied, so logos cached on disk
        // by earlier runs are fetched again.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getActivity()));
        mImageLoader.clearDiskCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewResult = inflater.inflate(R.layout.fragment_discount_list, container, false);

        _objDiscountList = (PullToRefreshGridView)viewResult.findViewById(R.id.id_discount_list);
        _btnDiscountList = (Button)viewResult.findViewById(R.id.id_btn_discount_list);
        _btnDiscountMap = (Button)viewResult.findViewById(R.id.id_btn_discount_map);

        // Sizes are design units scaled by Utils._fRateCommon, margins across by
        // Utils._fRateWidth; with a rate of 0.5 the button becomes 138 by 38 pixels.
        FrameLayout.LayoutParams linearParams1 = (FrameLayout.LayoutParams)_btnDiscountList.getLayoutParams();
        linearParams1.width = (int) (276f * Utils._fRateCommon);
        linearParams1.height = (int) (76f * Utils._fRateCommon);
        linearParams1.leftMargin = (int) (50f * Utils._fRateWidth);
        linearParams1.topMargin = (int) (50f * Utils._fRateCommon);
        _btnDiscountList.setLayoutParams(linearParams1);

        FrameLayout.LayoutParams linearParams2 = (FrameLayout.LayoutParams)_btnDiscountMap.getLayoutParams();
        linearParams2.width = (int) (276f * Utils._fRateCommon);
        linearParams2.height = (int) (76f * Utils._fRateCommon);
        // In design units the list button ends at 50 + 276 = 326, so this margin of 424 leaves a
        // 98-unit gap between the two buttons.
        linearParams2.leftMargin = (int) (424f * Utils._fRateWidth);
        linearParams2.topMargin = (int) (50f * Utils._fRateCommon);
        _btnDiscountMap.setLayoutParams(linearParams2);

        FrameLayout.LayoutParams linearParams3 = (FrameLayout.LayoutParams)_objDiscountList.getLayoutParams();
        // 140 units clear the button row (50 + 76 = 126) with a 14-unit gap, so the grid starts
        // below the buttons.
        linearParams3.topMargin = (int) (140f * Utils._fRateCommon);
        _objDiscountList.setLayoutParams(linearParams3);

        _objDiscountList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> objPullToRefreshBase) {
                // The pull indicator closes at once; it does not wait for the reply of the request
                // started next.
                _objDiscountList.onRefreshComplete();
                loadingDiscount();
            }
        });

        // region A. Adapter 데이터 바인딩 처리

        // Adapter 선언
        _objDiscountAdapterListener = new DiscountAdapterListener();
        // Starts with whatever DiscountHolder holds now; later loads swap the list in through
        // setDiscounts.
        _objAdapter = new DiscountListAdapter(getActivity(),
                DiscountHolder.getInstance().getDiscounts(),
                _objDiscountAdapterListener);

        _objAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finds the visible card of the grid that owns the clicked action button by
                // comparing against each child's action view; the child index plus the grid's first
                // visible position is the index into the adapter's list.
                GridView objGrid = _objDiscountList.getRefreshableView();
                for(int i = 0; i < objGrid.getChildCount(); i++) {
                    View objCheck = objGrid.getChildAt(i).findViewById(R.id.id_discount_item_action);
                    if (view == objCheck) {
                        // Example: with the grid's first visible position at 6, a match on the
                        // third child (i = 2) opens item 8; no match means no call.
                        _objItemClickListener.onClick(_objAdapter.getDiscounts().get(i + objGrid.getFirstVisiblePosition()));
                    }
                }
            }
        });

        InternetCheck objNetwork = new InternetCheck(getActivity());
        // Checked once per view creation; a connection that returns later does not update the
        // visibility set here.
        boolean blnNetwork = objNetwork.isConnecttoInternet();

        // The adapter is attached with or without a connection, so a pull once it is back fills
        // the grid. The saved list/map choice below sets the grid's visibility again.
        if(!blnNetwork) {
            _objDiscountList.setVisibility(View.GONE);
        }
        // Adapter 데이터 바인딩
        _objDiscountList.setAdapter(_objAdapter);

        // endregion

        _btnDiscountList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads DiscountHolder's list before showing the grid, so discounts fetched
                // while the map was shown appear.
                _objAdapter.setDiscounts(DiscountHolder.getInstance().getDiscounts());
                _objAdapter.notifyDataSetChanged();

                _objDiscountList.setVisibility(View.VISIBLE);
                mapView.setVisibility(View.GONE);

                // A static flag, so the choice outlives this fragment and is applied again when
                // the view is rebuilt.
                Utils._bMapState = false;
            }
        });

        _btnDiscountMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _objDiscountList.setVisibility(View.GONE);
                mapView.setVisibility(View.VISIBLE);
                Utils._bMapState = true;
            }
        });

        // The view is only known here, so the MapView gets its onCreate and onResume now;
        // getMapAsync then leads to onMapReady and initMap.
        mapView = (MapView) viewResult.findViewById(R.id.google_map);
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        mapView.getMapAsync(this);

        // Overrides the visibility set by the network check above, so a saved map choice shows the
        // map even offline.
        if(Utils._bMapState) {
            _objDiscountList.setVisibility(View.GONE);
            mapView.setVisibility(View.VISIBLE);
        } else {
            _objDiscountList.setVisibility(View.VISIBLE);
            mapView.setVisibility(View.GONE);
        }

        // Created in onCreateView on the main thread, so messages are handled on the UI thread. 1
        // shows the discounts loaded since this list was built (the grid as List does, and their
        // markers) and re-applies the saved list/map choice; 2 hides the map.
        _handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                    case 1:
                        _objAdapter.setDiscounts(DiscountHolder.getInstance().getDiscounts());
                        _objAdapter.notifyDataSetChanged();
                        // Markers are rebuilt only if initMap has already set the map up for this
                        // view.
                        if (googleMap != null)
                            initMarkerFromLocation();

                        if(Utils._bMapState) {
                            _objDiscountList.setVisibility(View.GONE);
                            mapView.setVisibility(View.VISIBLE);
                        } else {
                            _objDiscountList.setVisibility(View.VISIBLE);
                            mapView.setVisibility(View.GONE);
                        }
                        break;

                    case 2:
                        // Only hides the map; the grid's visibility and the saved choice stay as
                        // they were.
                        mapView.setVisibility(View.GONE);
                        break;
                }
            }
        };

        // Published globally so other screens can post messages here. It is replaced each time the
        // view is recreated and withdrawn in onDestroyView.
        Utils._discountListHandler = _handler;

        return viewResult;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map passed in is not used; initMap fetches its own through mapView.getMap.
        initMap();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Passes the state to the MapView, which gets it back through mapView.onCreate in
        // onCreateView.
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Runs from both onResume and onMapReady; the googleMap == null guard adds markers and
     * listeners only once per view (onDestroyView clears googleMap). If anything throws after
     * googleMap is assigned, later calls skip the setup entirely.
     */
    private void initMap() {
        Utils.appendLog("Class : DiscountList, Function : initMap");

        try{
            if (googleMap == null) {
                // Looks the MapView up in the activity's view hierarchy and replaces the field
                // with the first view found under that id.
                mapView = (MapView)getActivity().findViewById(R.id.google_map);
                googleMap = mapView.getMap();

                if(Utils._location != null)
                {
                    // Centers on the last known location first, then animates to zoom level 10.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(Utils._location.getLatitude(), Utils._location.getLongitude())));
                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(10));

                    MarkerOptions optFirst = new MarkerOptions();
                    optFirst.alpha(1.0f);
                    // Anchored at the icon's center so the icon sits on the location rather than
                    // above it.
                    optFirst.anchor(0.5f, 0.5f);
                    optFirst.position(new LatLng(Utils._location.getLatitude(), Utils._location.getLongitude()));
                    optFirst.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_my));

                    myMarker = googleMap.addMarker(optFirst);
                    myMarker.showInfoWindow();
                }
                else
                    Utils.appendLog("Class : DiscountList, Function : initMap, location == null");

                // Discount markers are added whether or not the user's location is known.
                initMarkerFromLocation();

                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        // The lookup runs for every marker but the user's, or for any marker when
                        // no location is known.
                        if(Utils._location == null || !marker.equals(myMarker))
                        {
                            DiscountInfo objData = storageMap.get(marker);
                            String strName = objData.getName();
                        }

                        // Returning false keeps the map's own handling, which centers on the
                        // marker and opens its info window.
                        return false;
                    }
                });

                // Draws each discount marker's window as a card built from its DiscountInfo.
                googleMap.setInfoWindowAdapter(new MyInfoWindowAdapter());
                googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        // The user's marker has no entry in storageMap, so tapping its window does
                        // nothing.
                        if(storageMap.get(marker) != null)
                            _objItemClickListener.onClick(storageMap.get(marker));
                    }
                });
            }
        }catch (Exception ex) {
            // Any failure is only logged; since googleMap may already be set, later calls will not
            // retry.
            Utils.appendLog(String.format("Class : DiscountList, Function : initMap, Exception : %s", ex.toString()));
        }
    }

    private void initMarkerFromLocation() {
        Utils.appendLog("Class : DiscountList, Function : initMarkerFromLocation");

        try {
            // The markers of an earlier call go first, so that each discount of the current list
            // has one marker.
            for (Marker marker : storageMap.keySet())
                marker.remove();
            storageMap.clear();

            // Markers are made in list order, each at the discount's own latitude and longitude.
            for(int i = 0; i < DiscountHolder.getInstance().getDiscounts().size(); i++)
            {
                Marker marker = googleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(DiscountHolder.getInstance().getDiscounts().get(i).getLatitude(), DiscountHolder.getInstance().getDiscounts().get(i).getLongitude()))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_other)));

                // The map keeps a single info window open, so after the loop only the last
                // marker's window stays shown.
                marker.showInfoWindow();

                storageMap.put(marker, DiscountHolder.getInstance().getDiscounts().get(i));
            }
        } catch(Exception ex) {
            // A failure midway keeps the markers already added, and they stay listed in
            // storageMap.
            Utils.appendLog(String.format("Exception : %s", ex.toString()));
        }
    }

    private void loadingDiscount() {
        // The URL is Utils._serverAddress with discount.php appended, posted with an empty
        // parameter map.
        String strUri = String.format("%sdiscount.php", Utils._serverAddress);

        HashMap<String, String> objParams = new HashMap<String, String>();
        // The reply comes back through the callback later, not before this method returns.
        RemoteDataHandler.asyncPostDataString(strUri, objParams, new RemoteDataHandler.Callback() {
            @Override
            public void dataLoaded(ResponseData objResponse) {
                String strJsonData = objResponse.getJson();
                // A null body leaves the list as it was. The grid and, once the map is set up, its
                // markers follow the new list.
                if (strJsonData != null) {

                    // DiscountHolder takes the raw JSON string, so the holder's list is replaced
                    // before the adapter reads it.
                    DiscountHolder.getInstance().setDiscounts(strJsonData);

                    // Adapter 데이터 초기화
                    _objAdapter.setDiscounts(DiscountHolder.getInstance().getDiscounts());

                    // Adapter 데이터 바인딩
                    _objAdapter.notifyDataSetChanged();
                    if (googleMap != null)
                        initMarkerFromLocation();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map goes with the view, so a view made again (back from a detail) sets up its own;
        // the handler of this view is withdrawn unless a newer list has published its own.
        googleMap = null;
        // Compared by identity, so a handler published by a newer list view is left in place.
        if (Utils._discountListHandler == _handler)
            Utils._discountListHandler = null;
    }

    // endregion

    // region D. Handler
    public class DiscountAdapterListener implements DiscountListAdapter.OnItemClickListener {

        @Override
        public void onClick(int nPosition) {
            // nPosition indexes the adapter's current list, which the list button and the handler
            // replace.
            _objItemClickListener.onClick(_objAdapter.getDiscounts().get(nPosition));
        }
    }
    // endregion

    class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter{

        /**
         * One view is inflated and reused for every marker, so each call overwrites the texts and
         * logo of the one before.
         */
        private final View myContentsView;

        /** The marker whose window is being drawn again because its logo has loaded. */
        private Marker _objRedrawMarker;

        MyInfoWindowAdapter(){
            myContentsView = getActivity().getLayoutInflater().inflate(R.layout.fragment_discount_list_item, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null here makes the map keep its default window frame and put
            // getInfoContents' view inside it.
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {

            DiscountInfo objData = null;
            View objReturnView = null;

            ImageView imgDiscount = (ImageView)myContentsView.findViewById(R.id.id_discount_item_img);
            TextView txtName = (TextView)myContentsView.findViewById(R.id.id_discount_item_name);
            TextView txtDescription = (TextView)myContentsView.findViewById(R.id.id_discount_item_description);
            RelativeLayout rltContainer = (RelativeLayout) myContentsView.findViewById(R.id.id_discount_item_container);
            Button btnAction = (Button)myContentsView.findViewById(R.id.id_discount_item_action);

            // Font and size come from the shared settings in Utils, as for the grid's cards.
            txtName.setTypeface(Utils._objFontVeraSeBd);
            txtName.setTextSize(Utils._fFontSize);

            txtDescription.setTypeface(Utils._objFontVeraSeBd);
            txtDescription.setTextSize(Utils._fFontSize);

            LinearLayout.LayoutParams linearParams1 = (LinearLayout.LayoutParams)rltContainer.getLayoutParams();
            linearParams1.width = (int) (302f * Utils._fRateCommon);
            linearParams1.height = (int) (412f * Utils._fRateCommon);
            rltContainer.setLayoutParams(linearParams1);

            RelativeLayout.LayoutParams linearParams2 = (RelativeLayout.LayoutParams)imgDiscount.getLayoutParams();
            linearParams2.width = (int) (256f * Utils._fRateCommon);
            linearParams2.height = (int) (120f * Utils._fRateCommon);
            linearParams2.leftMargin = (int) (20f * Utils._fRateCommon);
            linearParams2.topMargin = (int) (20f * Utils._fRateCommon);
            imgDiscount.setLayoutParams(linearParams2);

            RelativeLayout.LayoutParams linearParams3 = (RelativeLayout.LayoutParams)txtName.getLayoutParams();
            linearParams3.width = (int) (240f * Utils._fRateCommon);
            linearParams3.leftMargin = (int) (25f * Utils._fRateCommon);
            linearParams3.topMargin = (int) (150f * Utils._fRateCommon);
            txtName.setLayoutParams(linearParams3);

            RelativeLayout.LayoutParams linearParams4 = (RelativeLayout.LayoutParams)txtDescription.getLayoutParams();
            linearParams4.width = (int) (240f * Utils._fRateCommon);
            linearParams4.leftMargin = (int) (25f * Utils._fRateCommon);
            linearParams4.topMargin = (int) (185f * Utils._fRateCommon);
            txtDescription.setLayoutParams(linearParams4);

            // These sizes are computed on every call but applied to the button only when the
            // marker has data.
            RelativeLayout.LayoutParams linearParams5 = (RelativeLayout.LayoutParams)btnAction.getLayoutParams();
            linearParams5.height = (int) (76f * Utils._fRateCommon);
            linearParams5.width = (int) (133f * Utils._fRateCommon);
            linearParams5.leftMargin = (int) (84f * Utils._fRateCommon);
            linearParams5.topMargin = (int) (305f * Utils._fRateCommon);

            objData = storageMap.get(marker);

            // For a marker without data, such as the user's, null is returned and the map falls
            // back to its default contents.
            if(objData != null) {
                txtName.setText(objData.getName());
                txtDescription.setText(objData.getSummary());

                String strPath = String.format("%s%s", Utils._serverDiscount, objData.getLogoImage());

                // The map draws the window once, as a snapshot. Evicting the memory copy makes every
                // opening reload the logo; the window is drawn again when it lands, and that redraw
                // takes the logo from memory.
                if (marker.equals(_objRedrawMarker)) {
                    // Cleared so that the next opening of this marker evicts the logo again.
                    _objRedrawMarker = null;
                    mImageLoader.displayImage(strPath, imgDiscount, mOptions, mAnimateFirstListener);
                } else {
                    MemoryCacheUtils.removeFromCache(strPath, mImageLoader.getMemoryCache());
                    mImageLoader.displayImage(strPath, imgDiscount, mOptions, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // Redraws only while the window is still open; showInfoWindow calls
                            // getInfoContents again, now taking the first branch.
                            if (marker.isInfoWindowShown()) {
                                _objRedrawMarker = marker;
                                marker.showInfoWindow();
                            }
                        }
                    });
                }

                btnAction.setLayoutParams(linearParams5);

                objReturnView = myContentsView;
            }

            // Returning the view containing InfoWindow contents
            return objReturnView;

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts an analytics session with the key kept in resources; onStop ends it, so sessions
        // follow the fragment's visible time.
        FlurryAgent.onStartSession(getActivity(), getResources().getString(R.string.FLURRY_API_KEY));
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getActivity());
    }

}
