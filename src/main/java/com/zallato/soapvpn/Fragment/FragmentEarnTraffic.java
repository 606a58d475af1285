/*
 * Manages invitations for the signed-in user. On creation it loads the invited friends into a list
 * and shows their count. A code button opens a dialog whose text is sent to the server, and an add
 * button fetches the user's invitation message and personal code and opens a share screen with
 * them. Every request authenticates with the static MainActivity.token and shares one progress
 * bar, shown before the call and hidden when it returns. Responses that carry a current bonus
 * store it in preferences under "pref_bonus_code", and Back closes the host activity and
 * relaunches MainActivity.
 */
package com.zallato.soapvpn.Fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zallato.soapvpn.MainActivity;
import com.zallato.soapvpn.R;
import com.zallato.soapvpn.SharerScreen;
import com.zallato.soapvpn.adapter.InvitedUserAdapter;
import com.zallato.soapvpn.config.ApiUrl;
import com.zallato.soapvpn.model.InvitationsPojo;
import com.zallato.soapvpn.model.InvitePojo;
import com.zallato.soapvpn.utils.Utils;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentEarnTraffic extends Fragment {
    Button btnCode;
    /**
     * Holds the last text submitted from the code dialog; it starts empty and is set only when
     * that text is non-empty.
     */
    String invite_code = "";

    ListView lv_friends;
    InvitedUserAdapter invitedUserAdapter;
    ProgressBar pb_invite;
    TextView tv_earned_number;
    TextView txtNoItems;
    Button btn_add_user;

    public FragmentEarnTraffic() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_fragment_earn_traffic, container, false);
        getActivity().setTitle("Earn Free Traffic");

        // Focus on the root view lets its key listener see Back, which is consumed on key-down
        // only.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().finish();
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                    return true;
                }
                return false;
            }
        });

        tv_earned_number = view.findViewById(R.id.tv_earned_number);
        btnCode = view.findViewById(R.id.btnCode);
        txtNoItems = view.findViewById(R.id.txtNoItems);
        btnCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

                LayoutInflater inflater = getLayoutInflater();
                // The dialog is built fresh on each click with a custom title and body, and the
                // body's single field supplies the code.
                View alertDialogLayout = inflater.inflate(R.layout.invite_user_dialog_title, null);
                alertDialog.setCustomTitle(alertDialogLayout);

                LayoutInflater layoutinflater = getLayoutInflater();
                View alertlayout = layoutinflater.inflate(R.layout.invite_user_dialog, null);
                final EditText et_invite_email = alertlayout.findViewById(R.id.et_invite_email);

                alertDialog.setView(alertlayout);

                alertDialog.setPositiveButton("Add", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty entry only shows a toast and sends nothing; any other text,
                        // including spaces alone, is sent as is. Either way the dialog closes.
                        if (et_invite_email.getText().toString().equals("")) {
                            Toast.makeText(getActivity(), "Enter correct email.", Toast.LENGTH_LONG).show();
                        } else {
                            invite_code = et_invite_email.getText().toString();

                            sendCode(invite_code);
                        }
                        dialog.dismiss();
                    }
                });

                alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // Not cancelable, so Back or a tap outside leaves it open; only Add or Cancel
                // close it.
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
        });

        btn_add_user = view.findViewById(R.id.btn_add_user);
        btn_add_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendInvite();

            }
        });

        pb_invite = view.findViewById(R.id.pb_invite);

        lv_friends = view.findViewById(R.id.lv_friends);

        // A placeholder until loadInvitations reports; it stays "0/0" when the list is empty or
        // the request fails.
        tv_earned_number.setText("0/0");

        // Called last, after every view is looked up: it shows pb_invite at once, and its callback
        // uses the list, empty-text and counter views.
        loadInvitations();

        return view;
    }

    /**
     * Calls the same invite endpoint as loadInvitations, but on success first opens SharerScreen
     * with the invitation message and personal code, then refreshes the list. It neither updates
     * the earned counter nor stores the bonus.
     */
    private void sendInvite() {
        pb_invite.setVisibility(View.VISIBLE);

        ApiUrl.getRegisterApi().invite("application/json", "Bearer " + MainActivity.token).enqueue(new Callback<InvitePojo>() {
            @Override
            public void onResponse(Call<InvitePojo> call, Response<InvitePojo> response) {
                Log.w("full ", "" + response.code());
                // Dropped if the fragment was detached while waiting, since getActivity() would
                // then be null.
                if (!isAdded()) return;

                pb_invite.setVisibility(View.GONE);

                if (response.isSuccessful()) {
                    Intent intent = new Intent(getActivity(), SharerScreen.class);
                    intent.putExtra("invite_msg", response.body().getInvitation_message());
                    intent.putExtra("personal_code", response.body().getPersonal_code());
                    startActivity(intent);

                    // A null list and an empty list both end with the empty-state text shown and
                    // the list hidden; in the empty case the visibility set just below is undone.
                    if (response.body().getFriends() != null) {

                        txtNoItems.setVisibility(View.GONE);
                        lv_friends.setVisibility(View.VISIBLE);

                        List friends = response.body().getFriends();
                        if (friends.size() > 0) {
                            txtNoItems.setVisibility(View.GONE);
                            lv_friends.setVisibility(View.VISIBLE);

                            invitedUserAdapter = new InvitedUserAdapter(getActivity(),
                                    friends);
                            lv_friends.setAdapter(invitedUserAdapter);
                            invitedUserAdapter.notifyDataSetChanged();
                        } else {
                            txtNoItems.setVisibility(View.VISIBLE);
                            lv_friends.setVisibility(View.GONE);
                        }
                    } else {
                        txtNoItems.setVisibility(View.VISIBLE);
                        lv_friends.setVisibility(View.GONE);
                    }
                } else {
                    // Every unsuccessful status gets this same toast.
                    Toast.makeText(getActivity(), "You entered invalid email. Check the email and try again.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<InvitePojo> call, Throwable t) {
                if (!isAdded()) return;
                pb_invite.setVisibility(View.GONE);
                Toast.makeText(getContext(), R.string.check_internet, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs once from onCreateView. For a non-empty friend list it sets the counter to the list
     * size on both sides, so three friends give "3/3", then installs a new adapter and saves the
     * current bonus. An empty or absent list shows the empty-state text and leaves the counter and
     * the saved bonus unchanged.
     */
    private void loadInvitations() {
        pb_invite.setVisibility(View.VISIBLE);

        ApiUrl.getRegisterApi().invite("application/json", "Bearer " + MainActivity.token).enqueue(new Callback<InvitePojo>() {
            @Override
            public void onResponse(Call<InvitePojo> call, Response<InvitePojo> response) {
                Log.w("full ", "" + response.code());
                if (!isAdded()) return;

                pb_invite.setVisibility(View.GONE);

                if (response.isSuccessful()) {
                    if (response.body().getFriends() != null) {

                        txtNoItems.setVisibility(View.GONE);
                        lv_friends.setVisibility(View.VISIBLE);

                        List friends = response.body().getFriends();
                        if (friends.size() > 0) {
                            tv_earned_number.setText(friends.size() + "/" + friends.size());
                            txtNoItems.setVisibility(View.GONE);
                            lv_friends.setVisibility(View.VISIBLE);

                            invitedUserAdapter = new InvitedUserAdapter(getActivity(),
                                    friends);
                            lv_friends.setAdapter(invitedUserAdapter);

                            Utils.getInstance(getActivity()).setString("pref_bonus_code", response.body().getCurrent_bonus());
                            invitedUserAdapter.notifyDataSetChanged();
                        } else {
                            txtNoItems.setVisibility(View.VISIBLE);
                            lv_friends.setVisibility(View.GONE);
                        }
                    } else {
                        txtNoItems.setVisibility(View.VISIBLE);
                        lv_friends.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(getActivity(), "You entered invalid email. Check the email and try again.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<InvitePojo> call, Throwable t) {
                if (!isAdded()) return;
                pb_invite.setVisibility(View.GONE);
                Toast.makeText(getContext(), R.string.check_internet, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts the entered code to the invitations endpoint, and the outcome depends on the status.
     * Success stores the returned bonus and shows the server's message, 406 shows a fixed
     * already-related message, and any other status shows an invalid-code message.
     */
    private void sendCode(String code) {
        pb_invite.setVisibility(View.VISIBLE);

        ApiUrl.getRegisterApi().invitations("application/json", "Bearer " + MainActivity.token, code).enqueue(new Callback<InvitationsPojo>() {
            @Override
            public void onResponse(Call<InvitationsPojo> call, Response<InvitationsPojo> response) {
                Log.w("full ", "" + response.code());
                if (!isAdded()) return;

                pb_invite.setVisibility(View.GONE);

                if (response.isSuccessful()) {
                    Utils.getInstance(getActivity()).setString("pref_bonus_code", response.body().getCurrent_bonus());

                    Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_LONG).show();
                } else if (response.code() == 406) {
                    try {
                        // The error body can only be read once.
                        String errorBody = response.errorBody().string();
                        Log.e("response_body_error", "" + errorBody);
                        // Strips JSON punctuation and the "message" key for the log only; the
                        // toast below uses a fixed string. For {"message":"Already linked."} the
                        // braces, quotes, key and colon are removed, leaving "Already linked.".
                        // Removing ".n" drops what is left of an escaped newline after a period
                        // once its backslash is gone.
                        String errorMessage = errorBody.replace("\n", "").replace("{", "")
                                .replace("}", "").replace("\\", "").replace("\"", "")
                                .replace("message", "").replace(":", "").replace(".n", "").trim();
                        Log.e("erroCode", "" + errorMessage);
                        Toast.makeText(getActivity(), getString(R.string.already_relation), Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.str_invalid_code), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<InvitationsPojo> call, Throwable t) {
                if (!isAdded()) return;
                pb_invite.setVisibility(View.GONE);
                Toast.makeText(getContext(), getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setStatue() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public static boolean isValidEmail(String email) {
        String expression = ".+@.+\\.[a-z]+";
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }
}
