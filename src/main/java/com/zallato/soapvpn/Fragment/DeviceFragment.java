/*
 * Loads a device page for the signed-in user. It reads the stored token, requests a link from the
 * API with that token as a bearer credential, and loads the returned link into the WebView once
 * the response arrives. The progress bar stays visible until the request ends, and a failed
 * request shows a toast instead. The inner WebViewClient then decides where each navigation goes.
 * Pressing Back closes the host activity and starts MainActivity afresh.
 */
package com.zallato.soapvpn.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zallato.soapvpn.MainActivity;
import com.zallato.soapvpn.R;
import com.zallato.soapvpn.config.ApiUrl;
import com.zallato.soapvpn.helper.SQLiteHandler;
import com.zallato.soapvpn.model.DeviceMagicLink;
import com.zallato.soapvpn.utils.Utils;

import java.util.HashMap;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeviceFragment extends Fragment {

    @BindView(R.id.devicewebview)
    WebView webView;
    @BindView(R.id.progressbarhelp)
    ProgressBar progressBar;
    private SQLiteHandler db;
    Unbinder unbinder;

    String token,urlmagic;

    public DeviceFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view;
        view = inflater.inflate(R.layout.fragment_device, container, false);
        unbinder = ButterKnife.bind(this, view);
        getActivity().setTitle("Device");
        db = new SQLiteHandler(getContext());
        // The token must be read before getInfo, which builds the Authorization header from it; if
        // the record lacks the key, the header becomes "Bearer null".
        HashMap<String, String> user = db.getUserDetails();
        token = user.get("user_token");
        getInfo();
        // getInfo only enqueues the request, and its callback runs later on the main thread, so
        // JavaScript is already enabled when loadUrl is called.
        webView.getSettings().setJavaScriptEnabled(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only Back's key-down is handled; returning true consumes it so the default back
                // handling doesn't also run, and every other event is left to the system.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().finish();
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                    return true;
                }
                return false;
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private void getInfo() {
        ApiUrl.getRegisterApi().getMagicLink("application/json", "Bearer " + token).enqueue(new Callback<DeviceMagicLink>() {
            @Override
            public void onResponse(Call<DeviceMagicLink> call, Response<DeviceMagicLink> response) {
                Log.e("Device", "" + response.code());
                // The response can arrive after the fragment is detached, when getActivity() is
                // null; the callback then does nothing.
                if (!isAdded()) return;
                // With no body, nothing is loaded, urlmagic becomes empty and the error's message
                // is shown.
                if (response.body() != null) {
                    urlmagic = response.body().getMagicLink();
                    // A new client is installed for each response. Its override also hides the bar
                    // once the page first becomes visible, with the same detach check, since page
                    // events can come late.
                    webView.setWebViewClient(new WebViewClientImpMagic(getActivity()) {
                        @Override
                        public void onPageCommitVisible(WebView view, String url) {
                            super.onPageCommitVisible(view, url);
                            if (!isAdded()) return;
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    });
                    webView.loadUrl(urlmagic);
                    progressBar.setVisibility(View.INVISIBLE);

                } else {
                    urlmagic = "";
                    progressBar.setVisibility(View.INVISIBLE);
                    Utils.wrongRequest(response, getActivity());
                }
            }

            @Override
            public void onFailure(Call<DeviceMagicLink> call, Throwable t) {
                if (!isAdded()) return;
                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(getContext(), R.string.check_internet, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Keeps the service's own pages in the WebView and opens all other links externally.
    class WebViewClientImpMagic extends WebViewClient {
        private Activity activity = null;

        public WebViewClientImpMagic(Activity activity) {
            this.activity = activity;
        }

        /**
         * Returning false lets the WebView load the URL itself; returning true means the URL was
         * handled here, by an ACTION_VIEW intent started from the activity given to the
         * constructor.
         */
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            if (isServiceHost(uri.getHost())) {
                return false;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
            return true;
        }

        /**
         * Lowercasing with Locale.ROOT keeps the comparison independent of the device language.
         * The exact host or any subdomain matches: "App.Client.Provider.Example" lowercases to a
         * match, while "xclient.provider.example" fails because the suffix begins with a dot. A
         * null host, as in a URL without an authority, returns false and is opened externally.
         */
        private boolean isServiceHost(String host) {
            if (host == null) {
                return false;
            }
            String h = host.toLowerCase(Locale.ROOT);
            return h.equals("client.provider.example") || h.endsWith(".client.provider.example");
        }
    }
}
