/*
 * Checks that "chat" and "rewards" links opened through Navigator.openProperty reach the right
 * page. Each link is a bare Property made by link(), opened from an activity built with
 * StoreTest.open, so StoreTest.next() reads the intents that activity starts. The chat test
 * switches ChatLauncher's provider three times in one host: one provider starts its own chat
 * activity, one adds an in-page window to the host, and one opens an HTML page. The rewards test
 * sets AppState.appSettings before loading the reward config, then taps twice. Both tests turn on
 * static AppState flags, which the @After method clears.
 */
package com.qualaro.agepopup;

import static com.qualaro.robin.StoreTest.next;
import static com.qualaro.robin.StoreTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.qualaro.model.AppState;
import com.qualaro.model.Property;
import com.qualaro.robin.activity.HTMLActivity;
import com.qualaro.utils.Navigator;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chat and rewards pages that Navigator's chat and rewards links open. */
@RunWith(RobolectricTestRunner.class)
public class LaunchersTest {

    /**
     * Turns off the two AppState flags that the tests switch on.
     */
    @After
    public void reset() {
        AppState.customerChatEnabled = false;
        AppState.rewardEnabled = false;
    }

    /** As a link of that type opens it. */
    private static void link(Activity host, String type) {
        // Only the type is set, so the link carries no name, URL or other field.
        Property link = new Property();
        link.setType(type);
        Navigator.openProperty(host, host, link, "Home");
    }

    @Test
    public void eachChatProviderOpensItsChat() {
        // open() records the host as StoreTest's last screen, so next() looks at the host's
        // started activities first.
        Activity host = open(Activity.class, new Intent());
        // The provider and key are set and initChat runs before the first link is opened.
        ChatLauncher.setProvider("zopim");
        ChatLauncher.chatKey = "zopim-key";
        ChatLauncher.initChat();
        link(host, "chat");
        assertEquals(ZopimChatActivity.class.getName(), next().getComponent().getClassName());

        // The in-page window is only checked with customerChatEnabled on; reset() turns it off
        // again.
        AppState.customerChatEnabled = true;
        ChatLauncher.setProvider("sellanor");
        link(host, "chat");
        // The chat window is taken to be the view added last to the activity's content frame.
        ViewGroup content = host.findViewById(android.R.id.content);
        View window = content.getChildAt(content.getChildCount() - 1);
        assertEquals(View.VISIBLE, window.getVisibility());
        // hideChatWindow returns true here, and the same view is GONE afterwards.
        assertTrue(ChatLauncher.hideChatWindow());
        assertEquals(View.GONE, window.getVisibility());

        ChatLauncher.setProvider("tidio");
        ChatLauncher.chatKey = "tidio-key";
        link(host, "chat");
        Intent page = next();
        assertEquals(HTMLActivity.class.getName(), page.getComponent().getClassName());
        // The page's HTML embeds a script tag whose source path is built from chatKey.
        assertTrue(page.getStringExtra("html").contains("<script src=\"https://code.tidio.co/tidio-key.js\"></script>"));
        assertTrue(page.getBooleanExtra("hide_titlebar", false));
        assertTrue(page.getBooleanExtra("progresswheel_enabled", false));
    }

    @Test
    public void theRewardsPageOpensOnceAtEachTapWithItsStyleScriptOnce() throws Exception {
        // The CSS holds a newline and single quotes, so the test can check how it is escaped in
        // the injected script.
        AppState.appSettings = new JSONObject().put("reward", new JSONObject().put("tool", "smile_io").put("android_key", "key")
                .put("url", "https://rewards.example/page").put("css", ".panel{color:red}\n.title{font-family:'Lato'}").put("js", "init();").put("post_inject_js", "after();"));
        AppState.rewardEnabled = true;
        // loadRewardConfig runs after appSettings and rewardEnabled are set, so it reads this
        // reward object.
        RewardLauncher.loadRewardConfig();
        Activity host = open(Activity.class, new Intent());
        // Two taps check that a repeat tap opens one page again and does not pile up the style
        // script.
        for (int i = 0; i < 2; i++) {
            link(host, "rewards");
            Intent page = next();
            // A second null from next() means each tap starts exactly one activity.
            assertNull(next());
            assertEquals("https://rewards.example/page", page.getStringExtra("url"));
            String script = page.getStringExtra("after_load_js");
            // The script is the "js" value followed by a style element whose innerHTML is the CSS
            // as a double-quoted string, with the newline written as \n and the single quotes left
            // as they are.
            assertTrue(script.startsWith("init();var style = document.createElement('style'); style.innerHTML = \".panel{color:red}\\n.title{font-family:'Lato'}\";"));
            // Splitting on "createElement" gives one more piece than there are matches: "a
            // createElement b" gives 2 pieces, so 1 match, and the style is injected once even on
            // the second tap.
            assertEquals(1, script.split("createElement").length - 1);
            assertEquals("after();", page.getStringExtra("after_inject_js"));
        }
    }
}
