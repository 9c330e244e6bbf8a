/*
 * Serves a friend's avatar pictures as pager pages. Each page is inflated on demand, and its image
 * is loaded from the server by position and the login at that index. A tap on any page opens the
 * full-size viewer. The pager keeps and removes pages by the view object that instantiateItem
 * returns.
 */
package com.it.lupup.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.it.lupup.Activity.ImageActivity;
import com.it.lupup.R;
import com.it.lupup.Utils.SystemHelper;
import com.it.lupup.Utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Avatar pages of one friend: the list holds the friend's login once per avatar, and page n shows
 * <image address><login>_<n+1>.png. Tapping a page opens ImageActivity with extras "Name" (the
 * login) and "Count" (the number of pages).
 */
public class FriendImageAdapter extends PagerAdapter {

    private Context _objContext;
    private ArrayList<String> _objLogins;

    public FriendImageAdapter(Context context, ArrayList<String> logins) {
        _objContext = context;
        _objLogins = logins;
    }

    @Override
    public int getCount() {
        // One page per entry in the login list, so a friend with three avatars needs the login
        // three times.
        return _objLogins.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the page view itself, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View objPage = LayoutInflater.from(_objContext).inflate(R.layout.friend_image_page, container, false);
        ImageView objImage = (ImageView) objPage.findViewById(R.id.id_friend_image_page_img);

        // Final so that the click listener can capture it.
        final String strLogin = _objLogins.get(position);
        // The number is one-based. For example, login "abc" at position 0 loads <image
        // address>abc_1.png.
        String strPath = Utils._serverImgAddress + strLogin + "_" + (position + 1) + ".png";
        ImageLoader.getInstance().displayImage(strPath, objImage, SystemHelper.getDisplayImageOptions());

        objPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent objIntent = new Intent(_objContext, ImageActivity.class);
                objIntent.putExtra("Name", strLogin);
                objIntent.putExtra("Count", _objLogins.size());
                _objContext.startActivity(objIntent);
            }
        });

        // The view is inflated without attaching, then added here by hand, because the pager
        // expects instantiateItem to add the page.
        container.addView(objPage);
        return objPage;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
