package com.zallato.soapvpn.Fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the fragments that need their hosting activity and the context they were attached to.
 */
public abstract class AbstractFragment extends Fragment {

    protected Context mContext;
    private FragmentActivity myActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Neither field is cleared on detach, so both keep the values of the last attach.
        mContext = context;
        myActivity = getActivity();
    }

    /**
     * The activity kept from onAttach, so answers that arrive after the user left the screen
     * still find it.
     */
    public FragmentActivity getMyActivity() {
        return myActivity;
    }
}
