package com.it.lupup.Fragment.Discount;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.it.lupup.Model.DiscountInfo;
import com.it.lupup.R;

/**
 * Hosts the discount list and detail screens in one child container and swaps between them with
 * replace.
 */
public class DiscountContainer extends Fragment {
    DiscountListListener _objDiscountListListener;
    DiscountDetailListener _objDiscountDetailListener;

    public static DiscountContainer newInstance()
    {
        DiscountContainer fragment = new DiscountContainer();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    public DiscountContainer(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root_view = inflater.inflate(R.layout.fragment_discount_container, container, false);
        _objDiscountListListener = new DiscountListListener();
        _objDiscountDetailListener = new DiscountDetailListener();

        // Each swap, including this first one, goes on the child back stack. onCreateView runs
        // again whenever the view is re-created, which pushes another list.
        Fragment fragment = DiscountList.newInstance(_objDiscountListListener);

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        ft.replace(R.id.id_discount_container, fragment, "").commit();

        return root_view;
    }

    @Override
    public void onStart() {
    	super.onStart();
        FlurryAgent.onStartSession(getActivity(), getResources().getString(R.string.FLURRY_API_KEY));
    }

    @Override
    public void onStop() {
    	super.onStop();
        FlurryAgent.onEndSession(getActivity());
    }
    
    public class DiscountListListener implements DiscountList.OnItemClickListener{
        @Override
        public void onClick(DiscountInfo discountInfo) {
            Fragment fragment = DiscountDetail.newInstance(_objDiscountDetailListener, discountInfo);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            // List to detail slides in from the right; the detail listener below uses the mirrored
            // animations.
            ft.setCustomAnimations(R.anim.pull_in_right, R.anim.pull_out_left);
            ft.addToBackStack(null);
            ft.replace(R.id.id_discount_container, fragment, "").commit();
        }
    }
    
    /**
     * Back from the detail pushes a fresh list rather than popping, so every list and detail round
     * trip adds two back stack entries.
     */
    public class DiscountDetailListener implements DiscountDetail.OnItemClickListener{
        @Override
        public void onClick() {
            Fragment fragment = DiscountList.newInstance(_objDiscountListListener);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.pull_in_left, R.anim.pull_out_right);
            ft.addToBackStack(null);
            ft.replace(R.id.id_discount_container, fragment, "").commit();
        }
    }
}
