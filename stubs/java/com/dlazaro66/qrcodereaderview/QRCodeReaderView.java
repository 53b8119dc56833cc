/*
 * Stand-in for com.dlazaro66.qrcodereaderview.QRCodeReaderView 1.x (the QR code reader view the
 * app was written against; only 2.0.x can be had, and its API differs). It offers the members the
 * app calls: setOnQRCodeReadListener, getCameraManager().startPreview()/stopPreview() and the
 * three-method OnQRCodeReadListener. Like the real one it shows the camera preview, takes the
 * preview frames of android.hardware.Camera and decodes them with ZXing's QRCodeReader.
 */
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.PointF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

public class QRCodeReaderView extends SurfaceView implements Camera.PreviewCallback {

    public interface OnQRCodeReadListener {
        void onQRCodeRead(String text, PointF[] points);
        void QRCodeNotFoundOnCamImage();
        void cameraNotFound();
    }

    private final QRCodeReader mQRCodeReader = new QRCodeReader();
    private final CameraManager mCameraManager = new CameraManager();
    private OnQRCodeReadListener mOnQRCodeReadListener;

    public QRCodeReaderView(Context context) {
        this(context, null);
    }

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener onQRCodeReadListener) {
        mOnQRCodeReadListener = onQRCodeReadListener;
    }

    public CameraManager getCameraManager() {
        return mCameraManager;
    }

    /**
     * Decodes one NV21 preview frame of the camera's preview size. The result points are in
     * frame coordinates, not view coordinates.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mOnQRCodeReadListener == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width,
                size.height, 0, 0, size.width, size.height, false);
        try {
            Result result = mQRCodeReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            ResultPoint[] resultPoints = result.getResultPoints();
            PointF[] points = new PointF[resultPoints.length];
            for (int i = 0; i < resultPoints.length; i++) {
                points[i] = new PointF(resultPoints[i].getX(), resultPoints[i].getY());
            }
            mOnQRCodeReadListener.onQRCodeRead(result.getText(), points);
        } catch (NotFoundException | ChecksumException | FormatException e) {
            mOnQRCodeReadListener.QRCodeNotFoundOnCamImage();
        } finally {
            mQRCodeReader.reset();
        }
    }

    /**
     * Opens the back camera, shows its preview in this view and feeds its frames to
     * onPreviewFrame.
     */
    public class CameraManager {
        private Camera mCamera;

        public void startPreview() {
            if (mCamera != null) {
                return;
            }
            try {
                mCamera = Camera.open();
            } catch (RuntimeException e) {
                mCamera = null;
            }
            if (mCamera == null) {
                if (mOnQRCodeReadListener != null) {
                    mOnQRCodeReadListener.cameraNotFound();
                }
                return;
            }
            try {
                mCamera.setPreviewDisplay(getHolder());
            } catch (IOException e) {
                // Without a display the frames still arrive, the preview is just not shown.
            }
            mCamera.setPreviewCallback(QRCodeReaderView.this);
            mCamera.startPreview();
        }

        public void stopPreview() {
            if (mCamera == null) {
                return;
            }
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
