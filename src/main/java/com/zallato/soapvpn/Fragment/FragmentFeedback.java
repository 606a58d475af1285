/*
 * Feedback screen. ButterKnife binds the views when the view is created and releases them in
 * onDestroyView, and the token is read from the local user store at the same time. A tap on send
 * trims both fields and, if neither is blank, posts them with the token as a Bearer header. On
 * success the server message is shown and both fields are cleared, so a second tap cannot resend
 * the same text.
 */
package com.zallato.soapvpn.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zallato.soapvpn.R;
import com.zallato.soapvpn.config.ApiUrl;
import com.zallato.soapvpn.helper.SQLiteHandler;
import com.zallato.soapvpn.model.RegistrationPojo;
import com.zallato.soapvpn.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends a subject and a message to the feedback endpoint with the user token.
 */
public class FragmentFeedback extends Fragment {

    @BindView(R.id.send)
    ImageView send;
    @BindView(R.id.feedback_message_object)
    EditText messageobject;
    @BindView(R.id.feedback_message)
    EditText message;
    Unbinder unbinder;

    String token;

    public FragmentFeedback() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        // The returned Unbinder is kept so onDestroyView can release the bound views; the fragment
        // instance can outlive its view.
        unbinder = ButterKnife.bind(this, view);
        getActivity().setTitle("Feedback");
        token = new SQLiteHandler(getContext()).getUserDetails().get("user_token");

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String subject = messageobject.getText().toString().trim();
                String text = message.getText().toString().trim();
                // Either field being empty after trimming blocks sending, so whitespace-only input
                // counts as empty.
                if (subject.isEmpty() || text.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.str_field_blank, Toast.LENGTH_SHORT).show();
                } else {
                    // The trimmed strings are sent, not the raw field text.
                    sendFeedback(subject, text);
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references bound in onCreateView, since a new view with new bindings is
        // made if the fragment's view is created again.
        unbinder.unbind();
    }

    private void sendFeedback(String subject, String text) {
        ApiUrl.getRegisterApi().feedback("application/json", "Bearer " + token, subject, text).enqueue(new Callback<RegistrationPojo>() {
            @Override
            public void onResponse(Call<RegistrationPojo> call, Response<RegistrationPojo> response) {
                Log.e("Feedback", "" + response.code());
                if (response.isSuccessful()) {
                    Toast.makeText(getActivity(), "" + response.body().getMessage(), Toast.LENGTH_LONG).show();
                    // The fields are cleared only on success, which keeps the text for a retry
                    // after an error answer or a failed call.
                    messageobject.setText("");
                    message.setText("");
                } else {
                    Utils.wrongRequest(response, getActivity());
                }
            }

            @Override
            public void onFailure(Call<RegistrationPojo> call, Throwable t) {
                Toast.makeText(getActivity(), R.string.check_internet, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
