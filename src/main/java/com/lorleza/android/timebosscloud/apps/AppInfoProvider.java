/*
 * Builds AppItem records for installed packages from the system PackageManager and caches them by
 * package name. Call init first: it stores the PackageManager and rebuilds packageNames, and every
 * lookup below depends on it. getItem checks the cache, and on a miss goes through loadItem,
 * buildItem and fillItem to copy the label, package name, system flag, source dir and optionally
 * the icon. A package the system does not know gets a placeholder item. getBitmap loads a missing
 * icon lazily through ensureIcon.
 */
package com.lorleza.android.timebosscloud.apps;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import app.cloud.DayUtils;

import com.lorleza.android.timebosscloud.AppData.ConfigManager;
import com.lorleza.android.timebosscloud.data.AppItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppInfoProvider {

	protected ConfigManager configManager;
	protected PackageManager packageManager;
	/**
	 * Keyed by the exact string passed to getItem, and placeholders are cached too. A name is
	 * loaded only once, so later callers share the same AppItem, including any icon getBitmap adds
	 * to it.
	 */
	protected HashMap<String, AppItem> itemCache = new HashMap<String, AppItem>();

	/**
	 * Holds the settings constant before init runs; init rebuilds it.
	 */
	protected ArrayList<String> packageNames = new ArrayList<String>(1);

	public AppInfoProvider() {
		this.packageNames.add(DayUtils.SETTINGS_PACKAGE);
	}

	/**
	 * Reuses the bitmap inside a BitmapDrawable when there is one. Otherwise it draws the drawable
	 * onto a new ARGB bitmap of its intrinsic size, using 1x1 when either size is zero or negative
	 * (for example -1 for a plain color drawable), so createBitmap never gets a non-positive size.
	 */
	private static Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			if (bitmapDrawable.getBitmap() != null) {
				return bitmapDrawable.getBitmap();
			}
		}

		Bitmap bitmap;
		if (drawable.getIntrinsicWidth() <= 0
				|| drawable.getIntrinsicHeight() <= 0) {
			bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		} else {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		}

		Canvas canvas = new Canvas(bitmap);
		// Setting the bounds is needed because a drawable paints only inside its bounds, which
		// would otherwise be empty.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Returns null for null info. Also returns null when non-user apps are not wanted and the
	 * package is neither a user app nor an excluded package; excluded packages count as user apps
	 * here.
	 */
	private AppItem buildItem(ApplicationInfo appInfo,
			boolean includeNonUserApps, boolean includeIcon) {
		if (appInfo == null) {
			return null;
		}

		boolean isUserApp = AppInfoProvider.isUserApp(appInfo)
				|| AppInfoProvider.isExcludedPackage(appInfo.packageName);

		if (!includeNonUserApps && !isUserApp) {
			return null;
		}

		AppItem item = new AppItem();

		this.fillItem(item, appInfo, includeIcon);
		return item;
	}

	/**
	 * An unknown package yields a placeholder instead of null, so getItem caches the placeholder.
	 */
	private AppItem loadItem(String packageName, boolean includeNonUserApps,
			boolean includeIcon) {
		try {
			ApplicationInfo appInfo = this.packageManager.getApplicationInfo(
					packageName, PackageManager.GET_META_DATA);
			return this.buildItem(appInfo, includeNonUserApps, includeIcon);
		} catch (PackageManager.NameNotFoundException appNotFound) {
			return this.createFallbackItem(packageName);
		}
	}

	/**
	 * Returns the lowercased package of the first default-category activity that handles the
	 * system settings action, or the settings constant when none is found.
	 */
	private String findSettingsPackage() {
		Intent i = new Intent(android.provider.Settings.ACTION_SETTINGS);

		List<ResolveInfo> availableActivities = this.packageManager
				.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);

		if (availableActivities == null || availableActivities.size() == 0) {
			return DayUtils.SETTINGS_PACKAGE;
		}

		return availableActivities.get(0).activityInfo.packageName
				.toLowerCase();
	}

	/**
	 * iconLoaded stays false, so a later getBitmap still tries ensureIcon for this name.
	 */
	private AppItem createFallbackItem(String packageName) {
		AppItem item = new AppItem();
		item.setLabel(DayUtils.MISSING_APP_LABEL);
		item.setPackageName(packageName);
		item.setSystemApp(false);
		item.setIconLoaded(false);
		item.setSourceDir("");
		return item;
	}

	/**
	 * The match ignores case. A null name gives false, because equalsIgnoreCase(null) returns
	 * false.
	 */
	public static boolean isExcludedPackage(String packageName) {
		return DayUtils.SETTINGS_PACKAGE.equalsIgnoreCase(packageName)
				|| DayUtils.EXEMPT_PACKAGE_1.equalsIgnoreCase(packageName)
				|| DayUtils.EXEMPT_PACKAGE_2.equalsIgnoreCase(packageName)
				|| DayUtils.EXEMPT_PACKAGE_3.equalsIgnoreCase(packageName)
				|| DayUtils.EXEMPT_PACKAGE_4.equalsIgnoreCase(packageName)
				|| DayUtils.EXEMPT_PACKAGE_5.equalsIgnoreCase(packageName)
				|| DayUtils.EXEMPT_PACKAGE_7.equalsIgnoreCase(packageName)
				|| DayUtils.EXEMPT_PACKAGE_6.equalsIgnoreCase(packageName);
	}

	public static boolean isUserApp(ApplicationInfo appInfo) {
		if (appInfo == null) {
			return false;
		} else {
			// An app counts as a user app only when neither system flag is set, so an updated
			// preinstalled app still counts as a system app.
			return (appInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) == 0;
		}
	}

	/**
	 * iconLoaded is set even when the lookup fails, so a missing package is not looked up again
	 * and getBitmap keeps returning null for it.
	 */
	private void ensureIcon(AppItem item) {
		try {
			ApplicationInfo app = this.packageManager.getApplicationInfo(
					item.getPackageName(), PackageManager.GET_META_DATA);

			Drawable drawable = app.loadIcon(this.packageManager);
			item.setIcon(AppInfoProvider.toBitmap(drawable));
		} catch (PackageManager.NameNotFoundException e) {
			// ignore
		}
		item.setIconLoaded(true);
	}

	private void fillItem(AppItem item, ApplicationInfo app, boolean includeIcon) {

		item.setLabel(app.loadLabel(this.packageManager).toString());
		item.setPackageName(app.packageName);
		// The system flag is the inverse of the user-app test in buildItem.
		item.setSystemApp(!(AppInfoProvider.isUserApp(app) || AppInfoProvider
				.isExcludedPackage(app.packageName)));

		if (includeIcon) {
			Drawable drawable = app.loadIcon(this.packageManager);
			item.setIcon(AppInfoProvider.toBitmap(drawable));
			item.setIconLoaded(true);
		}

		item.setSourceDir(app.sourceDir);
	}

	public Bitmap getBitmap(AppItem item) {
		if (item == null) {
			return null;
		}

		Bitmap b = item.getIcon();

		// Loads the icon only on the first request for an item that has none; after that the
		// stored icon, possibly null, is returned.
		if (b == null && !item.isIconLoaded()) {
			this.ensureIcon(item);
			b = item.getIcon();
		}

		return b;
	}

	public AppItem getItem(String packageName, boolean includeIcon) {

		if (this.itemCache.containsKey(packageName)) {
			return this.itemCache.get(packageName);
		} else {

			// Passing true means buildItem returns an item for any package it finds. includeIcon
			// only matters on this first load; cached items are returned as they are.
			AppItem item = this.loadItem(packageName, true,
					includeIcon);

			this.itemCache.put(packageName, item);
			return item;
		}
	}

	public void init(ConfigManager configManager) {
		this.configManager = configManager;
		this.packageManager = configManager.getContext().getPackageManager();

		this.packageNames.clear();
		this.packageNames.add(DayUtils.SETTINGS_PACKAGE);

		String settings = this.findSettingsPackage();
		// Compares ignoring case so the settings package is not listed twice.
		if (!DayUtils.SETTINGS_PACKAGE.equalsIgnoreCase(settings)) {
			this.packageNames.add(settings);
		}
	}

}
