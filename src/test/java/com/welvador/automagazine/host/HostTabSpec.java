package com.welvador.automagazine.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host gap: lets the real TabHost.TabSpec run. */
@Implements(TabHost.TabSpec.class)
public class HostTabSpec {
}
