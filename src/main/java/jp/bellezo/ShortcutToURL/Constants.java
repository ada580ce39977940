/*
 * Holds the keys, defaults and names that the two activities share: preference keys for the
 * overlay switch and the comma-separated recent icon list, the picker's result extra, and the
 * launcher broadcast action.
 */
package jp.bellezo.ShortcutToURL;

public final class Constants {
	
	public static final String APP_PACKAGE_NAME = "jp.bellezo.ShortcutToURL";
	
	public static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	
	public static final String KEY_COMPOSE_ICON = "key_compose_icon";
	public static final boolean DEFAULT_COMPOSE_ICON = true;
	
	public static final String KEY_RECENT_PACKAGES = "key_recent_packages";
	public static final String DEFAULT_RECENT_PACKAGES = "";
	/**
	 * Cap applied only when a new package is put at the front of the stored recent list.
	 */
	public static final int RECENT_ICONS_COUNT = 5;
	
	public static final String EXTRA_PACKAGE_NAME = "extra_package_name";
	
	/**
	 * Order matters, because both activities take the first of these that is installed.
	 */
	public static final String[] BROWSER_PACKAGES = new String[] {
		"com.android.browser", // default
		"com.android.chrome", // chrome
		"org.mozilla.firefox", // firefox
		"com.opera.browser", // opera
		"com.opera.mini.android", // opera mini
		"com.dolphin.browser.android.jp", // dolphin jetpack
		"jp.jig.product.browser_plus", // jigbrowser+
	};
	
}
