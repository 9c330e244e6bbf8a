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
 * Hosts the discount list and detail screens in one child container: a detail replaces the list
 * on the child back stack and back pops it.
 */
public class DiscountContainer extends Fragment {
    // Made with the container, before the child fragments that the system restores attach and
    // take them.
    DiscountListListener _objDiscountListListener = new DiscountListListener();
    DiscountDetailListener _objDiscountDetailListener = new DiscountDetailListener();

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

        // The first list is not put on the child back stack. onCreateView runs again whenever the
        // view is re-created; the child manager then still holds the screen shown, which stays.
        if (getChildFragmentManager().findFragmentById(R.id.id_discount_container) == null) {
            Fragment fragment = DiscountList.newInstance(_objDiscountListListener);

            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(R.id.id_discount_container, fragment, "").commit();
        }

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
            // List to detail slides in from the right; popping back to the list, as the detail
            // listener below does, uses the mirrored animations.
            ft.setCustomAnimations(R.anim.pull_in_right, R.anim.pull_out_left, R.anim.pull_in_left, R.anim.pull_out_right);
            ft.addToBackStack(null);
            ft.replace(R.id.id_discount_container, fragment, "").commit();
        }
    }
    
    /**
     * Back from the detail pops it, so the list it was opened from returns and the back stack
     * does not grow with each round trip.
     */
    public class DiscountDetailListener implements DiscountDetail.OnItemClickListener{
        @Override
        public void onClick() {
            getChildFragmentManager().popBackStack();
        }
    }
}
