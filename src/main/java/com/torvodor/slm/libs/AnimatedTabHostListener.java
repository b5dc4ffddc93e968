package com.torvodor.slm.libs;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

import com.torvodor.slm.C;

/**
 * Slides the new tab's content in from the side it lies on and the old one out the other way.
 * Each tab's content must be a RelativeLayout, as the C.slide helpers cast it.
 */
public class AnimatedTabHostListener implements TabHost.OnTabChangeListener {

    private Context context;
    private TabHost tabHost;
    private View previousView;
    private int previousTab;

    public AnimatedTabHostListener(Context context, TabHost tabHost) {
        this.context = context;
        this.tabHost = tabHost;
        previousView = tabHost.getCurrentView();
        previousTab = tabHost.getCurrentTab();
    }

    @Override
    public void onTabChanged(String tabId) {
        View currentView = tabHost.getCurrentView();
        // A tab to the right comes in from the right, one to the left from the left.
        if (tabHost.getCurrentTab() > previousTab) {
            C.slideLeft(context, currentView, previousView);
        } else {
            C.slideRight(context, currentView, previousView);
        }
        previousView = currentView;
        previousTab = tabHost.getCurrentTab();
    }
}
