/*
 * Stand-in for cn.smssdk.SMSSDK, MobTech's SMS verification code service, which no registry here
 * serves: a plain stand-in that sends no SMS. getVerificationCode makes a random 4-digit code per
 * phone number and hands it on where a person or a test can read it, the log (tag "SMSSDK",
 * "code for 13800000000: 1234"); submitVerificationCode checks it, refusing a wrong code. Every
 * registered EventHandler is answered through afterEvent, posted to the main thread:
 * event 2 = code sent, 3 = code checked; result -1 = done (data: HashMap with "country" and
 * "phone"), otherwise 0 with a Throwable as data. A checked code is used up; a new request gives
 * the phone a new code.
 */
package cn.smssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SMSSDK {

    private static final String TAG = "SMSSDK";
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    private static final int RESULT_ERROR = 0;

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final CopyOnWriteArrayList<EventHandler> HANDLERS = new CopyOnWriteArrayList<>();

    private SMSSDK() {
    }

    /** Nothing to set up in the stand-in: no key or secret is checked. */
    public static void initSDK(Context context, String appKey, String appSecret) {
        Log.i(TAG, "initSDK appKey=" + appKey);
    }

    public static void registerEventHandler(EventHandler handler) {
        if (handler != null) HANDLERS.addIfAbsent(handler);
    }

    public static void unregisterAllEventHandler() {
        HANDLERS.clear();
    }

    public static void getVerificationCode(String country, String phone) {
        String code = String.format(Locale.US, "%04d", RANDOM.nextInt(10000));
        CODES.put(key(country, phone), code);
        Log.i(TAG, "code for " + phone + ": " + code);
        answer(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, done(country, phone));
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        String key = key(country, phone);
        String expected = CODES.get(key);
        if (expected == null) {
            Log.i(TAG, "code for " + phone + " refused: no code was sent");
            answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
                    new IllegalStateException("no code was sent to " + phone));
        } else if (code == null || !expected.equals(code.trim()) || !CODES.remove(key, expected)) {
            Log.i(TAG, "code for " + phone + " refused: " + code);
            answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
                    new IllegalArgumentException("wrong code for " + phone));
        } else {
            Log.i(TAG, "code for " + phone + " accepted");
            answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, done(country, phone));
        }
    }

    private static String key(String country, String phone) {
        return country + "|" + phone;
    }

    private static HashMap<String, Object> done(String country, String phone) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("country", country);
        data.put("phone", phone);
        return data;
    }

    /** Tells the handlers registered when the answer is delivered, on the main thread. */
    private static void answer(final int event, final int result, final Object data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (EventHandler handler : HANDLERS) {
                    handler.afterEvent(event, result, data);
                }
            }
        });
    }
}
