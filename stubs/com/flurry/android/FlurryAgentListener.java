// Stand-in for the analytics agent's session listener: called once the session has started.
package com.flurry.android;

public interface FlurryAgentListener {
    void onSessionStarted();
}
