package com.velvabex.sleepjane.account;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import com.velvabex.sleepjane.AppTestBase;
import com.velvabex.sleepjane.R;
import com.velvabex.sleepjane.api.TrackMgr;
import com.velvabex.sleepjane.api.UserMgr;
import com.velvabex.sleepjane.ui.activity.home.MineActivity;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the account tests share: users on the server, the Mine screen, typing, clicks, toasts, SMS codes. */
abstract class AccountTestBase extends AppTestBase {
    /**
     * Counts calls, so numbers made within the same millisecond still differ.
     */
    private static int serial;

    @Before
    public void forgetSmsHandlers() {
        // the screens of earlier tests are never destroyed, so their SMS handlers would still listen
        SMSSDK.unregisterAllEventHandler();
    }

    /** A phone number no test has used yet. */
    static String newPhone() {
        // Example: millis 12345678901 and serial 1 give 123456789011 % 100000000 = 56789011, so
        // the number is "13956789011" (11 digits).
        return String.format("139%08d", (System.currentTimeMillis() * 10 + ++serial) % 100000000L);
    }

    /** Starts the app and opens the Mine screen from the home screen, as a user does. */
    MineActivity openMine() {
        // Opens Mine through the home screen's own click, so the app's wiring is exercised.
        click(startApp().findViewById(R.id.home_me_txt));
        return open(MineActivity.class);
    }

    /** Builds the activity of the given type that the app has just started. */
    <T extends Activity> T open(Class<T> type) {
        // Builds the activity from the intent the app started, so its extras reach the screen.
        // Waits up to 5 s for that intent.
        return Robolectric.buildActivity(type, waitForStartedActivity(type, 5000)).setup().get();
    }

    /** Clicks the view and runs what the click posted; toasts shown before are forgotten. */
    protected static void click(View view) {
        // Forgets earlier toasts, so later checks see only toasts caused by this click.
        ShadowToast.reset();
        // performClick returns false when the view has no click listener.
        assertTrue("clicked " + view, view.performClick());
        idle(10);
    }

    /** Taps into the field (Robolectric's activity tracks focus only when told) and types the text. */
    static void type(Activity activity, int id, String text) {
        EditText field = (EditText) activity.findViewById(id);
        field.requestFocus();
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
    }

    /** Asks for a code on a new screen of the type and leaves it before the server answers: nothing shows after. */
    static void askForACodeAndLeave(Class<? extends Activity> type, String phone) {
        // setup() runs the screen through create, start and resume.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).setup();
        type(screen.get(), R.id.forget_username, phone);
        ShadowToast.reset();
        screen.get().findViewById(R.id.get_code).performClick();
        // The screen is destroyed before idling, so the server's answer arrives after it is gone.
        // A null toast afterwards shows nothing was displayed.
        screen.pause().stop().destroy();
        idle(1000);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void waitForToast(String text) throws Exception {
        waitUntil("toast " + text, 10000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The message of the latest dialog, once one with a message shows. */
    static String waitForDialogMessage() throws Exception {
        AtomicReference<String> message = new AtomicReference<>();
        waitUntil("a dialog", 10000, () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A dialog without a message has no message view. This polls until a showing dialog
            // has one.
            TextView view = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
            message.set(view == null ? null : view.getText().toString());
            return dialog != null && dialog.isShowing() && message.get() != null;
        });
        return message.get();
    }

    /** The last SMS code the SMS stand-in logged for the phone, or null. */
    static String smsCode(String phone) {
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMSSDK")) {
            // The last matching line wins, so a resent code replaces an earlier one. The code is
            // the text after the last space.
            if (item.msg.startsWith("code for " + phone + ": ")) code = item.msg.substring(item.msg.lastIndexOf(' ') + 1);
        }
        return code;
    }

    /** Whether the app has stored the product as bought by the user. */
    static boolean owns(String phone, String productId) {
        return TrackMgr.getInstance().getPurchaseDao().findOrder(phone, productId) != null;
    }

    /** Registers a user on the server through the app's own call. */
    static void register(String phone, String password) throws Exception {
        // An error code of 0 means the registration succeeded.
        assertEquals(0, await(cb -> UserMgr.getInstance().register(phone, password, null, "android_app", (r, c, m) -> cb.set(c))));
    }

    /** Logs in through the app's own call; the error code of the answer. */
    static int logIn(String phone, String password) throws Exception {
        return await(cb -> UserMgr.getInstance().login(phone, password, "android_app", (r, c, m) -> cb.set(c)));
    }

    /** The error code the call hands its callback. */
    static int await(Consumer<AtomicReference<Integer>> call) throws Exception {
        AtomicReference<Integer> result = new AtomicReference<>();
        call.accept(result);
        // The callback may run on another thread, so the AtomicReference carries the code back.
        // Waits up to 10 s.
        waitUntil("an answer", 10000, () -> result.get() != null);
        return result.get();
    }
}
