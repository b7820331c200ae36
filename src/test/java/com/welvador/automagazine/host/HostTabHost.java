package com.welvador.automagazine.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host gap: lets the real TabHost run, so a tab's Intent content is started. */
@Implements(TabHost.class)
public class HostTabHost extends ShadowViewGroup {
}
