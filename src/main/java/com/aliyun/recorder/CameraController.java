/*
 * Holds camera preview settings and listeners until startPreview builds a CamView, then forwards
 * them to that view and to one shared CameraProxy. While no CamView exists, the listener setters
 * store their argument, and the first startPreview hands the stored ones over; after that they go
 * straight to the view. Camera controls such as zoom, focus, fps and flash go to the proxy at any
 * time. getNativeHandle, setStartRecordTime, manualFocus and release call camView without a null
 * check, so startPreview must have run first.
 */
package com.aliyun.recorder;

import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.aliyun.struct.recorder.FlashType;
import com.qu.preview.CamView;
import com.qu.preview.CameraProxy;
import com.qu.preview.NativePreview;
import com.qu.preview.callback.OnFrameCallBack;
import com.qu.preview.callback.OnNativeReady;
import com.qu.preview.callback.OnPictureCallBack;
import com.qu.preview.callback.OnTextureIdCallBack;

class CameraController {

    private GLSurfaceView surfaceView;
    private OnNativeReady nativeReadyCallback;
    private OnTextureIdCallBack textureIdCallback;
    private OnPictureCallBack pictureCallback;
    private int previewWidth, previewHeight;
    private CamView camView;
    private CameraProxy cameraProxy = new CameraProxy();
    private int cameraId;
    private int flashMode;

    public void setSurfaceView(GLSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    /**
     * With needAlign, each side is rounded down to a multiple of 16: 1080 becomes 1080 - 8 = 1072,
     * and 720 stays 720. Without it, the first unaligned side returns 1073754179 and neither
     * stored size changes; 0 means both were stored. The stored sizes reach the camera only on the
     * next startPreview.
     */
    public int setPreviewSize(int width, int height, boolean needAlign) {

        if (width % 16 != 0) {
            if (needAlign) {
                width = width - (width % 16);
            } else {
                Log.e("AliYunLog", "preview width is not 16 multiple");
                return 1073754179;
            }
        }

        if (height % 16 != 0) {
            if (needAlign) {
                height = height - (height % 16);
            } else {
                Log.e("AliYunLog", "preview height is not 16 multiple");
                return 1073754179;
            }
        }
        this.previewWidth = width;
        this.previewHeight = height;
        return 0;
    }

    public void setFps(int fps) {
        cameraProxy.setFps(fps);
    }

    /**
     * The proxy receives the enum's toString() name, and the method returns whatever the proxy
     * reports.
     */
    public boolean setFlashType(FlashType flashType) {
        switch (flashType) {
            case AUTO:
                flashMode = 1;
                break;
            case ON:
                flashMode = 2;
                break;
            case OFF:
                flashMode = 0;
                break;
            case TORCH:
                flashMode = 3;
                break;

        }
        return cameraProxy.setFlashMode(flashType.toString());

    }

    public void setOnNativeReadyListener2(OnNativeReady nativeReadyListener) {
        if (camView != null) {
            camView.setOnNativeReadyListener(nativeReadyListener);
        } else {
            this.nativeReadyCallback = nativeReadyListener;
        }

    }

    public long getNativeHandle() {
        return camView.getNativeHandle();
    }

    public int getDirtyFreshCount() {
        return cameraProxy.dirtyFreshCount;
    }

    public void setStartRecordTime(long time) {
        camView.setStartRecordTime(time);
    }

    /**
     * The first call creates the CamView with the stored size, camera id and listeners. Later
     * calls reuse it: the view gets the current size, the proxy is rebound to the view's surface
     * texture, and the camera is reopened with the current cameraId. Size changes and a
     * switchCamera result therefore take effect here.
     */
    public void startPreview() {
        if (camView == null) {
            camView = new CamView(surfaceView, previewWidth, previewHeight);
            camView.setOnNativeReadyListener(nativeReadyCallback);
            camView.setCameraProxy(cameraProxy);
            camView.setDefaultCameraId(cameraId);
            camView.setOnTextureIdCallback(textureIdCallback);
            camView.setOnPictureCallBack(pictureCallback);
        } else {
            camView.setPreviewSize(previewWidth, previewHeight);
            cameraProxy.setSurfaceTexture(camView.getSurfaceTexture());
            cameraProxy.openCam(previewWidth, previewHeight, cameraId);
        }

    }

    /**
     * The id returned by the proxy is kept, so a later startPreview reopens the same camera.
     */
    public int switchCamera() {
        cameraId = cameraProxy.switchCamera();
        return cameraId;
    }

    public void setZoom(float zoom) {
        cameraProxy.setZoom(zoom);
    }

    public int getCameraCount() {
        return cameraProxy.getCameraCount();
    }

    /**
     * The native mapper rewrites the screen coordinates in place in the two-element array,
     * converting them into the original preview's space before the proxy focuses there.
     */
    public void manualFocus(float x, float y) {
        float[] point = new float[]{x, y};
        NativePreview.mapScreenToOriginalPreview(camView.getNativeHandle(), point);
        cameraProxy.manualFocus(point[0], point[1]);
    }

    public void setFocusMode(int mode) {
        cameraProxy.setFocusMode(mode);
    }

    public void setExposureCompensationRatio(float ratio) {
        cameraProxy.setExposureCompensationRatio(ratio);
    }

    /**
     * Returns 0 until startPreview has created the view.
     */
    public int getOutputWidth() {
        if (null != camView) {
            return camView.getOutputWidth();
        }
        return 0;
    }

    public int getOutputHeight() {
        if (null != camView) {
            return camView.getOutputHeight();
        }
        return 0;
    }

    public void closeCamera() {
        cameraProxy.closeCam();
    }

    /**
     * Listeners are detached before the view is released. The camView reference itself is kept, so
     * a later startPreview takes the reuse branch rather than the create branch.
     */
    public void release() {
        camView.setOnNativeReadyListener(null);
        camView.setOnPictureCallBack(null);
        camView.setOnTextureIdCallback(null);
        camView.release();
    }

    public void setOnFrameCallBack(OnFrameCallBack callBack) {
        cameraProxy.setOnFrameCallBack(callBack);
    }

    public void setOnFrameCallBackInternal(CameraProxy.OnFrameCallBackInternal callBack) {
        cameraProxy.setOnFrameCallBackInternal(callBack);
    }

    public Camera.CameraInfo getCameraInfo() {
        return cameraProxy.getCameraInfo();
    }

    public void setOnTextureIdCallback(OnTextureIdCallBack textureIdCallback) {
        if (null != camView) {
            camView.setOnTextureIdCallback(textureIdCallback);
        } else {
            this.textureIdCallback = textureIdCallback;
        }
    }

    public void setOnPictureCallBack(OnPictureCallBack callBack) {
        if (null == camView) {
            this.pictureCallback = callBack;
        } else {
            camView.setOnPictureCallBack(callBack);
        }
    }

    public int getOrientationDiff(){
        return cameraProxy.getOrientationDiff();
    }
}
