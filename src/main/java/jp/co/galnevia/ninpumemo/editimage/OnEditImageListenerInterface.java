package jp.co.galnevia.ninpumemo.editimage;

import java.util.EventListener;

/**
 * OnEditImageListener
 * 
 */
public interface OnEditImageListenerInterface extends EventListener {

	/**
	 * 回転
	 * 
	 * @param degree
	 */
	void onRotate(float degree);
	
	/**
	 * ズーム
	 * 
	 * @param scale
	 */
	void onZoom(float scale);
}
