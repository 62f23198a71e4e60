package com.qualaro.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.BackendServer;
import com.onesignal.ac;
import com.onesignal.ad;
import com.onesignal.ak;
import com.qualaro.robin.activity.SplashScreenActivity;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Runs the app as its host would: starts the backend stand-in, launches SplashScreenActivity under
 * Robolectric (with an ACTION_VIEW intent of the link given as the argument, as an opened link does),
 * starts the activities the app asks for (a stack; CLEAR_TASK empties it, finished ones leave it),
 * prints the screen and reads commands from standard input: tap ID|TEXT|N|CLASS, type ID TEXT, enter ID,
 * back, scroll ID up|down, notify TYPE VALUE NAME, wait MS, screenshot FILE.png, quit.
 * Started by run.sh; the tests use its host part (launch, settle, top, find, tap, show).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppRunner.LoadingWebView.class, qualifiers = "w393dp-h851dp")
public class AppRunner {

    /**
     * The activities hosted, oldest first; the last one is on top.
     */
    static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Every intent the app started, in order, inside the app or not. */
    public static final List<Intent> started = new ArrayList<>();
    /**
     * How many toasts show() has already printed; later ones are printed as new.
     */
    static int toastsSeen;
    /**
     * A dialog over the splash also ends the wait, otherwise settle would run to its limit.
     */
    static final BooleanSupplier pastSplash = () -> !(top() instanceof SplashScreenActivity) || !dialogs().isEmpty();
    /**
     * Reused between frames and made again only when the window's size changes.
     */
    static Bitmap frame;
    /** The views of the last show(), by their number there. */
    static final List<View> numbered = new ArrayList<>();

