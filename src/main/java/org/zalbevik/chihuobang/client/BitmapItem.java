/*
 * Sends a Bitmap as a file item named HeadPhoto.jpg by compressing it to JPEG at quality 100
 * directly into the output stream.
 */
package org.zalbevik.chihuobang.client;

import android.graphics.Bitmap;

import galvorix.magi.network.http.FileItem;
import galvorix.magi.tasks.TaskMonitor;

import java.io.IOException;
import java.io.OutputStream;

public class BitmapItem extends FileItem {
	
	private Bitmap mPic;

	public BitmapItem(Bitmap pic) {
		super("HeadPhoto.jpg");
		mPic = pic;
	}
	
	@Override
	protected void writeBody(OutputStream os, TaskMonitor monitor) throws IOException {
		// compress reports failure by returning false, and that is turned into an IOException so
		// the caller sees the write error.
		if (!mPic.compress(Bitmap.CompressFormat.JPEG, 100, os))
			throw new IOException("write pic data error!");
	}
}
