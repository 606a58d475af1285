/*
 * Shows a help page in a WebView that has JavaScript on, and hides the progress bar once the first
 * page content becomes visible. The nested client keeps links under the help-center path inside
 * the WebView and hands every other link to an external app through ACTION_VIEW. The back key does
 * not pop the fragment; it finishes the host activity and starts a new MainActivity.
 */
package com.zallato.soapvpn.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zallato.soapvpn.MainActivity;
import com.zallato.soapvpn.R;

public class FragmentHelp extends Fragment {

    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroyView, which also nulls
     * webView and progressBar.
     */
    Unbinder unbinder;

    @BindView(R.id.devicewebview)
    WebView webView;

    @BindView(R.id.progressbarhelp)
    ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_fragment_help, container, false);

        // Must run before webView or progressBar is used, since both fields stay null until the
        // binding fills them.
        unbinder = ButterKnife.bind(this, view);

        getActivity().setTitle("Help");

        webView.getSettings().setJavaScriptEnabled(true);
        // Anonymous subclass adds progress-bar hiding on top of the link routing in
        // WebViewClientImpHelp.
        webView.setWebViewClient(new WebViewClientImpHelp(getActivity()) {
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                // The page callback can arrive after the fragment is detached, when the bound
                // views may already be cleared, so it stops here.
                if (!isAdded()) return;
                progressBar.setVisibility(ProgressBar.INVISIBLE);
            }
        });
        webView.loadUrl("https://help-portal.example/help-center/");

        // The root view must be focusable and hold focus, or the key listener below never receives
        // the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only ACTION_DOWN is handled, so one back press acts once rather than again on
                // ACTION_UP; returning true consumes the event.
                if( event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK ) {
                    getActivity().finish();
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                    return true;
                }
                return false;
            }
        } );

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views; a second unbind throws IllegalStateException.
        unbinder.unbind();
    }

    class WebViewClientImpHelp extends WebViewClient {

        /**
         * Activity used to launch external intents for links that leave the help center.
         */
        private Activity activity = null;
        public WebViewClientImpHelp(Activity activity) {
            this.activity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Substring match anywhere in the URL: a link to the help-center path plus "faq/"
            // returns false and loads in the WebView, while a link to any other host opens outside
            // and returns true so the WebView skips it.
            if(url.indexOf("help-portal.example/help-center/") > -1) return false;

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
            return true;
        }

    }
}