    public static void main(String[] args) {
        // the test runs in Robolectric's own class loader: the link goes over as a property
        if (args.length > 0) System.setProperty("apprunner.link", args[0]);
        // Runs the single test, run(), under the Robolectric runner.
        Result result = new JUnitCore().run(AppRunner.class);
        for (Failure f : result.getFailures()) System.out.println(f.getTrace());
        // Exit code 0 only if run() passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        BackendServer backend = BackendServer.start(8443);
        System.out.println("Backend stand-in at " + backend.url());
        try {
            // Failing to open 443 is only printed; the run goes on.
            backend.listen(443);
        } catch (java.io.IOException e) {
            System.out.println("(the store pickup app's stand-in needs port 443: " + e.getMessage() + ")");
        }
        String link = System.getProperty("apprunner.link");
        launch(link == null ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        // Up to 300 steps of 50 ms on the app's clock.
        settle(15000, pastSplash);
        System.out.println(show());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        System.out.print("> ");
        // Ends when the last activity is gone or standard input closes.
        while (top() != null && (line = in.readLine()) != null) {
            // A limit of 3 keeps spaces in typed text: "type name Ann Lee" types "Ann Lee".
            String[] cmd = line.trim().split("\\s+", 3);
            try {
                switch (cmd[0]) {
                    case "quit": backend.stop(); return;
                    // The whole rest of the line is the key, so texts with spaces can be tapped; a
                    // bare "tap" throws and is printed.
                    case "tap": tap(find(line.trim().substring(4))); break;
                    case "type": type((EditText) find(cmd[1]), cmd.length > 2 ? cmd[2] : ""); break;
                    case "enter": enter((EditText) find(cmd[1])); break;
                    case "back": back(); break;
                    // "up" drags the finger down (direction 1).
                    case "scroll": drag(find(cmd[1]), cmd.length > 2 && cmd[2].equals("up") ? 1 : -1); break;
                    // A limit of 4 lets NAME contain spaces; fewer than three parts throws and is
                    // printed.
                    case "notify": notify(line.trim().split("\\s+", 4)); break;
                    case "wait": settle(Long.parseLong(cmd[1])); break;
                    case "screenshot": screenshot(cmd[1]); break;
                    case "": break;
                    default: System.out.println("commands: tap ID|TEXT|N|CLASS, type ID TEXT, enter ID, back, scroll ID up|down, notify TYPE VALUE NAME, wait MS, screenshot FILE.png, quit");
                }
                // Every command but wait gives the app a second to react.
                if (!cmd[0].equals("wait")) settle(1000);
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            System.out.println(show());
            System.out.print("> ");
        }
        backend.stop();
    }

    // ---- the host ----

    /** Starts the launcher with the intent (null: from the home screen); toasts of its start are new. */
    public static void launch(Intent intent) {
        // Counted before setup, and put back after launch(controller) has reset it, so toasts
        // shown while the splash starts are printed.
        int toasts = ShadowToast.shownToastCount();
        launch(Robolectric.buildActivity(SplashScreenActivity.class, intent).setup());
        toastsSeen = toasts;
    }

    public static void launch(ActivityController<? extends Activity> controller) {
        stack.clear();
        started.clear();
        animating.clear();
        toastsSeen = ShadowToast.shownToastCount();
        stack.add(controller);
    }

    public static Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Lets the app run for ms on its clock (network answers come on real threads), hosting its starts, finishes and frames. */
    public static void settle(long ms) {
        settle(ms, () -> false);
    }

    /** As settle(ms), but stops as soon as done holds. */
    public static boolean settle(long ms, BooleanSupplier done) {
        // Steps of 50 ms, so ms is rounded up: 1020 runs 21 steps. done is checked before each
        // step.
        for (long t = 0; t < ms && !done.getAsBoolean(); t += 50) {
            // Collected before idling, so a view whose animation ends during the idle still gets
            // its end call in frame().
            if (top() != null) collectAnimating(top().getWindow().getDecorView());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // Real time for network threads to post their answers.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
            host();
            if (top() != null) frame(top().getWindow().getDecorView());
        }
        // Reports whether done held, not whether time ran out.
        return done.getAsBoolean();
    }

    /**
     * Draws a frame, as the device would: drawers, pagers and flings move on. A view whose
     * animation Robolectric has run out is told so, as the framework tells it when drawing.
     */
    static void frame(View root) {
        // A bitmap cannot be made with a zero side.
        if (root.getWidth() == 0 || root.getHeight() == 0) return;
        if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight()) {
            frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        }
        try {
            root.draw(new Canvas(frame));
            // A copy, since ended views are removed while looping.
            for (View v : new ArrayList<>(animating)) {
                if (v.getAnimation() == null) {
                    animating.remove(v);
                    // onAnimationEnd is protected on View, so it is called by reflection.
                    java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
                    end.setAccessible(true);
                    end.invoke(v);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static final List<View> animating = new ArrayList<>();
    static void collectAnimating(View v) {
        if (v.getAnimation() != null && !animating.contains(v)) animating.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectAnimating(((ViewGroup) v).getChildAt(i));
        }
    }

    static void host() {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> asked = new ArrayList<>();
        // Robolectric hands back the latest start first; adding each at the front restores the
        // order they were asked in.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) asked.add(0, i);
        for (Intent next : asked) {
            started.add(next);
            // No component: the intent is recorded but not hosted.
            if (next.getComponent() == null) {
                System.out.println("(leaves the app: " + next + ")");
                continue;
            }
            try {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // CLEAR_TASK destroys every hosted activity, top first; otherwise the old top is
                // only paused and stays below.
                if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                    for (int i = stack.size() - 1; i >= 0; i--) destroy(stack.remove(i));
                } else if (!stack.isEmpty()) {
                    stack.get(stack.size() - 1).pause();
                }
                stack.add(Robolectric.buildActivity(cls, next).setup());
            } catch (Throwable e) {
                System.out.println("! could not start " + next.getComponent().getShortClassName() + ": " + e);
            }
        }
        boolean topGone = false;
        // Back to front, so removing keeps the lower indexes valid.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                topGone |= i == stack.size() - 1;
                destroy(stack.remove(i));
            }
        }
        // Only when the top itself finished does the one below resume.
        if (topGone && !stack.isEmpty()) stack.get(stack.size() - 1).resume();
    }

    /**
     * A web view whose page comes as soon as it is asked for (Robolectric's loads none): its client
     * hears the page start and finish on the main thread, as on a device, so what waits for a page
     * (the web carts a checkout fills) goes on. It draws nothing.
     */
    @Implements(WebView.class)
    public static class LoadingWebView extends ShadowWebView {
        @RealObject WebView view;

        @Implementation
        protected void loadUrl(String url) {
            super.loadUrl(url);
            // Posted, not called, so the client hears it on the main thread after loadUrl returns;
            // with no client by then nothing is heard.
            new Handler(Looper.getMainLooper()).post(() -> {
                WebViewClient client = getWebViewClient();
                if (client == null) return;
                client.onPageStarted(view, url, null);
                client.onPageFinished(view, url);
            });
        }

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            // The post data is dropped; the page loads as for loadUrl.
            loadUrl(url);
        }
    }

