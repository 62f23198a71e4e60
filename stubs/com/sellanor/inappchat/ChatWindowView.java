// Stand-in for the in-app chat window (com.sellanor.inappchat.ChatWindowView). There is no chat
// service here: the window is a panel over the activity that says so. a(Activity) attaches it,
// hidden; setUpWindow(config) takes the configuration (logged); a() fills it; c() shows it; e()
// hides it, as does a tap on it.
package com.sellanor.inappchat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ChatWindowView extends FrameLayout {

    private ChatWindowView(Context context) {
        super(context);
    }

    public static ChatWindowView a(Activity activity) {
        ChatWindowView window = new ChatWindowView(activity);
        window.setVisibility(GONE);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(window, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return window;
    }

    public void setUpWindow(a_2 config) {
        Log.i("ChatWindowView", "chat window for " + config);
    }

    public void a() {
        TextView message = new TextView(getContext());
        message.setGravity(Gravity.CENTER);
        message.setBackgroundColor(Color.WHITE);
        message.setTextColor(Color.BLACK);
        message.setText("Chat is not available in this build. Tap to close.");
        addView(message, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> e());
    }

    public void c() {
        setVisibility(VISIBLE);
    }

    public void e() {
        setVisibility(GONE);
    }
}
