/*
 * Shows a policy page in a WebView with JavaScript turned on. The spinner is hidden once page
 * content first becomes visible, and every link the user follows loads in the same WebView.
 */
package com.zallato.soapvpn;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

public class Term_Condition extends AppCompatActivity {
    @BindView(R.id.termandcondition)
    WebView tnc;


    @BindView(R.id.progressBarTnC)
    ProgressBar progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_term__condition);
        ButterKnife.bind(this);


        tnc.getSettings().setJavaScriptEnabled(true);
        // The anonymous subclass keeps MyWebViewClient's link handling and adds hiding of the
        // spinner; onPageCommitVisible exists from API 23.
        tnc.setWebViewClient(new MyWebViewClient() {
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
        // The client is set before this load, so the first page's commit reaches the spinner
        // callback.
        tnc.loadUrl("http://policy.example/privacy-policy.html");


    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps navigation inside this WebView instead
            // of handing it to another app.
            view.loadUrl(url);
            return true;
        }

    }

}
