/*
 * Holds the app's custom permission names as string constants under a nested class.
 */
package com.it.lupup;

public final class Manifest { 
  public static final class permission {
    public static final String C2D_MESSAGE="com.it.lupup.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE="com.it.lupup.permission.MAPS_RECEIVE";
  }
}
