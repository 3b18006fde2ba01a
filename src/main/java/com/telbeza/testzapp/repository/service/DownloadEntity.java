package com.telbeza.testzapp.repository.service;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ProgressBar;

/**
 * DownloadEntity class that holds info about the download
 * 
 * 1. edition file name
 * 2. edition id
 * 3. download url
 * 4. track id
 * 5. download progress
 * 6. temporary zip file path
 * 7. progress bar
 * 
 */

public class DownloadEntity  implements Parcelable
{
	public String edition_fileName;
	public String editionId;
	public String download_url;
	public String trackid;
	public int    dwldProgress;
	public String zipPath;
	/**
	 * Not written to the parcel, so it is always null on a copy read back from one.
	 */
	public ProgressBar prgBar;
	/**
	 * The request that queued this download, with its paths and names; not written to the parcel.
	 */
	public Intent request;
	
	public static final Parcelable.Creator<DownloadEntity> CREATOR = new Parcelable.Creator<DownloadEntity>()
    {
	    public DownloadEntity createFromParcel(Parcel in) 
	    {
	        return new DownloadEntity(in); 
	    }
	    
	    public DownloadEntity[] newArray(int size) 
	    {
	        return new DownloadEntity[size];
	    }
	};
	
	/**
	 * Fields must be read in exactly the order writeToParcel writes them.
	 */
	public DownloadEntity(Parcel in)
	{
		this.edition_fileName = in.readString();
		this.editionId = in.readString();
		this.download_url = in.readString();
		this.trackid = in.readString();
		this.dwldProgress = in.readInt();
		this.zipPath = in.readString();
	}
	
	public DownloadEntity()
	{
		this.edition_fileName = "";
		this.editionId = "";
		this.download_url = "";
		this.trackid = "";
		this.dwldProgress = 0;
		this.zipPath = "";
	}

	
	@Override
	public int describeContents() 
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) 
	{
		try
		{
			parcel.writeString(this.edition_fileName);
			parcel.writeString(this.editionId);
			parcel.writeString(this.download_url);
			parcel.writeString(this.trackid);
			// Progress sits between trackid and zipPath; the constructor that reads a parcel
			// depends on this order.
			parcel.writeInt(this.dwldProgress);
			parcel.writeString(this.zipPath);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
	}
	
	/**
	 * Two entities are equal when their trackid values match; a null trackid on the argument gives
	 * false.
	 */
	public boolean equals(Object o)
	{
		boolean flag = false;
		
		try
		{
			if(o instanceof DownloadEntity)
			{
				DownloadEntity compareObj = (DownloadEntity)o;
				if(compareObj.trackid.equals(this.trackid))
				{
					flag = true;
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return flag;
	}
	 
	public int hashCode()
	{
		// The hash comes from trackid, which equality compares.
		return this.trackid.hashCode();
	}

	@Override
	public String toString()
	{
		return this.edition_fileName + " ::  :: " + this.editionId + " :: " + 
				this.download_url + " :: " + this.zipPath + " :: " + this.trackid;
	}
}
