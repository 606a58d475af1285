package com.zallato.soapvpn.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zallato.soapvpn.R;

/**
 * Shows one of two fixed pages chosen by the "web_type" argument; links leaving that page open in
 * an external app.
 */
public class FragmentWebView extends Fragment {

    Unbinder unbinder;

    WebView webView;

    @BindView(R.id.progressbarhelp)
    ConstraintLayout progressBar;

    String pageUrl;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Looked up by hand, so it is not cleared by unbinder.unbind.
        webView = view.findViewById(R.id.devicewebview);
        // Enable Javascript
        webView.getSettings().setJavaScriptEnabled(true);
        // With wide viewport and overview mode, scale 1 starts the page zoomed out to fit the
        // screen width.
        webView.setInitialScale(1);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        //get argments
        String type = getArguments().getString("web_type");
        Log.e("type_web", "" + type);

        //check type wise
        if (type.equals("0")) { //router
            getActivity().setTitle(getString(R.string.nav_router));
            pageUrl = "https://www.sample-host.example/router.php";
        } else {                // country ip
            getActivity().setTitle(getString(R.string.nav_premium));
            pageUrl = "https://www.sample-host.example/my-ip.php";
        }

        //webview load url
        webView.loadUrl(pageUrl);

        // Set after loadUrl, so very early callbacks of that first load may miss this client.
        webView.setWebViewClient(new WebViewClientImpHelp(getActivity()) {
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                if (!isAdded()) return;
                // Hidden when the first page content becomes visible, not when loading completes.
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * To allows you to respond to events when loading the web page to your app.
     * Specifies web view not open in default browser call..
     *
     */
    class WebViewClientImpHelp extends WebViewClient {

        private Activity activity = null;

        public WebViewClientImpHelp(Activity mactivity) {
            activity = mactivity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("urltyoe", url.indexOf(pageUrl) + " " + url);
            // A URL containing the chosen page address stays in the WebView; for example pageUrl
            // itself or pageUrl plus a query string.
            if (url.indexOf(pageUrl) > -1) {
                return false;
            } else {
                // Every other link goes to an outside viewer; startActivity throws if no app
                // handles it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intent);
                return true;
            }
        }
    }
}
