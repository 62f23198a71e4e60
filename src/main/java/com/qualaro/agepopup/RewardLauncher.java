/*
 * Reads the "reward" object of AppState.appSettings into static fields, and later opens that page
 * in HTMLActivity with the configured url and scripts when rewards are enabled. loadRewardConfig
 * must run first; otherwise openRewardPage sends empty strings.
 */
package com.qualaro.agepopup;

import android.content.Context;
import android.content.Intent;

import com.qualaro.model.AppState;
import com.qualaro.robin.activity.HTMLActivity;

import org.json.JSONObject;

public class RewardLauncher {
	private static int rewardTool;
	private static String androidKey = "", rewardUrl = "", afterLoadJs = "", afterInjectJs = "", css = "";

	/**
	 * Keys are read in order, and a missing one throws a caught JSONException. Fields read before
	 * it keep their new values, and later ones keep their old values. An unknown tool leaves
	 * rewardTool unchanged.
	 */
	public static void loadRewardConfig() {
		try {
			if (!AppState.appSettings.has("reward")) return;
			JSONObject rewardObject = AppState.appSettings.getJSONObject("reward");
			if (rewardObject == null) return;
			if (rewardObject.getString("tool").equalsIgnoreCase("smile_io")) {
				rewardTool = 0;
			} else if (rewardObject.getString("tool").equalsIgnoreCase("marsello")) {
				rewardTool = 1;
			}
			androidKey = rewardObject.getString("android_key");
			rewardUrl = rewardObject.getString("url");
			css = rewardObject.getString("css");
			afterLoadJs = rewardObject.getString("js");
			afterInjectJs = rewardObject.getString("post_inject_js");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void openRewardPage(Context context) {
		try {
			if (AppState.rewardEnabled) {
				// Inject the configured CSS into the page through the after-load script.
				String loadJs = afterLoadJs;
				if (css.length() > 0) {
					String insertCssJs = "var style = document.createElement('style'); style.innerHTML = %s; document.head.appendChild(style);";
					// The CSS goes in as a quoted, escaped string literal.
					insertCssJs = String.format(insertCssJs, JSONObject.quote(css));
					// quote wraps the CSS in double quotes and escapes it, so a{content:"x"}
					// becomes "a{content:\"x\"}". The style script runs after the configured
					// afterLoadJs.
					loadJs += insertCssJs;
				}
				Intent intent = new Intent(context, HTMLActivity.class);
				try {
					intent.putExtra("url", rewardUrl);
					intent.putExtra("after_load_js", loadJs);
					intent.putExtra("after_inject_js", afterInjectJs);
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
}
