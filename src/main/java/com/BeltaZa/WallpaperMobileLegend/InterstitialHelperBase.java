/*
 * Base for interstitial ad helpers: subclasses supply the timing, readiness, loading and display,
 * and call onDismissed or onFailed when the ad ends. show stores the caller's action and runs it
 * at the point the timing selects. onDismissed and onFailed both tell AdBannerLoader that the
 * interstitial is finished. A static receiver shared by all helpers keeps the audio item reported
 * as paused while waitingForAudio is set.
 */
package com.BeltaZa.WallpaperMobileLegend;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

public abstract class InterstitialHelperBase {

    /**
     * Static, so this state is shared by every helper instance and by the receiver.
     */
    static boolean waitingForAudio = false;
    static AudioItem pendingAudio = null;

    static Context appContext = null;

    private Runnable pendingAction = null;

    static AudioServiceReceiver audioServiceReceiver = null;

    public static class AudioServiceReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(final Context context, Intent msg) {
            // Only a Paused state matters: if a helper is waiting for audio, the broadcast's
            // parcelable is kept as pendingAudio and the wait ends.
            if (msg != null && "".equals(msg.getAction())) {
                String state = msg.getStringExtra("");
                // The state extra must name a State constant exactly, or valueOf throws.
                PlaybackStates.State currentState = PlaybackStates.State.valueOf(state);
                switch (currentState) {
                    case Paused:
                        if (waitingForAudio) {
                            Parcelable parcel = msg.getParcelableExtra("");
                            pendingAudio = (AudioItem) parcel;
                            waitingForAudio = false;
                        }
                        break;
                }
            }
        }
    }

    boolean enabled = true;

    private void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    protected abstract int getTiming();

    protected abstract boolean display(Activity activity);

    /**
     * Stores action and runs it at most once, because runPendingAction clears it. With BEFORE_AD
     * it runs before canShow is checked. With WITH_AD, or when canShow is false, it runs here.
     * Otherwise it waits for onDismissed (AFTER_DISMISS, AFTER_DISMISS_OR_FAILURE) or onFailed
     * (AFTER_DISMISS_OR_FAILURE). A later show replaces an action still waiting.
     */
    public final boolean show(final Runnable action) {
        pendingAction = action;
        // Run pending action when timing is immediate
        if (getTiming() == ShowTiming.BEFORE_AD) {
            runPendingAction();
            AdBannerLoader.onInterstitialFinished();
        }
        boolean result = canShow();
        if (!result ||
                getTiming() == ShowTiming.WITH_AD) {
            runPendingAction();
            AdBannerLoader.onInterstitialFinished();
        }
        return(result);
    }

    protected abstract boolean isReady();

    protected abstract boolean canShow();

    protected abstract void load();

    protected void onClosed() {

    }

    /**
     * Called by subclasses when the ad closes. It runs the waiting action for the two
     * after-dismiss timings and notifies AdBannerLoader in every case.
     */
    protected final void onDismissed() {
        if (getTiming() == ShowTiming.AFTER_DISMISS ||
                getTiming() == ShowTiming.AFTER_DISMISS_OR_FAILURE) {
            runPendingAction();
        }
        AdBannerLoader.onInterstitialFinished();
    }

    /**
     * Called by subclasses when the ad fails, and only AFTER_DISMISS_OR_FAILURE runs the action
     * here. With AFTER_DISMISS the action keeps waiting until a later onDismissed runs it or the
     * next show replaces it.
     */
    protected final void onFailed() {
        if (getTiming() == ShowTiming.AFTER_DISMISS_OR_FAILURE) {
            runPendingAction();
        }
        AdBannerLoader.onInterstitialFinished();
    }

}
