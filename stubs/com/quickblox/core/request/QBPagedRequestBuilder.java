package com.quickblox.core.request;

import java.util.ArrayList;

/**
 * Stand-in for the QuickBlox SDK paging request: page (from 1), page size (default 10) and
 * query rules, read by the in-memory users stand-in.
 */
public class QBPagedRequestBuilder {

    private int _nPage = 1;
    private int _nPerPage = 10;
    private ArrayList<GenericQueryRule> _arrRules = new ArrayList<GenericQueryRule>();

    public void setPage(int page) {
        _nPage = page;
    }

    public void setPerPage(int perPage) {
        _nPerPage = perPage;
    }

    public void setRules(ArrayList<GenericQueryRule> rules) {
        _arrRules = rules != null ? rules : new ArrayList<GenericQueryRule>();
    }

    public int getPage() {
        return _nPage;
    }

    public int getPerPage() {
        return _nPerPage;
    }

    public ArrayList<GenericQueryRule> getRules() {
        return _arrRules;
    }
}
