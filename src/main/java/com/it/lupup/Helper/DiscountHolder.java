/*
 * Holds the discounts that apply to the current user in one shared, lazily created list.
 * setDiscounts replaces the list from a server JSON reply and keeps only entries whose gender and
 * age range fit the profile in Utils._objPersonInfo. getDiscounts hands that same list to readers.
 */
package com.it.lupup.Helper;

import com.it.lupup.Model.DiscountInfo;
import com.it.lupup.Utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscountHolder {

    private static DiscountHolder _instance;
    private ArrayList<DiscountInfo> _arrDiscounts;

    private DiscountHolder(){
        _arrDiscounts = new ArrayList<>();
    }

    public synchronized static DiscountHolder getInstance(){
        if(_instance == null){
            _instance = new DiscountHolder();
        }
        return _instance;
    }

    public ArrayList<DiscountInfo> getDiscounts(){

        return _arrDiscounts;
    }

    public void setDiscounts(String jsonString){

        // The list is emptied before parsing, so a reply that fails to parse leaves it empty or
        // holding only the entries read before the failure.
        _arrDiscounts.clear();

        try {

            JSONObject jsonObject = new JSONObject(jsonString);
            // A reply with no "code" key throws here and ends with an empty list.
            String code = jsonObject.getString("code");

            if(code != null && code.equals("success")){

                // The profile age is read once as an int, so the profile must be set before this
                // runs.
                int age = Integer.parseInt(Utils._objPersonInfo.getFriendAge());

                JSONArray jsonArray = jsonObject.getJSONArray("discount");
                for(int i = 0; i < jsonArray.length(); i ++){

                    JSONObject data = jsonArray.getJSONObject(i);

                    DiscountInfo discount = new DiscountInfo();
                    discount.setId(data.getInt("id"));
                    discount.setMinAge(data.getInt("minAge"));
                    discount.setMaxAge(data.getInt("maxAge"));
                    discount.setGender(data.getString("gender"));
                    // Only the first character of the discount gender is compared, so "male" or
                    // "m" matches a profile gender of "m", while a longer profile value such as
                    // "male" matches nothing.
                    if(discount.getGender().substring(0, 1).equals(Utils._objPersonInfo.getGender())){

                        // Both bounds are inclusive: with minAge 18 and maxAge 30, ages 18 through
                        // 30 pass and 31 does not.
                        if((age >= discount.getMinAge()) && (age <= discount.getMaxAge())){

                            // The barcode image and the logo are optional and read as "" when
                            // missing. Any other missing key here throws, which skips this entry
                            // and every entry after it.
                            discount.setName(data.getString("name"));
                            discount.setSummary(data.getString("summary"));
                            discount.setBarCode(data.getString("barcode"));
                            discount.setBarCodeImg(data.optString("imgBarcode"));
                            discount.setLogoImage(data.optString("logo"));
                            discount.setRedeem(data.getString("redeem"));
                            discount.setLatitude(data.getDouble("lat"));
                            discount.setLongitude(data.getDouble("lng"));

                            _arrDiscounts.add(discount);
                        }
                    }
                }
            } else if(code.equals("fail")){
            }
        } catch (JSONException e) {

        }
    }
}
