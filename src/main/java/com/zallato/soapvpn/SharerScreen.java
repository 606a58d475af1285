/*
 * Invitation sharing screen. onCreate binds the views, enables an up arrow and fills the editable
 * field from the launching intent. Copy puts the field's current text on the clipboard. All four
 * share buttons use one listener that sends that same text through the system chooser, so any
 * edits made in the field are what gets copied or shared.
 */
package com.zallato.soapvpn;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * Shows the invitation text from FragmentEarnTraffic, copies it to the clipboard or shares it.
 */
public class SharerScreen extends AppCompatActivity {

    @BindView(R.id.share1)
    Button share1;
    @BindView(R.id.share2)
    Button share2;
    @BindView(R.id.share3)
    Button share3;
    @BindView(R.id.share4)
    Button share4;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.edtCopyLink)
    EditText edtCopyLink;
    @BindView(R.id.btnCopy)
    Button btnCopy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharer_screen);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.str_invite_friends);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The invitation message, or the personal code when the server sent no message.
        String text = getIntent().getStringExtra("invite_msg");
        // TextUtils.isEmpty treats a missing extra (null) and an empty string alike, so either
        // case falls back to personal_code.
        if (TextUtils.isEmpty(text)) {
            text = getIntent().getStringExtra("personal_code");
        }
        edtCopyLink.setText(text);

        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // "invite" is only the clip's label. The text is read at tap time, not when the
                // screen opened.
                clipboard.setPrimaryClip(ClipData.newPlainText("invite", edtCopyLink.getText().toString()));
                Toast.makeText(SharerScreen.this, R.string.str_copied, Toast.LENGTH_SHORT).show();
            }
        });

        View.OnClickListener shareListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, edtCopyLink.getText().toString());
                // createChooser shows the app picker every time instead of a remembered default
                // app.
                startActivity(Intent.createChooser(intent, getString(R.string.str_share_via)));
            }
        };
        share1.setOnClickListener(shareListener);
        share2.setOnClickListener(shareListener);
        share3.setOnClickListener(shareListener);
        share4.setOnClickListener(shareListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled above arrives as android.R.id.home and just closes this screen,
        // returning to whatever started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
