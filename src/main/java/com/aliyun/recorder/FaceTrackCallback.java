/*
 * Runs face tracking on each raw camera frame and hands the results back to the Recorder, whose
 * package fields hold all the state read and written here. A frame is processed only when tracking
 * is wanted and initialized, a model exists, tracking isn't paused and at least one face effect is
 * set. The engine is created lazily, turned to the frame's orientation and run. A few landmark
 * points per face are normalized and passed to setFacePoints, and the listener hears only changes
 * in face count.
 */
package com.aliyun.recorder;

import android.hardware.Camera;
import android.util.Log;

import com.aliyun.struct.recorder.FaceDetectInfo;
import com.qu.preview.CameraProxy;

import component.alivc.com.facearengine.FaceAREngine;
import component.alivc.com.facearengine.FaceDetectResult;
import component.alivc.com.facearengine.FaceInfo;

class FaceTrackCallback implements CameraProxy.OnFrameCallBackInternal {

    final Recorder recorder;

    FaceTrackCallback(Recorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void onFrameBack(byte[] data, int width, int height, Camera.CameraInfo info) {
        if (recorder.needTrackInternal) {
            if (recorder.faceTrackInitialized && recorder.faceModel != null) {

                if (recorder.faceTrackPaused) {
                    return;
                } else {
                    // With no face effects, the count is reset to 0 so that the next frame with
                    // faces counts as a change and reaches the listener.
                    if (recorder.faceEffects.size() == 0) {
                        recorder.lastFaceCount = 0;
                        return;
                    }
                    if (null == recorder.faceEngine) {
                        // The engine is initialized with the width and height of the first frame
                        // that gets this far.
                        recorder.faceEngine  = new FaceAREngine();
                        recorder.faceEngine.init(recorder.faceModel, width, height, 0);
                        recorder.faceEngine.setDetectMode(true);
                    }
                }
                //返回角度调整后的人脸点，点集合
                float[][] face_points = null;
                int orientation = 0;
                synchronized (recorder.faceEngineLock) {
                    // Checked again under the lock, because the earlier null check and the
                    // creation run outside it.
                    if (null == recorder.faceEngine) {
                        return;
                    }

                    if (Camera.CameraInfo.CAMERA_FACING_FRONT == info.facing) {
                        int orientationDiff = Math.abs(270 - info.orientation);
                        // Front camera example: sensor orientation 180 and device rotation 90 give
                        // (90 - 270 + 180 + 360) % 360 = 0. Since |270 - 180| = 90 and the
                        // rotation is landscape, the flip below makes it 180. Adding 360 keeps the
                        // sum non-negative before the modulo for values from 0 to 270.
                        orientation = (recorder.deviceRotation - 270 + info.orientation + 360) % 360;
                        // 前置摄像头在横屏时需额外旋转180度
                        if ((orientationDiff == 90 || orientationDiff == 270) &&
                                (recorder.deviceRotation == 90 || recorder.deviceRotation == 270)) {
                            orientation = (orientation + 180) % 360;
                        }
                    } else {
                        // Back camera example: sensor orientation 90 with rotation 0 gives (0 - 90
                        // + 90 + 360) % 360 = 0.
                        orientation = (recorder.deviceRotation - 90 + info.orientation + 360) % 360;
                    }

                    // The engine is reconfigured only when the orientation or detect mode has
                    // changed since the previous processed frame.
                    if (recorder.lastFaceOrientation != orientation) {
                        recorder.faceEngine.setOrientation(orientation, width, height);
                    }
                    if (recorder.lastFaceDetectMode != recorder.faceDetectMode) {
                        recorder.faceEngine.setDetectMode(recorder.faceDetectMode);
                    }
                    recorder.lastFaceOrientation = orientation;
                    recorder.lastFaceDetectMode = recorder.faceDetectMode;

                    recorder.faceEngine.detect(data, width, height);
                    //人脸Track结果
                    FaceDetectResult faceEngineResult = recorder.faceEngine.getResult();
                    int size = faceEngineResult.getFaceCount();
                    Log.d("AliYunLog", "face detect result " + size);
                    // Rows for faces without landmarks stay all zeros.
                    face_points = new float[size][6];
                    float w = width;
                    float h = height;
                    for (int i = 0; i < size; i++) {
                        FaceInfo face = faceEngineResult.faces.get(i);
                        if (face.landmarks == null || face.landmarks.size() == 0) {
                            continue;
                        }
                        // 取若干关键点坐标，并按预览宽高归一化
                        face_points[i][0] = ((face.landmarks.get(6).x + face.landmarks.get(7).x) / 2.0f) / w;
                        // Example: landmark 8 at y 200 and landmark 9 at y 280 on a 480-high frame
                        // give 240 / 480 = 0.5.
                        face_points[i][1] = ((face.landmarks.get(8).y + face.landmarks.get(9).y) / 2.0f) / h;
                        face_points[i][2] = ((face.landmarks.get(14).x + face.landmarks.get(15).x) / 2.0f) / w;
                        face_points[i][3] = ((face.landmarks.get(16).y + face.landmarks.get(17).y) / 2.0f) / h;
                        face_points[i][4] = face.landmarks.get(37).x / w;
                        face_points[i][5] = face.landmarks.get(37).y / h;
                    }
                    recorder.setFacePoints(face_points);
                    // lastFaceCount is updated only when a listener exists. A listener set later
                    // is therefore told the current count on its first processed frame whenever
                    // that count differs from the last one reported.
                    if (recorder.lastFaceCount != size) {
                        if (recorder.faceDetectListener != null) {
                            recorder.lastFaceCount = size;
                            recorder.faceDetectListener.onFaceDetect(new FaceDetectInfo(size));
                        }
                    }
                }


            } else {
                Log.d("AliYunLog", "FaceDetector not initialized, so return");
            }
        } else {
            Log.d("AliYunLog", "needTrackInternal false, so return");
        }

    }
}
