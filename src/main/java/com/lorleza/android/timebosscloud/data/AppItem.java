/*
 * Holds one app's details (label, package name, description, rank, icon, system flag and source
 * dir) and can be sent through a Parcel. writeToParcel and readFromParcel must keep the same field
 * order. iconLoaded is not parcelled, so an item rebuilt from a Parcel starts with it false.
 */
package com.lorleza.android.timebosscloud.data;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class AppItem implements Parcelable {
	private String label = "";
	private String packageName = "";
	private String description = "";
	private int rank = 0;
	private Bitmap icon = null;
	private boolean systemApp = false;
	/**
	 * True once an icon load has been tried, so a null icon with this flag set is not loaded
	 * again.
	 */
	private boolean iconLoaded = false;

	/**
	 * Null until set; placeholder items set it to an empty string.
	 */
	private String sourceDir;

	public AppItem() {
	}

	/**
	 * Used only by CREATOR to rebuild an item from a Parcel.
	 */
	private AppItem(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public Bitmap getIcon() {
		return this.icon;
	}

	public String getPackageName() {
		return this.packageName;
	}

	public boolean isIconLoaded() {
		return this.iconLoaded;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setIconLoaded(boolean iconLoaded) {
		this.iconLoaded = iconLoaded;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setSourceDir(String sourceDir) {
		this.sourceDir = sourceDir;
	}

	public void setSystemApp(boolean systemApp) {
		this.systemApp = systemApp;
	}

	/**
	 * Writes label, package name, description, rank, icon, source dir and the system flag, in that
	 * order. A new field must sit at the same position here and in readFromParcel.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.label);
		dest.writeString(this.packageName);
		dest.writeString(this.description);
		dest.writeInt(this.rank);
		dest.writeParcelable(this.icon, flags);
		dest.writeString(this.sourceDir);
		dest.writeInt(this.systemApp ? 1 : 0);
	}

	// this is used to regenerate your object. All Parcelables must have a
	// CREATOR that implements these two methods
	public static final Parcelable.Creator<AppItem> CREATOR = new Parcelable.Creator<AppItem>() {
		@Override
		public AppItem createFromParcel(Parcel in) {
			return new AppItem(in);
		}

		@Override
		public AppItem[] newArray(int size) {
			return new AppItem[size];
		}
	};

	private void readFromParcel(Parcel in) {
		this.label = in.readString();
		this.packageName = in.readString();
		this.description = in.readString();
		this.rank = in.readInt();
		// Bitmap is a framework class, so the framework class loader that loaded Drawable can also
		// unmarshal it.
		this.icon = in.readParcelable(Drawable.class.getClassLoader());
		this.sourceDir = in.readString();
		this.systemApp = in.readInt() != 0;
	}
}
