package com.quickblox.location;

import static com.quickblox.core.QBMainThread.fail;
import static com.quickblox.core.QBMainThread.ok;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.location.model.QBLocation;
import com.quickblox.location.request.QBLocationRequestBuilder;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Stand-in for the QuickBlox SDK locations API together with its cloud: locations live in this
 * JVM's memory, owned by the user signed in when they were created. A query returns the most
 * recently created or updated ones first, within the radius (great-circle distance in km) if one
 * is set, up to the page size, each with a copy of its owner. Callbacks are posted to the main
 * thread.
 */
public class QBLocations {

    private static final double EARTH_RADIUS_KM = 6371.0;
    private static final LinkedHashMap<Integer, QBLocation> _mapLocations = new LinkedHashMap<Integer, QBLocation>();
    private static int _nLastId = 0;

    public static void createLocation(QBLocation location, QBEntityCallback<QBLocation> callback) {
        synchronized (_mapLocations) {
            QBUser owner = QBUsers.signedInUser();
            if (owner == null) {
                fail(callback, "Unauthorized: no user is signed in");
                return;
            }
            QBLocation stored = copy(location);
            stored.setId(++_nLastId);
            stored.setUserId(owner.getId());
            _mapLocations.put(stored.getId(), stored);
            ok(callback, withUser(stored));
        }
    }

    public static void updateLocation(QBLocation location, QBEntityCallback<QBLocation> callback) {
        synchronized (_mapLocations) {
            QBUser owner = QBUsers.signedInUser();
            QBLocation stored = _mapLocations.get(location.getId());
            if (stored == null) {
                fail(callback, String.format("location %d not found", location.getId()));
                return;
            }
            if (owner == null || !owner.getId().equals(stored.getUserId())) {
                fail(callback, "Forbidden: the location belongs to another user");
                return;
            }
            stored.setLatitude(location.getLatitude());
            stored.setLongitude(location.getLongitude());
            stored.setStatus(location.getStatus());
            // Moves it to the end, so that it counts as the most recent.
            _mapLocations.remove(stored.getId());
            _mapLocations.put(stored.getId(), stored);
            ok(callback, withUser(stored));
        }
    }

    public static void getLocations(QBLocationRequestBuilder builder, QBEntityCallback<ArrayList<QBLocation>> callback) {
        synchronized (_mapLocations) {
            ArrayList<QBLocation> arrStored = new ArrayList<QBLocation>(_mapLocations.values());
            ArrayList<QBLocation> arrResult = new ArrayList<QBLocation>();
            for (int i = arrStored.size() - 1; i >= 0 && arrResult.size() < builder.getPerPage(); i--) {
                QBLocation stored = arrStored.get(i);
                if (builder.hasRadius() && distanceKm(builder.getLatitude(), builder.getLongitude(),
                        stored.getLatitude(), stored.getLongitude()) > builder.getRadius()) {
                    continue;
                }
                arrResult.add(withUser(stored));
            }
            ok(callback, arrResult);
        }
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }

    private static QBLocation copy(QBLocation src) {
        QBLocation location = new QBLocation(src.getLatitude(), src.getLongitude(), src.getStatus());
        location.setId(src.getId());
        location.setUserId(src.getUserId());
        return location;
    }

    private static QBLocation withUser(QBLocation stored) {
        QBLocation location = copy(stored);
        location.setUser(QBUsers.findUser(stored.getUserId()));
        return location;
    }
}
