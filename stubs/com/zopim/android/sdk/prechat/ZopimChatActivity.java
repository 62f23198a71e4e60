// Stand-in for Zopim's chat screen (com.zopim.android.sdk.prechat.ZopimChatActivity): an activity
// that tells the visitor chat is not available in this build.
package com.zopim.android.sdk.prechat;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class ZopimChatActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setText("Chat is not available in this build.");
        setContentView(message);
    }
}
