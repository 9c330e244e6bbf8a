package com.quickblox.core.request;

/**
 * Stand-in for the QuickBlox SDK query rule: a name/value pair, e.g. ("order", "desc date created_at").
 */
public class GenericQueryRule {

    private final String _strName;
    private final String _strValue;

    public GenericQueryRule(String name, String value) {
        _strName = name;
        _strValue = value;
    }

    public String getName() {
        return _strName;
    }

    public String getValue() {
        return _strValue;
    }
}
