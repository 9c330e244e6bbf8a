package com.quickblox.customobjects.model;

/**
 * Stand-in for the QuickBlox SDK custom object permissions: the values are only kept, not enforced.
 */
public class QBPermissions {

    private String _strReadPermission;
    private String _strUpdatePermission;

    public void setReadPermission(String permission) {
        _strReadPermission = permission;
    }

    public void setUpdatePermission(String permission) {
        _strUpdatePermission = permission;
    }
}
