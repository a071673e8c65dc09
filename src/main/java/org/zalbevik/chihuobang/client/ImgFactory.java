/*
 * Wraps a FinalBitmap and forwards every image request to its display method, returning a byte
 * status code. The release and destroy methods have empty bodies.
 */
package org.zalbevik.chihuobang.client;

import android.widget.ImageView;

import net.tsz.afinal.FinalBitmap;

public class ImgFactory {
	
	private FinalBitmap mfb;
	
	public ImgFactory(FinalBitmap fb){
		mfb = fb;
	}
	
	/**
	 * SetSuccess means the request was handed to FinalBitmap, not that the image has finished
	 * loading.
	 */
	public byte fastSet(ImageView img, String bindKey) {
		if (img == null)
			return SetFailed;		
		mfb.display(img, bindKey);
		return SetSuccess;
	}
	
	/**
	 * Status codes: the setters return 0 for a null view and 1 once display was called.
	 */
	public static final byte SetFailed = 0;
	public static final byte SetSuccess = 1;
	public static final byte SetContinue = 2;
	
	// the flag is ignored; loading is always left to FinalBitmap
	public byte setImage(ImageView img, String bindKey, boolean confirm) {
		if (img == null)
			return SetFailed;
		mfb.display(img, bindKey);
		return SetSuccess;
	}
	
	public byte setImage(ImageView img, String bindKey){
	
		return setImage(img, bindKey, true);
	}
	
	/**
	 * Has an empty body, so calling it has no effect on the view or the cache.
	 */
	public void releaseImage(ImageView img) {
	}

	public void destroy() {
	}
}
