package com.quickblox.core.helper;

import java.util.ArrayList;

/**
 * Stand-in for the QuickBlox SDK list of ids (push recipients): a plain ArrayList.
 */
public class StringifyArrayList<T> extends ArrayList<T> {
}
