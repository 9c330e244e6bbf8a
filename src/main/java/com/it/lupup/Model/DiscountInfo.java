/*
 * A plain value object for a discount offer, with one getter and one setter per field and no
 * checks, defaults or derived values. Whatever a setter receives is what the matching getter
 * returns later.
 */
package com.it.lupup.Model;

import java.io.Serializable;

/**
 * One discount offer from discount.php (see DiscountHolder). Serializable, so that DiscountDetail
 * can keep it in its arguments Bundle.
 */
public class DiscountInfo implements Serializable {

    /**
     * Until a setter runs, the int and double fields read as 0 and the String fields as null,
     * because no constructor sets them.
     */
    private int _id;
    /**
     * setMinAge and setMaxAge accept any int, so nothing here keeps _minAge at or below _maxAge.
     */
    private int _minAge;
    private int _maxAge;
    /**
     * Stored as a free String; no values are checked or normalised.
     */
    private String _gender;
    private String _name;
    private String _summary;
    private String _barCode;
    private String _barCodeImg;
    private String _logoImage;
    private String _redeem;
    /**
     * No range check is applied, and an offer whose position was never set reads as 0.0, 0.0.
     */
    private double _latitude;
    private double _longitude;

    public int getId() {
        return _id;
    }

    public void setId(int value) {
        _id = value;
    }

    public int getMinAge() {
        return _minAge;
    }

    public void setMinAge(int value) {
        _minAge = value;
    }

    public int getMaxAge() {
        return _maxAge;
    }

    public void setMaxAge(int value) {
        _maxAge = value;
    }

    public String getGender() {
        return _gender;
    }

    public void setGender(String value) {
        _gender = value;
    }

    public String getName() {
        return _name;
    }

    public void setName(String value) {
        _name = value;
    }

    public String getSummary() {
        return _summary;
    }

    public void setSummary(String value) {
        _summary = value;
    }

    public String getBarCode() {
        return _barCode;
    }

    public void setBarCode(String value) {
        _barCode = value;
    }

    public String getBarCodeImg() {
        return _barCodeImg;
    }

    public void setBarCodeImg(String value) {
        _barCodeImg = value;
    }

    public String getLogoImage() {
        return _logoImage;
    }

    public void setLogoImage(String value) {
        _logoImage = value;
    }

    public String getRedeem() {
        return _redeem;
    }

    public void setRedeem(String value) {
        _redeem = value;
    }

    public double getLatitude() {
        return _latitude;
    }

    public void setLatitude(double value) {
        _latitude = value;
    }

    public double getLongitude() {
        return _longitude;
    }

    public void setLongitude(double value) {
        _longitude = value;
    }
}
