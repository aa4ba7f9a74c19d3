/*
 * Holds the URLs for a control's normal and pressed images, with fields for the drawables once
 * they are loaded.
 */
package ru.pelraro.android.adman.models;

import android.graphics.drawable.BitmapDrawable;

public class ControlModel {
	public String urlNormalState;
	public String urlDownState;
	public BitmapDrawable imgNormal;
	public BitmapDrawable imgDown;
	
	public ControlModel(String normalState,String downState){
		urlNormalState = normalState;
		urlDownState = downState;
	}
}
