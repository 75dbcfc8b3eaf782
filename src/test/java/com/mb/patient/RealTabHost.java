/*
 * Declares empty Robolectric shadows, with no overridden methods, for TabHost and TabHost.TabSpec.
 */
package com.mb.patient;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric的默认TabHost影子把标签视图直接放在TabHost上; 这两个空影子让真正的TabHost代码运行,
 * 标签视图像设备上一样在TabWidget里. robolectric.properties 里登记.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/**
	 * With no methods here, TabSpec calls fall through to the real class.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
