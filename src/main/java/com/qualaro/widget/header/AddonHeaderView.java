/*
 * Builds the header once, inside the constructor: it inflates one template, reads the Variant's
 * extra JSON, and shows one of three inner layouts. In account mode the account layouts take their
 * colour, profile image, login or user text, background image and click handlers from the JSON and
 * the current User. The design key then decides which of the two account layouts stays visible. In
 * app mode the app layout takes a background image or colour, a styled title and a sized image.
 * The inflated tree is attached as this view's only child as the last step.
 */
package com.qualaro.widget.header;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.boldmeindia.R;
import com.qualaro.model.User;
import com.qualaro.model.AppState;
import com.qualaro.model.Variant;
import com.qualaro.model.AppConfig;
import com.qualaro.utils.ImageLoader;
import com.qualaro.utils.Navigator;
import com.qualaro.widget.other.FontTextView;
import com.qualaro.widget.other.ResizableImageView;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Header built from the extra JSON of a Variant. When AppState.nativeCheckoutEnabled and showAccountHeader are
 * both set it shows an account header, otherwise an app header with a title and an image. Any
 * exception stops the build, and the inflated layout is then never added.
 */
public class AddonHeaderView extends FrameLayout {

    public AddonHeaderView(final Activity activity, final Context context, final Variant variant, boolean showAccountHeader) {
        super(context);

        // Full parent width, height wrapping the inflated content.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0,0,0,0);

        this.setLayoutParams(lp);

        LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        try {
            // Inflated with no parent and attached only by addView at the end, so an exception on
            // any unguarded step leaves this FrameLayout empty.
            View addonHeaderView = inflator.inflate(R.layout.template_addon_header, null);
            final RelativeLayout appHeaderLayout = (RelativeLayout) addonHeaderView.findViewById(R.id.app_header_layout);
            final RelativeLayout myAccountLayout = (RelativeLayout) addonHeaderView.findViewById(R.id.my_account_layout);
            final RelativeLayout myHeaderLayout = (RelativeLayout) addonHeaderView.findViewById(R.id.my_header_layout);
            final ImageView drawerBgImage = addonHeaderView.findViewById(R.id.drawer_bg_image);
            if (AppState.nativeCheckoutEnabled && showAccountHeader) {
                appHeaderLayout.setVisibility(View.GONE);
                myAccountLayout.setVisibility(View.VISIBLE);
                // Both account layouts share one background colour, from loginBgColor or else
                // AppConfig.primaryColorDark. Color.parseColor throws on an unparsable string,
                // which abandons the whole header.
                if (variant.getExtraJson().has("loginBgColor")) {
                    myAccountLayout.setBackgroundColor(Color.parseColor(variant.getExtraJson().getString("loginBgColor")));
                    myHeaderLayout.setBackgroundColor(Color.parseColor(variant.getExtraJson().getString("loginBgColor")));
                } else {
                    myAccountLayout.setBackgroundColor(Color.parseColor(AppConfig.primaryColorDark));
                    myHeaderLayout.setBackgroundColor(Color.parseColor(AppConfig.primaryColorDark));
                }
                FontTextView accTitle = addonHeaderView.findViewById(R.id.acc_title_textview);
                FontTextView altAccTitle = addonHeaderView.findViewById(R.id.alternate_acc_title_textview);
                FontTextView accSubtitle = addonHeaderView.findViewById(R.id.acc_subtitle_textview);
                CircleImageView accProfileImg = addonHeaderView.findViewById(R.id.acc_profile_img);
                // Own try block, so a failure while setting the profile image skips only that
                // image and the rest of the header is still built.
                try {
                    String profilePicUrl = "";
                    if (variant.getExtraJson().has("profile_pic_url")) {
                        profilePicUrl = variant.getExtraJson().getString("profile_pic_url");
                    }
                    // An empty or absent profile_pic_url shows the default account image. The
                    // background image view is made visible when this URL is present, or below
                    // when a background image URL is.
                    if (profilePicUrl.length() > 0) {
                        drawerBgImage.setVisibility(View.VISIBLE);
                        ImageLoader.with(context).load(profilePicUrl).placeholder(R.mipmap.my_account).error(R.mipmap.my_account).fit().centerCrop().into(accProfileImg);
                    } else {
                        accProfileImg.setImageDrawable(getResources().getDrawable(R.mipmap.my_account));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // With no signed-in user both titles show the login prompt and the subtitle is
                // hidden. Otherwise the user's name fills both titles, and the subtitle joins two
                // string resources with " | ".
                if (User.getCurrent() == null) {
                    accTitle.setText(getResources().getString(R.string.header_login_text));
                    altAccTitle.setText(getResources().getString(R.string.header_login_text));
                    accSubtitle.setVisibility(View.GONE);
                } else {
                    accTitle.setTypeface(Typeface.DEFAULT_BOLD);
                    accTitle.setText(User.getCurrent().fullName);
                    accSubtitle.setVisibility(View.VISIBLE);
                    accSubtitle.setText(getResources().getString(R.string.title_activity_my_account)+" | "+getResources().getString(R.string.my_orders_title_text));
                    altAccTitle.setText(User.getCurrent().fullName);
                    // A non-empty user image URL is loaded into the same profile view that
                    // profile_pic_url may already have targeted.
                    if (User.getCurrent().imageUrl.length() > 0) {
                        ImageLoader.with(context).load(User.getCurrent().imageUrl).placeholder(R.mipmap.my_account).error(R.mipmap.my_account).fit().centerCrop().into(accProfileImg);
                    }
                }
                // bgImageUrl is read without a has check, and a value of one character or less
                // counts as no image. bgScaleTypeFit set to true adds fit(); false or absent loads
                // the image unscaled.
                if (variant.getExtraJson().getString("bgImageUrl").length() > 1) {
                    drawerBgImage.setVisibility(View.VISIBLE);
                    if (variant.getExtraJson().has("bgScaleTypeFit")) {
                        if (variant.getExtraJson().getBoolean("bgScaleTypeFit")) {
                            ImageLoader.with(context).load(variant.getExtraJson().getString("bgImageUrl")).fit().into(drawerBgImage);
                        } else {
                            ImageLoader.with(context).load(variant.getExtraJson().getString("bgImageUrl")).into(drawerBgImage);
                        }
                    } else {
                        ImageLoader.with(context).load(variant.getExtraJson().getString("bgImageUrl")).into(drawerBgImage);
                    }
                }
                // Overrides the visibility set on entering account mode. "design":"card" shows
                // myHeaderLayout, while "design":"x", an empty value or no key keeps
                // myAccountLayout.
                if (variant.getExtraJson().has("design")) {
                    if (variant.getExtraJson().getString("design").length() > 1) {
                        myHeaderLayout.setVisibility(View.VISIBLE);
                        myAccountLayout.setVisibility(View.GONE);
                    } else {
                        myHeaderLayout.setVisibility(View.GONE);
                        myAccountLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    myHeaderLayout.setVisibility(View.GONE);
                    myAccountLayout.setVisibility(View.VISIBLE);
                }
                myAccountLayout.setOnClickListener(view -> {
                    onAccountClick(activity, context, view);
                });
                // Both layouts lead to the same Navigator.openAccount call, whichever one is
                // tapped.
                myHeaderLayout.setOnClickListener(view -> {
                    onHeaderClick(activity, context, view);
                });
            } else {
                // App mode hides both account layouts; only appHeaderLayout and possibly the
                // background image appear.
                appHeaderLayout.setVisibility(View.VISIBLE);
                myAccountLayout.setVisibility(View.GONE);
                myHeaderLayout.setVisibility(View.GONE);
                ResizableImageView headerImg = addonHeaderView.findViewById(R.id.header_img);
                FontTextView headerTitle = addonHeaderView.findViewById(R.id.header_title);
                LinearLayout imgContainer = addonHeaderView.findViewById(R.id.img_container);
                // A background image wins over bgColor; bgColor is read only when bgImageUrl has
                // at most one character.
                if (variant.getExtraJson().getString("bgImageUrl").length() > 1) {
                    drawerBgImage.setVisibility(View.VISIBLE);
                    if (variant.getExtraJson().has("bgScaleTypeFit")) {
                        if (variant.getExtraJson().getBoolean("bgScaleTypeFit")) {
                            ImageLoader.with(context).load(variant.getExtraJson().getString("bgImageUrl")).fit().into(drawerBgImage);
                        } else {
                            ImageLoader.with(context).load(variant.getExtraJson().getString("bgImageUrl")).into(drawerBgImage);
                        }
                    } else {
                        ImageLoader.with(context).load(variant.getExtraJson().getString("bgImageUrl")).into(drawerBgImage);
                    }
                } else if (variant.getExtraJson().getString("bgColor").length() > 1) {
                    appHeaderLayout.setBackgroundColor(Color.parseColor(variant.getExtraJson().getString("bgColor")));
                }
                // Unlike the image keys, a one-character title is still shown; only an empty title
                // hides the view.
                if (variant.getExtraJson().getString("title").length() > 0) {
                    headerTitle.setText(variant.getExtraJson().getString("title"));
                    headerTitle.setVisibility(View.VISIBLE);
                } else {
                    headerTitle.setVisibility(View.GONE);
                }
                if (variant.getExtraJson().has("titleColor"))
                    headerTitle.setTextColor(Color.parseColor(variant.getExtraJson().getString("titleColor")));
                if (variant.getExtraJson().has("fontSize")) {
                    // setTextSize(int) takes the value as sp. fontType is read only inside this
                    // branch, so any variant with fontSize must also carry fontType.
                    headerTitle.setTextSize(variant.getExtraJson().getInt("fontSize"));
                    if (variant.getExtraJson().getString("fontType").equals("bold")) {
                        headerTitle.setTypeface(Typeface.DEFAULT_BOLD);
                    } else {
                        headerTitle.setTypeface(Typeface.DEFAULT);
                    }
                }
                if (variant.getExtraJson().has("imageWidth")) {
                    int width = variant.getExtraJson().getInt("imageWidth");
                    // imageWidth is given in dp, so 100 at density 2.0 sets the width to 200 px.
                    headerImg.getLayoutParams().width = dpToPx(width);
                    headerImg.requestLayout();
                }
                if (variant.getExtraJson().getString("imageUrl").length() > 1) {
                    ImageLoader.with(context).load(variant.getExtraJson().getString("imageUrl")).into(headerImg);
                }
            }
            // Reached only if every step above succeeded.
            this.addView(addonHeaderView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void onAccountClick(Activity activity, Context context, View view) {
        Navigator.openAccount(activity, context);
    }

    private static void onHeaderClick(Activity activity, Context context, View view) {
        Navigator.openAccount(activity, context);
    }

    /**
     * Uses the system display density, not the passed context's, and adds 0.5 so truncation rounds
     * to nearest: 15 dp at density 1.5 gives 22.5 + 0.5 = 23 px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

}