    /** Ends the activity; its windows that are still open (dialogs, popups) go with it, as on a device. */
    static void destroy(ActivityController<? extends Activity> c) {
        Activity a = c.get();
        try {
            c.pause().stop().destroy();
        } catch (Throwable e) {
            // an activity that never got far enough to pause
        }
        List<View> windows = new ArrayList<>();
        for (Dialog d : dialogs()) windows.add(d.getWindow().getDecorView());
        PopupWindow popup = popup();
        if (popup != null) windows.add(popup.getContentView().getRootView());
        for (View w : windows) {
            Context owner = w.getContext();
            while (owner instanceof ContextWrapper && owner != a) owner = ((ContextWrapper) owner).getBaseContext();
            // Detached windows drop out of dialogs() and popup(), which require attachment.
            if (owner == a) a.getWindowManager().removeViewImmediate(w);
        }
    }

    /** The shown dialogs whose windows are open. */
    static List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        // Robolectric keeps dismissed dialogs in its list, so showing and attached are both
        // checked.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.getWindow().getDecorView().isAttachedToWindow()) shown.add(d);
        return shown;
    }

    /** The top dialog's views, else the top activity's. */
    static View root() {
        List<Dialog> d = dialogs();
        PopupWindow popup = popup();
        // Popup first, then the last dialog, then the activity; back() uses the same order.
        if (popup != null) return popup.getContentView().getRootView();
        return d.isEmpty() ? top().getWindow().getDecorView() : d.get(d.size() - 1).getWindow().getDecorView();
    }

    /**
     * The shown popup window that takes focus (a spinner's list), which sits over the dialogs and the
     * activity; a field's error popup takes no touches or focus (show() prints the error with its field).
     */
    static PopupWindow popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Requiring focus leaves out a field's error popup.
        return p != null && p.isShowing() && p.isFocusable() && p.getContentView().getRootView().isAttachedToWindow() ? p : null;
    }

    // ---- what the user does ----

    /** A shown view by its number in the last show(), its id name, its text, else its class. */
    public static View find(String key) {
        // Digits are always a number, never text; a view showing "12" cannot be found by its text.
        // Out of range throws.
        if (key.matches("\\d+")) return numbered.get(Integer.parseInt(key) - 1);
        // Each kind searches the whole tree, so an id match anywhere beats a text match.
        View v = find(root(), key, 0);
        if (v == null) v = find(root(), key, 1);
        if (v == null) v = find(root(), key, 2);
        if (v == null) throw new IllegalArgumentException("no view " + key);
        return v;
    }

    static View find(View v, String key, int by) {
        // A hidden or gone view hides its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return null;
        // For a non-TextView the text search compares with null and never matches.
        if (key.equals(by == 0 ? idName(v) : by == 2 ? v.getClass().getSimpleName()
                : v instanceof TextView ? ((TextView) v).getText().toString() : null)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), key, by);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A click on the view or on the nearest parent that takes it (its own click listener before a list row's item click); else a touch. */
    public static void tap(View v) {
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.hasOnClickListeners()) {
                c.performClick();
                return;
            }
            // A row of a list gets an item click with its own position.
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int pos = list.getPositionForView(c);
                list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                return;
            }
        }
        // Else a down and, 50 ms later, an up at the view's centre, sent to its window.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Replaces the field's text as a keyboard types it: the field is emptied and focused, and each
     * character's key events go to the window, so to the focused view and its key listeners.
     */
    public static void type(EditText field, String text) {
        field.setText("");
        field.requestFocus();
        KeyCharacterMap keyboard = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
        for (char c : text.toCharArray()) {
            KeyEvent[] keys = keyboard.getEvents(new char[] {c});
            // a character that no key gives comes as text, as a keyboard sends it
            if (keys == null || keys[0].getKeyCode() == KeyEvent.KEYCODE_UNKNOWN) keys = new KeyEvent[] {new KeyEvent(SystemClock.uptimeMillis(), String.valueOf(c), KeyCharacterMap.VIRTUAL_KEYBOARD, 0)};
            for (KeyEvent key : keys) field.getRootView().dispatchKeyEvent(key);
        }
    }

    /** The keyboard's action key on the field, as a soft keyboard presses it: the field's own IME action (imeOptions) through its input connection. */
    public static void enter(EditText field) {
        field.requestFocus();
        EditorInfo info = new EditorInfo();
        // onCreateInputConnection fills info, and only its action bits are sent.
        field.onCreateInputConnection(info).performEditorAction(info.imeOptions & EditorInfo.IME_MASK_ACTION);
    }

    /** An opened notification of TYPE VALUE NAME (parts 1 to 3), handed to the app as tapping a push does; waits past the splash it opens. */
    static void notify(String[] parts) throws Exception {
        JSONObject data = new JSONObject().put("type", parts[1]).put("value", parts[2]).put("name", parts[3]);
        ak.notificationOpened(new ad(data, new ac(ac.a_2.Opened, null)));
        // Lets the opened screen come on top first; otherwise pastSplash would already hold on the
        // old screen.
        settle(100);
        settle(15000, pastSplash);
    }

    /**
     * A finger drag over the view from one edge to the other: direction 1 moves it down (pulls to refresh
     * at the top), -1 up. The finger stops before it lifts, so the view moves by about the distance dragged.
     */
    public static void drag(View v, int direction) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Starts 10 px inside one edge and moves height − 20: with a height of 500, down goes 10 →
        // 490 and up 490 → 10.
        float x = at[0] + v.getWidth() / 2f, y = at[1] + (direction > 0 ? 10 : v.getHeight() - 10), end = y + direction * (v.getHeight() - 20);
        long t = SystemClock.uptimeMillis();
        View root = v.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves over 200 ms.
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + (end - y) * i / 10, 0));
        }
        // A last move at the end point 200 ms later slows the finger to a stop, so no fling
        // follows.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, x, end, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, end, 0));
    }

    public static void back() {
        List<Dialog> d = dialogs();
        PopupWindow popup = popup();
        if (popup != null) popup.dismiss();
        else if (!d.isEmpty()) d.get(d.size() - 1).onBackPressed();
        else top().onBackPressed();
    }

    static void screenshot(String file) throws Exception {
        View root = root();
        // Only root() is drawn: a dialog or popup without the activity under it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }

    // ---- what the user sees ----

    /** The top activity, its shown views with ids, texts and errors, shown dialogs, a shown popup and new toasts. */
    public static String show() {
        StringBuilder out = new StringBuilder();
        numbered.clear();
        Activity a = top();
        if (a == null) {
            out.append("(the app has closed)\n");
        } else {
            out.append("== ").append(a.getClass().getSimpleName()).append(" \"").append(a.getTitle()).append("\"\n");
            describe(a.getWindow().getDecorView(), "  ", out);
        }
        for (Dialog d : dialogs()) {
            out.append("== dialog\n");
            describe(d.getWindow().getDecorView(), "  ", out);
        }
        PopupWindow popup = popup();
        if (popup != null) {
            out.append("== popup\n");
            describe(popup.getContentView().getRootView(), "  ", out);
        }
        while (toastsSeen < ShadowToast.shownToastCount()) {
            toastsSeen++;
            out.append("== toast \"").append(ShadowToast.getTextOfLatestToast()).append("\"\n");
        }
        return out.toString();
    }

    static void describe(View v, String indent, StringBuilder out) {
        // A view clipped off screen is neither printed nor numbered.
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) return;
        String id = idName(v);
        String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
        if (v instanceof EditText && text.isEmpty() && ((EditText) v).getHint() != null) text = "(" + ((EditText) v).getHint() + ")";
        // A view with no id, text or click is not listed, but its children are, at the same
        // indent.
        boolean shown = id != null || !text.isEmpty() || v.isClickable();
        if (shown) {
            numbered.add(v);
            out.append(indent).append(numbered.size()).append(' ').append(v.getClass().getSimpleName());
            if (id != null) out.append(" #").append(id);
            if (!text.isEmpty()) out.append(" \"").append(text.replace("\n", " ")).append('"');
            if (v instanceof TextView && ((TextView) v).getError() != null) out.append(" error \"").append(((TextView) v).getError()).append('"');
            out.append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                describe(((ViewGroup) v).getChildAt(i), shown ? indent + "  " : indent, out);
            }
        }
    }

    static String idName(View v) {
        // Only ids of the app's own package (0x7f) get names; framework ids print none.
        if (v.getId() == View.NO_ID || (v.getId() >>> 24) != 0x7f) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }
}
