/*
 * Builds one list row per nearby friend held by the NearFriend singleton. Each row shows that
 * friend's name, age, occupation and a photo. The photo is fetched by Universal Image Loader from
 * a URL made of the server image address and the friend's login. The constructor has to run before
 * any row is requested, because it sets the shared inflater and initialises the global
 * ImageLoader. The adapter clears the disk cache on every count and drops each URL from the memory
 * cache before display, so photos are loaded again rather than reused from either cache.
 */
package com.it.lupup.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.it.lupup.Helper.NearFriend;
import com.it.lupup.R;
import com.it.lupup.Utils.AnimateFirstDisplayListener;
import com.it.lupup.Utils.SystemHelper;
import com.it.lupup.Utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

public class FriendListAdapter extends BaseAdapter 
{
	/**
	 * Static, so every adapter instance shares one inflater, and each new adapter replaces it with
	 * one from its own Context.
	 */
	private static LayoutInflater inflater=null;	
	
	Context context = null;
	
	/**
	 * This is the same singleton that the constructor initialises, so the init call there takes
	 * effect for this field too.
	 */
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	
	private DisplayImageOptions mOptions;
	
	private ImageLoadingListener mAnimateFirstListener = new AnimateFirstDisplayListener();
	
	class Holder
	{
		ImageView imgFriend;
		
		TextView txtName;
		TextView txtAge;
		TextView txtOccupation;
		
		RelativeLayout layoutContainer;
	}
	
	public FriendListAdapter(Context context) 
	{
		this.context = context;

		mOptions = SystemHelper.getDisplayImageOptions();
		
		inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		
		// The default configuration is built from the given Context and applied to the
		// process-wide ImageLoader that all callers share.
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context);
		ImageLoader.getInstance().init(config);
	}

	@Override
	public int getCount() 
	{
		
		// This runs every time the list asks for its size, so cached image files are dropped
		// before rows are drawn.
		mImageLoader.clearDiskCache();
		
		// getView indexes this same list by position, so the two must read the same NearFriend
		// list.
		return NearFriend.getInstance().getFriends().size();
	}

	@Override
	public Object getItem(int position) 
	{
		// No row object or distinct id is supplied; every row reports id 0.
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// convertView is ignored and the holder is never stored as a tag, so each call inflates
		// and sets up a brand-new row.
		final Holder holder = new Holder();
		
		View rowView;
		
		rowView = inflater.inflate(R.layout.fragment_invite_adapter_item, null);
		holder.imgFriend = (ImageView) rowView.findViewById(R.id.id_invite_friend_img);
		holder.txtName = (TextView) rowView.findViewById(R.id.id_invite_friend_name);
		holder.txtAge = (TextView) rowView.findViewById(R.id.id_invite_friend_age);
		holder.txtOccupation = (TextView) rowView.findViewById(R.id.id_invite_friend_occupation);		
		holder.layoutContainer = (RelativeLayout) rowView.findViewById(R.id.id_invite_friend_avatar_container);
		
		// The cast requires the avatar container's parent in the row layout to be a LinearLayout.
		// Width and height are 300 and 400 times the shared scale rate; a rate of 0.5 gives 150 by
		// 200 pixels.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.layoutContainer.getLayoutParams();
		params.width = (int) (300 * Utils._fRateCommon);
		params.height = (int) (400 * Utils._fRateCommon);
		holder.layoutContainer.setLayoutParams(params);
		
		holder.imgFriend.setScaleType(ImageView.ScaleType.CENTER_CROP);
		holder.txtName.setTypeface(Utils._objFontVeraSeBd, Typeface.BOLD);
		holder.txtAge.setTypeface(Utils._objFontVeraSeBd, Typeface.BOLD);
		holder.txtOccupation.setTypeface(Utils._objFontVeraSeBd);
		holder.txtName.setTextSize(Utils._fFontSize);
		holder.txtAge.setTextSize(Utils._fFontSize);
		holder.txtOccupation.setTextSize(Utils._fFontSize_20);
		holder.txtName.setText(NearFriend.getInstance().getFriends().get(position).getFriendName());
		// The age is prefixed with a comma so it reads after the name, for example "name, 25".
		holder.txtAge.setText(", " + NearFriend.getInstance().getFriends().get(position).getFriendAge());
		holder.txtOccupation.setText(NearFriend.getInstance().getFriends().get(position).getFriendOccupation());
	
		// For a login "bob" this gives the image address followed by "bob_1.png".
		String strPath = String.format("%s%s_1.png", Utils._serverImgAddress, NearFriend.getInstance().getFriends().get(position).getFriendLogin());
		
		// The URL's bitmap is removed from the memory cache so that displayImage fetches it again
		// instead of showing a cached copy.
		MemoryCacheUtils.removeFromCache(strPath, mImageLoader.getMemoryCache());
		
		mImageLoader.displayImage(strPath, holder.imgFriend, mOptions, mAnimateFirstListener);
		
		return rowView;
	}
}
