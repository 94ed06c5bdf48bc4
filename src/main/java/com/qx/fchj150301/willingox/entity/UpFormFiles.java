/*
 * Describes one file for a form upload: file name, form parameter name, the File itself, an input
 * stream opened on it, a content type and an optional byte array.
 */
package com.qx.fchj150301.willingox.entity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class UpFormFiles
{
	public String filename;
	public String parameterName;
	public InputStream inStream;
	public File file;
	public String contentType = "application/octet-stream";
	public byte[] data;

	/**
	 * The stream is opened here, so whoever uploads owns closing inStream; if the file cannot be
	 * found the exception is only printed and inStream stays null. A null contentType keeps the
	 * default application/octet-stream.
	 */
	public UpFormFiles(String filname, File file, String parameterName, String contentType)
	{
		this.filename = filname;
		this.parameterName = parameterName;
		this.file = file;
		try
		{
			this.inStream = new FileInputStream(file);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		if (contentType != null)
			this.contentType = contentType;
	}
}
