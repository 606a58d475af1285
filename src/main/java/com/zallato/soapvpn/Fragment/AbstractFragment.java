package com.zallato.soapvpn.Fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the fragments that need their hosting activity and the context they were attached to.
 */
public abstract class AbstractFragment extends Fragment {

    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    public FragmentActivity getMyActivity() {
        return getActivity();
    }
}
