package com.welvador.automagazine.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/** Host gap: lets the real TabActivity run its tab host. */
@Implements(TabActivity.class)
public class HostTabActivity extends ShadowActivityGroup {
}
