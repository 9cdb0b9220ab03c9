/*
 * Image pair that can be passed in a Parcel; fields are written and read in the same order, image
 * then thumb_image.
 */
package com.openCart.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ZoomImages implements Parcelable {
	public String thumb_image;
	public String image;

	/**
	 * Argument order is image first, then thumbnail.
	 */
	public ZoomImages(String img, String timg) {
		this.image = img;
		this.thumb_image = timg;
	}

	public ZoomImages(Parcel Sourse) {
		image = Sourse.readString();
		thumb_image = Sourse.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// same order as read in ZoomImages(Parcel)
		dest.writeString(image);
		dest.writeString(thumb_image);
	}

	/**
	 * Used by Android to rebuild instances and arrays from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override
		public ZoomImages createFromParcel(Parcel source) {
			return new ZoomImages(source);
		}

		@Override
		public ZoomImages[] newArray(int size) {
			return new ZoomImages[size];
		}
	};

}
