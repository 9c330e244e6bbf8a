/*
 * Turns a list of FriendInfo into contact rows that show each friend's name in the shared font and
 * text size. A fresh row is inflated on every getView call. The list reference is shared with the
 * caller: setContactList swaps it and getContactList hands the same object back.
 */
package com.it.lupup.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.it.lupup.Model.FriendInfo;
import com.it.lupup.R;
import com.it.lupup.Utils.AnimateFirstDisplayListener;
import com.it.lupup.Utils.SystemHelper;
import com.it.lupup.Utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class ContactListAdapter extends BaseAdapter{
	
	/**
	 * Static, so the last constructed instance's inflater is used by all instances.
	 */
	private static LayoutInflater inflater=null;
	
    Context context=null;
    
    protected ImageLoader mImageLoader 					   = ImageLoader.getInstance();
    private DisplayImageOptions mOptions 			       = SystemHelper.getDisplayImageOptions();;
    private ImageLoadingListener mAnimateFirstListener     = new AnimateFirstDisplayListener();
    
    /**
     * The constructor replaces this empty list, and getCount needs the replacement to be non-null.
     */
    private ArrayList<FriendInfo> mFriendLists = new ArrayList<FriendInfo>();
    
    
    public ContactListAdapter(Context context, ArrayList<FriendInfo> contacts){
    	
    	this.context 		 = context;
    	this.mFriendLists	 = contacts;
    	this.inflater 	     = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        
    }
    
    /**
     * Swaps the reference only; the list view must be told separately to redraw.
     */
    public void setContactList(ArrayList<FriendInfo> contacts){
    	mFriendLists = contacts;
    }
    
    public ArrayList<FriendInfo> getContactList(){
    	return mFriendLists;
    }
    
    @Override
    public int getCount() {
        return  mFriendLists.size();
    }
   
    @Override
    public Object getItem(int position) {
        return null;
    }
 
    @Override
    public long getItemId(int position) {
        return 0;
    }
 
    
    class Holder{
    	ImageView imgFriend;
    	TextView  txtName;
    	TextView  txtAge;
    }
    
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Not attached to the row, so nothing is reused between calls.
		Holder holder = new Holder();
        
        View rowView;
        
        
        rowView = inflater.inflate(R.layout.fragment_setting_contact_list_item, null);
        
        holder.txtName = (TextView) rowView.findViewById(R.id.id_setting_contact_user_name);
        holder.txtAge  = (TextView) rowView.findViewById(R.id.id_setting_contact_user_age);
        
        holder.txtName.setTypeface(Utils._objFontVeraSeBd);
        holder.txtAge.setTypeface(Utils._objFontVeraSeBd);
        
        holder.txtName.setTextSize(Utils._fFontSize);
        holder.txtAge.setTextSize(Utils._fFontSize);
        
        // The row position indexes the list directly, so it must lie within getCount.
        holder.txtName.setText(mFriendLists.get(position).getFriendName());
        
		return rowView;
	}
	
	
}
