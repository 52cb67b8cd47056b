package com.talrimex.cricket;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's default TabHost shadow keeps tabs in a list and builds no tab widget, which the
 * app's tab hosts (the support FragmentTabHost) need: these empty shadows let the real TabHost run.
 * Named in robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
