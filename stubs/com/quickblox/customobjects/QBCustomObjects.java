package com.quickblox.customobjects;

import static com.quickblox.core.QBMainThread.fail;
import static com.quickblox.core.QBMainThread.ok;

import android.text.TextUtils;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.request.QBRequestUpdateBuilder;
import com.quickblox.customobjects.model.QBCustomObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the QuickBlox SDK custom objects API together with its cloud: objects live in
 * this JVM's memory per class name, under ids given on create. Callers get copies (list values
 * copied too), so their changes reach the store only through updateObject. Callbacks are posted
 * to the main thread.
 */
public class QBCustomObjects {

    private static final Object LOCK = new Object();
    private static final HashMap<String, HashMap<String, QBCustomObject>> _mapClasses = new HashMap<String, HashMap<String, QBCustomObject>>();
    private static long _nLastId = 0;

    public static void createObject(QBCustomObject object, QBEntityCallback<QBCustomObject> callback) {
        synchronized (LOCK) {
            if (TextUtils.isEmpty(object.getClassName())) {
                fail(callback, "class name is required");
                return;
            }
            QBCustomObject stored = copy(object);
            stored.setCustomObjectId(String.format("%024x", ++_nLastId));
            HashMap<String, QBCustomObject> mapObjects = _mapClasses.get(object.getClassName());
            if (mapObjects == null) {
                mapObjects = new HashMap<String, QBCustomObject>();
                _mapClasses.put(object.getClassName(), mapObjects);
            }
            mapObjects.put(stored.getCustomObjectId(), stored);
            ok(callback, copy(stored));
        }
    }

    public static void getObject(QBCustomObject object, QBEntityCallback<QBCustomObject> callback) {
        synchronized (LOCK) {
            QBCustomObject stored = find(object);
            if (stored == null) {
                fail(callback, String.format("%s object '%s' not found", object.getClassName(), object.getCustomObjectId()));
                return;
            }
            ok(callback, copy(stored));
        }
    }

    /**
     * Replaces the fields that the object carries; the other stored fields stay. The builder may
     * be null.
     */
    public static void updateObject(QBCustomObject object, QBRequestUpdateBuilder builder, QBEntityCallback<QBCustomObject> callback) {
        synchronized (LOCK) {
            QBCustomObject stored = find(object);
            if (stored == null) {
                fail(callback, String.format("%s object '%s' not found", object.getClassName(), object.getCustomObjectId()));
                return;
            }
            for (Map.Entry<String, Object> entry : object.getFields().entrySet()) {
                stored.put(entry.getKey(), copyValue(entry.getValue()));
            }
            if (object.getPermission() != null) stored.setPermission(object.getPermission());
            ok(callback, copy(stored));
        }
    }

    private static QBCustomObject find(QBCustomObject object) {
        HashMap<String, QBCustomObject> mapObjects = _mapClasses.get(object.getClassName());
        return mapObjects != null && object.getCustomObjectId() != null ? mapObjects.get(object.getCustomObjectId()) : null;
    }

    private static QBCustomObject copy(QBCustomObject src) {
        QBCustomObject object = new QBCustomObject(src.getClassName(), src.getCustomObjectId());
        for (Map.Entry<String, Object> entry : src.getFields().entrySet()) {
            object.put(entry.getKey(), copyValue(entry.getValue()));
        }
        object.setPermission(src.getPermission());
        return object;
    }

    // Lists are copied, so an ArrayList<String> put in reads back as a separate ArrayList<String>.
    @SuppressWarnings("unchecked")
    private static Object copyValue(Object value) {
        return value instanceof ArrayList ? new ArrayList<Object>((ArrayList<Object>) value) : value;
    }
}
