package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for Google's ads AdView, which no registry here serves: no ad network, a loaded ad is
 * a plain grey banner placeholder, shown while resumed, hidden while paused, gone once destroyed.
 */
public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        // This only paints grey; the real AdView requests an ad over the network.
        setBackgroundColor(Color.LTGRAY);
    }

    public void resume() {
        // The real resume, pause and destroy leave visibility alone; this stub changes it.
        setVisibility(VISIBLE);
    }

    public void pause() {
        setVisibility(INVISIBLE);
    }

    public void destroy() {
        setVisibility(GONE);
    }
}
