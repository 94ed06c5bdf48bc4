/*
 * Callback that receives a rotation angle together with the crop source's rotation and scale.
 */
package com.qx.fchj150301.willingox.ui.photo;

interface OnRotateListener
{
	public void onRotate(float rotateDegrees, float cropSrcRotate, float cropSrcScale);
}
