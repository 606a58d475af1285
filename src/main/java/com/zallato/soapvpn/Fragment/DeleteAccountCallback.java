/*
 * Handles the reply to a request that returns a RegistrationPojo on behalf of a FragmentUser.
 * Either outcome first hides the fragment's progress bar. A successful reply with a non-null
 * message then starts account deletion through the fragment's deleteuser, and any other reply
 * shows a toast.
 */
package com.zallato.soapvpn.Fragment;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zallato.soapvpn.R;
import com.zallato.soapvpn.model.RegistrationPojo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DeleteAccountCallback implements Callback<RegistrationPojo> {
    /**
     * Package-level access to progressBar and deleteuser lets this callback drive the fragment
     * directly.
     */
    final FragmentUser fragment;

    DeleteAccountCallback(FragmentUser fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Call<RegistrationPojo> call, Response<RegistrationPojo> response) {
        fragment.progressBar.setVisibility(View.GONE);
        Log.w("full ", new Gson().toJson(response));
        //check success response
        if (response.isSuccessful()) {
            String msg = response.body().getMessage();
            // A successful reply whose message is null only hides the progress bar.
            if (msg != null) {
                fragment.deleteuser();
            }
        } else {
            Toast.makeText(fragment.getContext(), fragment.getString(R.string.pass_missmatch), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(Call<RegistrationPojo> call, Throwable t) {
        fragment.progressBar.setVisibility(View.GONE);
        // Reached when no HTTP reply arrived at all, so the toast asks about the connection.
        Toast.makeText(fragment.getContext(), fragment.getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
    }
}
