/*
 * An image record that can travel between components either by Java serialization or as an Android
 * Parcel. writeToParcel and the Parcel constructor handle the same fields in the same order, and
 * Android rebuilds instances from a parcel through the static CREATOR. The flag isLoacl marks a
 * local image; the size fields default to zero and the address and file name to empty strings.
 */
package com.qx.fchj150301.willingox.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ImageData implements Serializable, Parcelable
{
	public String imgaddr = "";
	public int widht = 0;
	public int height = 0;
	public String senderName;
	public String date;
	public String userAvatar;
	public String userID;
	public String photoid;
	public boolean isLoacl = false;
	public String fileName = "";
	private static final long serialVersionUID = 1L;

	public String getFileName()
	{
		return fileName;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Write order is fixed: id, address, width, height, sender, date, avatar, user id, local
		// flag; the Parcel constructor reads in exactly this order.
		dest.writeString(photoid);
		dest.writeString(imgaddr);
		dest.writeInt(widht);
		dest.writeInt(height);
		dest.writeString(senderName);
		dest.writeString(date);
		dest.writeString(userAvatar);
		dest.writeString(userID);
		// A Parcel write of a boolean is done here as an int, 1 for true and 0 for false, and read
		// back by comparing with 1.
		dest.writeInt(isLoacl ? 1 : 0);
	}

	/**
	 * Android looks up a public static field with exactly this name to recreate ImageData objects
	 * and arrays from a parcel.
	 */
	public static final Parcelable.Creator<ImageData> CREATOR = new Creator<ImageData>()
	{
		public ImageData createFromParcel(Parcel in)
		{
			return new ImageData(in);
		}

		public ImageData[] newArray(int size)
		{
			return new ImageData[size];
		}
	};

	public ImageData()
	{

	}

	/**
	 * Reading must follow the write order exactly; reordering either side shifts every later
	 * field, e.g. width would be read from the address slot.
	 */
	public ImageData(Parcel in)
	{
		photoid = in.readString();
		imgaddr = in.readString();
		widht = in.readInt();
		height = in.readInt();
		senderName = in.readString();
		date = in.readString();
		userAvatar = in.readString();
		userID = in.readString();
		isLoacl = (in.readInt() == 1);
	}

}
