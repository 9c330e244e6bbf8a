package com.quickblox.customobjects.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the QuickBlox SDK custom object: a class name, an id given by the stand-in cloud
 * (QBCustomObjects) and a map of fields.
 */
public class QBCustomObject {

    /**
     * Unlike the SDK's class, this stub keeps no creation or update time, owner id or parent id,
     * only the class name, id, fields and permissions.
     */
    private String _strClassName;
    private String _strCustomObjectId;
    private HashMap<String, Object> _mapFields = new HashMap<String, Object>();
    private QBPermissions _objPermission;

    public QBCustomObject() {
    }

    public QBCustomObject(String className, String id) {
        _strClassName = className;
        _strCustomObjectId = id;
    }

    public String getClassName() {
        return _strClassName;
    }

    public void setClassName(String className) {
        _strClassName = className;
    }

    public String getCustomObjectId() {
        return _strCustomObjectId;
    }

    public void setCustomObjectId(String id) {
        _strCustomObjectId = id;
    }

    public HashMap<String, Object> getFields() {
        return _mapFields;
    }

    public void setFields(Map<String, Object> fields) {
        _mapFields = fields != null ? new HashMap<String, Object>(fields) : new HashMap<String, Object>();
    }

    public void put(String field, Object value) {
        _mapFields.put(field, value);
    }

    public QBPermissions getPermission() {
        return _objPermission;
    }

    public void setPermission(QBPermissions permission) {
        _objPermission = permission;
    }
}
