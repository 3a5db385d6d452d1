/*
 * Stand-in for cn.sharesdk.framework.Platform of ShareSDK (MobTech), which no registry here
 * serves: a plain stand-in for the share services, which are outside hosts. share(params) hands
 * the params on (a readable line in the log, tag "ShareSDK", and the result map) and reports the
 * result to the listener set on the platform, posted to the main thread.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

public abstract class Platform {

    /** The action number passed to the listener for a share. */
    public static final int ACTION_SHARE = 9;

    private static final String TAG = "ShareSDK";

    private final String name;
    private volatile PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener l) {
        listener = l;
    }

    /**
     * Hands the params on and answers the listener later on the main thread: onComplete with the
     * shared params as the result map, or onError when there are no params.
     */
    public void share(ShareParams params) {
        final PlatformActionListener l = listener;
        if (params == null) {
            Log.w(TAG, "share to " + name + " refused: no share params");
            final Throwable error = new NullPointerException("no share params for " + name);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (l != null) l.onError(Platform.this, ACTION_SHARE, error);
                }
            });
            return;
        }
        // Unlike ShareSDK, which sends the content to the platform's service, this stub only logs
        // the params and reports them back as a success.
        final HashMap<String, Object> result = params.toMap();
        Log.i(TAG, "share to " + name + ": " + result);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l != null) l.onComplete(Platform.this, ACTION_SHARE, result);
            }
        });
    }

    /** The content of one share; each setter fills one field of the map the share hands on. */
    public static class ShareParams {
        private final HashMap<String, Object> params = new HashMap<>();

        public synchronized void setTitle(String title) {
            params.put("title", title);
        }

        public synchronized void setTitleUrl(String titleUrl) {
            params.put("titleUrl", titleUrl);
        }

        public synchronized void setSite(String site) {
            params.put("site", site);
        }

        public synchronized void setSiteUrl(String siteUrl) {
            params.put("siteUrl", siteUrl);
        }

        public synchronized void setShareType(int shareType) {
            params.put("shareType", shareType);
        }

        public synchronized void setText(String text) {
            params.put("text", text);
        }

        public synchronized void setUrl(String url) {
            params.put("url", url);
        }

        public synchronized void setImagePath(String imagePath) {
            params.put("imagePath", imagePath);
        }

        public synchronized void setImageUrl(String imageUrl) {
            params.put("imageUrl", imageUrl);
        }

        /** A copy of the fields set so far, keyed by the setter's name without "set". */
        public synchronized HashMap<String, Object> toMap() {
            return new HashMap<>(params);
        }
    }
}
