/*
 * Shows each DiscountInfo as a fixed-size card with a logo, name, summary and action button, all
 * sizes scaled by Utils._fRateCommon. The logo URL joins the discount server address and the logo
 * file name. getCount clears the image loader's disk cache and getView drops the logo from the
 * memory cache first, so each logo is loaded again rather than served from cache. Tapping a card's
 * button reports the card's position to the OnItemClickListener given to the constructor.
 */
package com.it.lupup.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.it.lupup.Model.DiscountInfo;
import com.it.lupup.R;
import com.it.lupup.Utils.AnimateFirstDisplayListener;
import com.it.lupup.Utils.SystemHelper;
import com.it.lupup.Utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.ArrayList;

public class DiscountListAdapter extends BaseAdapter{
    private static LayoutInflater inflater=null;
    
    Context context=null;
    
    private ArrayList<DiscountInfo> _discounts = new ArrayList<DiscountInfo>();
    
    protected ImageLoader mImageLoader 					   = ImageLoader.getInstance();
    private DisplayImageOptions mOptions 			       = SystemHelper.getDisplayImageOptions();;
    private ImageLoadingListener mAnimateFirstListener     = new AnimateFirstDisplayListener();
    
    
    /**
     * Receives the position of the card whose button was tapped.
     */
    public static interface OnItemClickListener{
    	public void onClick(int nPos);
    }
    
    /**
     * The listener passed to this adapter's constructor; each card's button reports to it.
     */
    OnItemClickListener _objDiscountAdapterListener;
    
    public DiscountListAdapter(Context context, ArrayList<DiscountInfo> discounts, OnItemClickListener listener){
        this.context 		 = context;
        this._discounts		 = discounts;
        
        this.inflater 	     = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        
        _objDiscountAdapterListener = listener;
    }
    
    public View.OnClickListener _listener;
    
    public 	void setItemClickListener(View.OnClickListener listener){
    	_listener = listener;
    }
    
    /**
     * Swaps the reference only; the list view is not notified here.
     */
    public void setDiscounts(ArrayList<DiscountInfo> discounts){
    	this._discounts = discounts;
    }
    
    public ArrayList<DiscountInfo> getDiscounts(){
    	return _discounts;
    }
    
    @Override
    public int getCount() {
    	// The list view calls getCount on each layout pass, so the shared loader's disk cache is
    	// cleared each time, for every screen using that singleton.
    	mImageLoader.clearDiskCache();
        return _discounts.size();
    }
   
    @Override
    public Object getItem(int position) {
        return null;
    }
 
    @Override
    public long getItemId(int position) {
        return 0;
    }
 
    
    /**
     * Filled per call and never stored on the row.
     */
    class Holder{
    	ImageView 	  imgDiscount;
    	TextView  	  txtName;
    	RelativeLayout layoutDiscount;
    	TextView	txtDescription;
    	Button		btnAction;
    	
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        
        View rowView;
        
        
        rowView = inflater.inflate(R.layout.fragment_discount_list_item, null);
        
        holder.imgDiscount       = (ImageView) rowView.findViewById(R.id.id_discount_item_img);
        holder.txtName  		 = (TextView) rowView.findViewById(R.id.id_discount_item_name);
        holder.layoutDiscount  	 = (RelativeLayout) rowView.findViewById(R.id.id_discount_item_container);
        holder.btnAction	  	 = (Button) rowView.findViewById(R.id.id_discount_item_action);
        holder.txtDescription 	 = (TextView) rowView.findViewById(R.id.id_discount_item_description);
        
        holder.txtName.setTypeface(Utils._objFontVeraSeBd);
        holder.txtName.setTextSize(Utils._fFontSize);
        
        holder.txtDescription.setTypeface(Utils._objFontVeraSeBd);
        holder.txtDescription.setTextSize(Utils._fFontSize);
        
        // With a rate of 2 the card is 604 by 824 and its logo 512 by 240, placed 40 in from the
        // left and top.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.layoutDiscount.getLayoutParams();
        linearParams.width = (int) (302 * Utils._fRateCommon);
        linearParams.height = (int) (412 * Utils._fRateCommon);
        holder.layoutDiscount.setLayoutParams(linearParams);
        
        android.widget.RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.imgDiscount.getLayoutParams();
        params.width      = (int) (256 * Utils._fRateCommon);
        params.height     = (int) (120 * Utils._fRateCommon);
        params.leftMargin = (int) (20 * Utils._fRateCommon);
        params.topMargin  = (int) (20 * Utils._fRateCommon);
        holder.imgDiscount.setLayoutParams(params);
        // The two parts are joined with no separator, so one of them must supply the slash.
        String strPath = String.format("%s%s", Utils._serverDiscount, _discounts.get(position).getLogoImage());
        
        // Removes the memory-cached bitmaps for this URL so that displayImage loads it afresh.
        MemoryCacheUtils.removeFromCache(strPath, mImageLoader.getMemoryCache());
        
        mImageLoader.displayImage(strPath, holder.imgDiscount, mOptions, mAnimateFirstListener);
       
        
        // Name and summary sit 150 and 185 down, below the logo, which ends at 20 + 120 = 140.
        android.widget.RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) holder.txtName.getLayoutParams();
        params1.width       = (int) (240 * Utils._fRateCommon);
        params1.leftMargin  = (int) (25 * Utils._fRateCommon);
        params1.topMargin   = (int) (150 * Utils._fRateCommon);
        holder.txtName.setLayoutParams(params1);
        holder.txtName.setText(_discounts.get(position).getName());
        
        android.widget.RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) holder.txtDescription.getLayoutParams();
        params2.width       = (int) (240 * Utils._fRateCommon);
        params2.leftMargin  = (int) (25 * Utils._fRateCommon);
        params2.topMargin   = (int) (185 * Utils._fRateCommon);
        holder.txtDescription.setLayoutParams(params2);
        holder.txtDescription.setText(_discounts.get(position).getSummary());
        
        android.widget.RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) holder.btnAction.getLayoutParams();
        // A left margin of 84 centres the 133-wide button in the 302-wide card: (302 - 133) / 2 =
        // 84.5, cut to 84.
        params3.height      = (int) (76 * Utils._fRateCommon);
        params3.width	  	= (int) (133 * Utils._fRateCommon);
        params3.leftMargin  = (int) (84 * Utils._fRateCommon);
        params3.topMargin   = (int) (305 * Utils._fRateCommon);
        
        holder.btnAction.setLayoutParams(params3);
        
    	// The final position is captured per row, and since each call inflates a new row, every
    	// button reports its own card.
    	holder.btnAction.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Requires a non-null listener to have been passed to the constructor, or the click
				// throws.
				_objDiscountAdapterListener.onClick(position);
			}
    		
    	});
    	
        return rowView;
    }
}
