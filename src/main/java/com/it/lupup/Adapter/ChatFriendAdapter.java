/*
 * Builds one row per FriendInfo for a chat friend list: an avatar loaded by URL, the friend's
 * name, and an action icon chosen and sized by the friend's member state. A new row is inflated on
 * every getView call, so convertView is never reused. One shared click listener, set through the
 * constructor or setButtonListener, is attached to each row's action container. setContactUsers
 * only swaps the list reference and does not notify the list view itself.
 */
package com.it.lupup.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

import java.util.List;

public class ChatFriendAdapter extends BaseAdapter{
	/**
	 * Static, so every instance shares one inflater, replaced by each constructor with one from
	 * its own context.
	 */
	private static LayoutInflater inflater=null;
	
    Context context=null;
    
    protected ImageLoader mImageLoader 					   = ImageLoader.getInstance();
    private DisplayImageOptions mOptions 			       = SystemHelper.getDisplayImageOptions();;
    private ImageLoadingListener mAnimateFirstListener     = new AnimateFirstDisplayListener();
    
    private List<FriendInfo> _arrContactFriend;
    
    public View.OnClickListener listener;
    
    public ChatFriendAdapter(Context context, List<FriendInfo> contactFriends, View.OnClickListener listener){
        this.context 		 = context;
        this._arrContactFriend  = contactFriends;
        
        this.inflater 	     = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        this.listener 		 = listener;
        
        // Initialises the global ImageLoader singleton that mImageLoader already refers to, using
        // the default configuration.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        
    }
    
    public void setContactUsers(List<FriendInfo> contactFriends){
    	_arrContactFriend  = contactFriends;
    }
    
    public void setButtonListener(View.OnClickListener listener){
    	this.listener = listener;
    }
    
    @Override
    public int getCount() {
        // The list must be non-null; an empty list yields no rows.
        return  _arrContactFriend.size();
    }
   
    @Override
    public Object getItem(int position) {
        // Items are not exposed through the adapter; every position gives null here and 0 as its
        // id.
        return null;
    }
 
    @Override
    public long getItemId(int position) {
        return 0;
    }
 
    
    /**
     * Filled on each getView call but never attached to the row, so it only groups that call's
     * view lookups.
     */
    class Holder{
    	public ImageView imgFriendAvatar;
    	public TextView  txtFriendName;
    	public ImageView imgAction;
    	public LinearLayout container;
    }
    
    @Override
	public View getView(final int nPos, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        
        View rowView;
        
        
        rowView = inflater.inflate(R.layout.fragment_chat_friend_list_adapter, null);
        
        holder.imgFriendAvatar = (ImageView) rowView.findViewById(R.id.id_chat_friend_list_avatar);
        holder.txtFriendName   = (TextView)  rowView.findViewById(R.id.id_chat_friend_list_name);
        holder.imgAction	   = (ImageView) rowView.findViewById(R.id.id_chat_friend_list_action);
        
        FriendInfo friend = _arrContactFriend.get(nPos);
		// The URL is the server image address followed by the login and "_1.png"; login user7
		// gives <address>user7_1.png.
		String strPath 	  = String.format("%s%s_1.png", Utils._serverImgAddress, friend.getFriendLogin());
		mImageLoader.displayImage(strPath, holder.imgFriendAvatar, mOptions, mAnimateFirstListener);
		
		holder.txtFriendName.setTextSize(Utils._fFontSize);
		holder.txtFriendName.setTypeface(Utils._objFontVeraSeBd);
		holder.txtFriendName.setText(friend.getFriendName());
		
		RelativeLayout relative = (RelativeLayout) rowView.findViewById(R.id.id_setting_user_profile_avatar_container);
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) relative.getLayoutParams();
        linearParams.width = (int) (120 * Utils._fRateCommon);
        linearParams.height = (int) (120 * Utils._fRateCommon);
        relative.setLayoutParams(linearParams);
		
        
        LinearLayout.LayoutParams linearParams1 = (LinearLayout.LayoutParams) holder.imgAction.getLayoutParams();
        // A member state of open, add or pending picks the icon and its size; any other state
        // keeps the layout's icon and size, and a null state throws here.
        if(friend.getMemberState().equals("open")){
        	
        	holder.imgAction.setImageResource(R.drawable.chat_open);
        	linearParams1.width = (int) (161 * Utils._fRateCommon);
            linearParams1.height = (int) (43 * Utils._fRateCommon);
        }else if(friend.getMemberState().equals("add")){
        	
        	holder.imgAction.setImageResource(R.drawable.chat_friend_del);
        	linearParams1.width = (int) (43 * Utils._fRateCommon);
            linearParams1.height = (int) (43 * Utils._fRateCommon);
        }else if(friend.getMemberState().equals("pending")){
        	
        	// With a rate of 1.5 the pending icon becomes (int)184.5 = 184 wide and (int)49.5 = 49
        	// high.
        	holder.imgAction.setImageResource(R.drawable.pending);
        	linearParams1.width = (int) (123 * Utils._fRateCommon);
            linearParams1.height = (int) (33 * Utils._fRateCommon);
        }
        
        holder.imgAction.setLayoutParams(linearParams1);
        
        
        holder.container = (LinearLayout) rowView.findViewById(R.id.id_chat_friend_list_action_container);
        // The listener receives the container view; the row position is not attached to it here.
        holder.container.setOnClickListener(listener);
        
        return rowView;
    }
}
