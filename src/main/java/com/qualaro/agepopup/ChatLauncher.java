/*
 * Opens an in-app support chat through the provider chosen by a static integer. setProvider maps a
 * name to that integer, and callers set chatKey. Both must be in place before initChat prepares
 * the Zopim SDK or openChat dispatches on the same integer. openChat starts the Zopim activity,
 * shows a ChatWindowView kept in a static field, or loads a page from buildTidioHtml into
 * HTMLActivity. It fills in user details from User.getCurrent() when a user exists, and
 * hideChatWindow acts only on the stored window.
 */
package com.qualaro.agepopup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sellanor.inappchat.ChatWindowView;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppState;
import com.qualaro.model.User;
import com.qualaro.robin.activity.HTMLActivity;
import com.qualaro.utils.LanguageUtils;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.model.VisitorInfo;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.util.HashMap;

public class ChatLauncher {
	/**
	 * Starts at 0, so the Zopim branch runs until setProvider matches another name. Values 3 to 9
	 * can be set, but initChat and openChat do nothing for them.
	 */
	public static int provider; // 0=zopim,1=livechat,2=tidio, 3=freshchat 4=intercom, 5=messenger,  6=whatsapp, 7=tawk.to, 8=chatra, 9=reamaze
	/**
	 * The window is built on the first provider-1 openChat and reused afterwards; the lint check
	 * is suppressed because a static field holds this view.
	 */
	@SuppressLint("StaticFieldLeak")
	static ChatWindowView chatWindow;
	static com.sellanor.inappchat.a_2 chatConfig;
	/**
	 * Read by initChat and openChat; for provider 2 it becomes part of the script address.
	 */
	public static String chatKey;

	/**
	 * Only provider 0 does anything here: the SDK gets a 10000 ms init timeout, and any exception
	 * is printed and swallowed.
	 */
	public static void initChat() {
		try {
			if (provider == 0) {
				ZopimChat.init(chatKey).initializationTimeout(10000).fileSending(true);
				com.zendesk.b.a_2.a(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matching ignores case. An unknown name, or a null one whose NullPointerException is caught,
	 * leaves provider unchanged; "sellanor" selects 1.
	 */
	public static void setProvider(String provider_) {
		try {
			if (provider_.equalsIgnoreCase("zopim")) {
				provider = 0;
			} else if (provider_.equalsIgnoreCase("sellanor")) {
				provider = 1;
			} else if (provider_.equalsIgnoreCase("tidio")) {
				provider = 2;
			} else if (provider_.equalsIgnoreCase("freshchat")) {
				provider = 3;
			} else if (provider_.equalsIgnoreCase("intercom")) {
				provider = 4;
			} else if (provider_.equalsIgnoreCase("whatsapp")) {
				provider = 6;
			} else if (provider_.equalsIgnoreCase("tawkto")) {
				provider = 7;
			} else if (provider_.equalsIgnoreCase("messenger")) {
				provider = 5;
			} else if (provider_.equalsIgnoreCase("chatra")) {
				provider = 8;
			} else if (provider_.equalsIgnoreCase("reamaze")) {
				provider = 9;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only after the stored window was called, so the caller can tell whether the
	 * chat handled the request.
	 */
	public static boolean hideChatWindow() {
		try {
			if (AppState.customerChatEnabled && provider == 1 && chatWindow != null) { // LiveChat
				chatWindow.e();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void openChat(Context context, Activity activity) {
		try {
			if (provider == 0) { // Zopim
				try {
					if (User.getCurrent() != null) {
						// Has its own try, so a failure while setting visitor details still lets
						// the chat activity open.
						ZopimChat.setVisitorInfo(new VisitorInfo.Builder().name(User.getCurrent().fullName).email(User.getCurrent().email).phoneNumber(User.getCurrent().phone).build());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent zopimChatIntent = new Intent(context, ZopimChatActivity.class);
				context.startActivity(zopimChatIntent);
			} else if (provider == 1) { // LiveChat
				String username = "", email = "";
				final HashMap<String, String> params = new HashMap<>();
				if (User.getCurrent() != null) {
					username = User.getCurrent().fullName;
					email = User.getCurrent().email;
				}
				chatConfig = new com.sellanor.inappchat.a_2(chatKey, "", username, email, params);
				// The window and its activity come from the first call. Later calls skip setup and
				// only reopen it, so the chatConfig rebuilt above is not reapplied.
				if (chatWindow == null) {
					chatWindow = ChatWindowView.a(activity);
					chatWindow.setUpWindow(chatConfig);
					chatWindow.a();
				}
				chatWindow.c();
			} else if (provider == 2) { // Tidio
				Intent intent = new Intent(context, HTMLActivity.class);
				// A failing extra is skipped and the activity still starts.
				try {
					intent.putExtra("html", buildTidioHtml(chatKey));
					intent.putExtra("title", "");
					intent.putExtra("progresswheel_enabled", true);
					intent.putExtra("hide_titlebar", true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				context.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins the loader script, an identify block only when a user is signed in, and a ready
	 * handler, then wraps them in a page with no body margin. Returns an empty string if anything
	 * throws.
	 */
	private static String buildTidioHtml(String tidioKey) {
		try {
			String html = "", snippet = "<script src=\"https://code.tidio.co/" + tidioKey + ".js\"></script>", tidioIdentify = "";
			if (User.getCurrent() != null) {
				User u = User.getCurrent();
				// Each value sits inside single quotes, so it is escaped first. A null field
				// becomes the text null, because String.format prints null that way.
				tidioIdentify = String.format("<script>document.tidioIdentify = {'distinct_id': '%s',"
						+ "'email': '%s',"
						+ "'name': '%s'};"
						+ " </script>", escapeJs(u.userId), escapeJs(u.email), escapeJs(u.fullName));
			}
			String languageCode = LanguageUtils.getLanguageCode();
			// When the chat API reports ready, this shows and opens the chat, applies the colour
			// and language, and logs fixed console markers on load and on popup hide.
			String scr = "<script>tidioChatApi.on('ready', function(){console.log('vjr_webview_loaded');tidioChatApi.display(true);tidioChatApi.open();"
					+ "tidioChatApi.setColorPalette('%s');document.tidioChatLang = '%s';tidioChatApi.on('popUpHide', function(){console.log('vjr_webview_closed');});});</script>";
			final String script = String.format(scr, AppConfig.primaryColor, languageCode);
			snippet += tidioIdentify + script;
			html = String.format("<html><head> <meta name=\"viewport\" content=\"width=device-width, shrink-to-fit=YES\"><style>body{padding:0px; margin:0px;}</style></head><body> %s </body></html>", snippet);
			return html;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	// Makes a value safe to place inside a single-quoted JavaScript string within a script tag.
	private static String escapeJs(String value) {
		// Backslashes are doubled first so those added for quotes are not doubled again; for
		// example it's becomes it\'s. Replacing < keeps a value from closing the script tag early.
		if (value == null) return null;
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\u003C");
	}
}
