package com.it.lupup.Fragment.InviteFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.it.lupup.Model.FriendInfo;
import com.it.lupup.R;
import com.it.lupup.Utils.Utils;

public class InviteFragment extends Fragment {
    /**
     * Made with this fragment and handed to each child screen, also to those that onCreate
     * restores, in their onAttach; all navigation between child screens goes through these
     * listeners.
     */
    ItemClickListener _objItemClickListener = new ItemClickListener();
    OnBackClickListener _objBackClickListener = new OnBackClickListener();
    FragmentSendListener _objFragmentSendListener = new FragmentSendListener();

    public static InviteFragment newInstance() {
        InviteFragment fragment = new InviteFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_invite, container, false);

        // Screens are swapped inside R.id.fragmentContainer with the child fragment manager, and
        // each swap is added to the back stack. A new view keeps the screen that is already there.
        if (getChildFragmentManager().findFragmentById(R.id.fragmentContainer) == null) {
            Fragment fragment = FriendListFragment.newInstance(_objItemClickListener);
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.replace(R.id.fragmentContainer, fragment, "").commit();
        }

        return view;
    }

    public class ItemClickListener implements FriendListFragment.OnItemClickListener {
        @Override
        public void onClick(final FriendInfo objFriendInfo) {
            Fragment fragment;
            FragmentTransaction fragmentTransaction;

            // null means the list load failed or found no one, and shows EmptyFriendFragment.
            if (objFriendInfo != null) {
                // Stored before branching because the send screen (ITEM_INVITE_SEND) and the return
                // to the invite screen (ITEM_SEND_INVITE_CANCEL) read the friend from Utils rather
                // than from this call.
                Utils._objFriendInfo = objFriendInfo;
                // States 1 and 2 post message 3, and state 3 posts message 4, to the main handler
                // instead of changing the child screen. State 0 opens the invite screen; any other
                // state does nothing.
                if (Utils.getFriendState(objFriendInfo) == 1 || Utils.getFriendState(objFriendInfo) == 2) {
                    Utils._mainHandler.sendEmptyMessage(3);

                } else if (Utils.getFriendState(objFriendInfo) == 0) {
                    fragment = FriendInviteFragment.newInstance(_objBackClickListener, objFriendInfo);
                    fragmentTransaction = getChildFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.pull_in_right, R.anim.pull_out_left);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.replace(R.id.fragmentContainer, fragment, "").commit();
                } else if (Utils.getFriendState(objFriendInfo) == 3) {
                    Utils._mainHandler.sendEmptyMessage(4);
                }
            } else {
                fragment = EmptyFriendFragment.newInstance();
                fragmentTransaction = getChildFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.pull_in_right, R.anim.pull_out_left);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.replace(R.id.fragmentContainer, fragment, "").commit();
            }
        }
    }

    public class OnBackClickListener implements FriendInviteFragment.OnBackClickListener {
        @Override
        public void onClick(int nSel) {
            Fragment fragment;
            FragmentTransaction fragmentTransaction;

            // ITEM_INVITE_SEND moves forward to the send screen and ITEM_INVITE_BACK returns to the
            // list; other codes are ignored. Backward moves use the left-side animations.
            switch (nSel) {
                case FriendInviteFragment.ITEM_INVITE_SEND: // go to the send screen
                    fragment = FriendInviteSendFragment.newInstance(_objFragmentSendListener, Utils._objFriendInfo);
                    fragmentTransaction = getChildFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.pull_in_right, R.anim.pull_out_left);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.replace(R.id.fragmentContainer, fragment, "").commit();
                    break;
                case FriendInviteFragment.ITEM_INVITE_BACK: // back to the friend list
                    // A new list fragment gets the click listener and reloads only if the shared
                    // friend list is empty.
                    fragment = FriendListFragment.newInstance(_objItemClickListener);
                    fragmentTransaction = getChildFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.pull_in_left, R.anim.pull_out_right);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.replace(R.id.fragmentContainer, fragment, "").commit();
                    break;
            }
        }
    }

    public class FragmentSendListener implements FriendInviteSendFragment.OnItemClickListener {
        @Override
        public void onClick(int nSel) {
            Fragment fragment;
            FragmentTransaction fragmentTransaction;

            // ITEM_SEND_INVITE_CANCEL returns to the invite screen for the stored friend and
            // ITEM_SEND_INVITE returns to the list; other codes are ignored.
            switch (nSel) {
                case FriendInviteSendFragment.ITEM_SEND_INVITE_CANCEL: // back to the invite screen
                    fragment = FriendInviteFragment.newInstance(_objBackClickListener, Utils._objFriendInfo);
                    fragmentTransaction = getChildFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.pull_in_left, R.anim.pull_out_right);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.replace(R.id.fragmentContainer, fragment, "").commit();
                    break;
                case FriendInviteSendFragment.ITEM_SEND_INVITE: // back to the friend list
                    fragment = FriendListFragment.newInstance(_objItemClickListener);
                    fragmentTransaction = getChildFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.pull_in_left, R.anim.pull_out_right);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.replace(R.id.fragmentContainer, fragment, "").commit();
                    break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Call FlurryAgent.onStartSession to start tracking.
        FlurryAgent.onStartSession(getActivity(), getResources().getString(R.string.FLURRY_API_KEY));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends the session started in onStart.
        FlurryAgent.onEndSession(getActivity());
    }
}
