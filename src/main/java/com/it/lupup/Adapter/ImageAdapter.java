package com.it.lupup.Adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.it.lupup.R;
import com.it.lupup.Utils.SystemHelper;
import com.it.lupup.Utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Full-size images of one friend: page n shows <image address><name>_<n+1>.png, for count pages.
 * Each page's close button calls the listener given to setButtonListener.
 */
public class ImageAdapter extends PagerAdapter {

    private Context _objContext;
    private String _strName;
    private int _nCount;
    private DisplayImageOptions _objOptions;
    private View.OnClickListener _objButtonListener;

    /**
     * options: how the images are shown; null uses the app's default
     * (SystemHelper.getDisplayImageOptions()).
     */
    public ImageAdapter(Context context, String name, int count, DisplayImageOptions options) {
        _objContext = context;
        _strName = name;
        _nCount = count;
        _objOptions = options != null ? options : SystemHelper.getDisplayImageOptions();
    }

    public void setButtonListener(View.OnClickListener listener) {
        _objButtonListener = listener;
    }

    @Override
    public int getCount() {
        return _nCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View objPage = LayoutInflater.from(_objContext).inflate(R.layout.image_page, container, false);
        ImageView objImage = (ImageView) objPage.findViewById(R.id.id_image_page_img);
        View objClose = objPage.findViewById(R.id.id_image_page_close);

        String strPath = Utils._serverImgAddress + _strName + "_" + (position + 1) + ".png";
        ImageLoader.getInstance().displayImage(strPath, objImage, _objOptions);

        objClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so the listener may be set after the pages exist.
                _objButtonListener.onClick(v);
            }
        });

        container.addView(objPage);
        return objPage;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
