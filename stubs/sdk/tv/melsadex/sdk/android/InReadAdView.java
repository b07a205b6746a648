// Stand-in for the Melsadex in-read ad SDK, which no registry here serves. There is no ad server:
// load() answers "no fill" on the main thread, to the listener set by then.
package tv.melsadex.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class InReadAdView extends FrameLayout {

    private int pid;
    private MelsadexListener listener;

    public InReadAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setListener(MelsadexListener listener) {
        this.listener = listener;
    }

    public void load() {
        Log.i("Ads", "in-read " + pid + ": no fill");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdFailedToLoad(AdFailedReason.NO_FILL);
            }
        });
    }
}
