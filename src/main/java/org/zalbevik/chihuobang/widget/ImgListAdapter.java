/*
 * Adapter that loads row images through an ImgFactory and registers itself as the ListView's
 * adapter and scroll listener; both scroll callbacks are empty.
 */
package org.zalbevik.chihuobang.widget;

import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import org.zalbevik.chihuobang.client.ImgFactory;

public class ImgListAdapter<T> extends ListAdapter<T> implements AbsListView.OnScrollListener{

	protected ImgFactory factory;
	public ImgListAdapter(ImgFactory mFactory){
		factory = mFactory;
	}
	/**
	 * Also replaces any scroll listener the list already had.
	 */
	public void attachList(ListView list){
		list.setAdapter(this);
		list.setOnScrollListener(this);
	}
	public ImgFactory getImgFactory(){
		return factory;
	}

	/**
	 * Always passes true as the factory's third argument and returns its byte result unchanged.
	 */
	protected byte setImage(ImageView iv,String imgUrl){
		return factory.setImage(iv,imgUrl,true);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
}
