package com.zalvirix.mydrumpad.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalvirix.mydrumpad.R;

/**
 * Invites friends by sharing an invitation with the app's store link, then finishes.
 */
public class InviteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent invite = new Intent(Intent.ACTION_SEND);
        invite.setType("text/plain");
        invite.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_message) + " " + getString(R.string.store_link));
        startActivity(Intent.createChooser(invite, getString(R.string.app_rate_negative)));
        finish();
    }
}
