/*
 * Abstract activity base that owns one android.hardware.Camera, opens it when the preview surface
 * is created, and forwards focus, parameter and picture events to subclass hooks named base_*. A
 * subclass must call userInit with its SurfaceView so that surfaceCreated fires and runs
 * openCamera. openCamera releases any held camera, applies sizes through ModuleCameraSize, starts
 * the preview and hands a CameraSafeParam to base_onSetParam. An accelerometer listener,
 * registered in onCreate and removed in onDestroy, requests autofocus after sudden movement.
 * onAutoFocus retries failed focus up to five times, and failures while opening release the camera
 * and show a dialog that finishes the activity.
 */
package cn.meldetro.app.camera;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import cn.meldetro.app.MCBaseActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class CameraBaseNew extends MCBaseActivity
        implements SurfaceHolder.Callback, android.hardware.Camera.PictureCallback , SensorEventListener, Camera.AutoFocusCallback {
    private SurfaceView mSurfaceView;
    protected ModuleCameraSize mCameraSize;
    private CameraSafeParam csParam;
    private CameraSound camSound;
    private Camera mCamera;

    /**
     * Starts true and is cleared by safeStartPreview; onSensorChanged only refocuses while it is
     * false, so movement is ignored until a preview has started.
     */
    protected boolean isPhoto = true;
    /**
     * True until the first accelerometer event, which only seeds mLastX/Y/Z so there is a previous
     * reading to compare against.
     */
    private boolean initFirstSensor = true;

    private float   mLastX = 0.0f;
    private float   mLastY = 0.0f;
    private float   mLastZ = 0.0f;
    /**
     * Counts consecutive failed focus attempts in onAutoFocus; it is reset to 0 on success or
     * after the fifth retry.
     */
    private int autoFocusCount = 0;

    protected abstract void base_onCreate();
    /**
     * Called right after autofocus is requested from surfaceChanged or from a motion trigger in
     * onSensorChanged, but not from onFocus.
     */
    protected abstract void base_onStartFocus();
    /**
     * Called once for every focus result, including failures that have just started a retry.
     */
    protected abstract void base_onAutoFocus(boolean isok);
    /**
     * Called once per successful open, after the sizes are applied and the preview is running, so
     * the subclass can adjust parameters through the wrapper.
     */
    protected abstract void base_onSetParam(CameraSafeParam p);
    /**
     * Receives the bytes from the JPEG callback slot of takePicture; the raw slot is passed as
     * null.
     */
    protected abstract void base_onPictureTaken(byte[] data);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before any camera is opened because setCameraParameters hands it the parameters
        // to size.
        mCameraSize = new ModuleCameraSize(this);

        csParam = new CameraSafeParam();
        camSound = new CameraSound();

        SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The listener stays registered through onPause and onStop and is removed only in
        // onDestroy.
        sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Must be called with the preview view; registering this activity as the holder callback is
     * what later triggers openCamera in surfaceCreated.
     */
    protected final void userInit(SurfaceView sv) {
        mSurfaceView = sv;
        mSurfaceView.getHolder().addCallback(this);
        mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    boolean openCamera() {
        boolean isok = false;

        try {
            // Drops any camera still held so Camera.open can acquire the device again.
            releaseCamera();
            mCamera = Camera.open();
            if (mCamera != null) {
                mCamera.setPreviewDisplay(mSurfaceView.getHolder());
                // Sizes are written before the preview starts, since the preview size is applied
                // while the preview is stopped.
                setCameraParameters();
                safeStartPreview();
                // Rotates the preview by 90 degrees so the landscape sensor image shows upright on
                // a portrait screen.
                mCamera.setDisplayOrientation(90);
                base_onSetParam(csParam);

                mCamera.startPreview();
            }
            isok = true;
        } catch (Exception e) {
            // Any exception above leaves isok false; onCatchException releases the camera and
            // shows the dialog.
            onCatchException(e);
        }

        return isok;
    }

    // for take picture button
    protected final void userTake() {
        // The ringer volume is read again before every shot; at ring volume 0 no shutter callback
        // is passed. The JPEG result returns through onPictureTaken.
        camSound.checkSilent();
        if (mCamera != null)
            mCamera.takePicture((camSound.isSilent ? null : camSound), null, this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isok = true;

        switch (keyCode) {
            // It returns false without reaching super, so the base
            // class does not handle the hardware camera key.
            case KeyEvent.KEYCODE_CAMERA:
                isok = false;
                break;
            default:
                isok = super.onKeyDown(keyCode, event);
                break;
        }

        return isok;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sm.unregisterListener(this, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i("surface","surfaceCreated");
        // On the first surface the camera is opened; if a camera is still held when a surface is
        // recreated, it is only reattached to the new holder and the preview restarted.
        if (mCamera == null)
        openCamera();
        else {
            try {
                mCamera.setPreviewDisplay(holder);
                safeStartPreview();
            } catch (Exception e) {
                onCatchException(e);
            }
        }
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    	// Every surface size change requests a focus pass; exceptions are only printed and do not
    	// close the activity.
    	if(mCamera!=null)
    	  {
           try {
                  mCamera.autoFocus(this);
                  base_onStartFocus();
    		  } catch (Exception e) {
                  e.printStackTrace();
              }
          }
   }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public final void onPictureTaken(byte[] data, Camera camera) {
        base_onPictureTaken(data);
    }

    /**
     * Releases the camera at once on the calling thread, then posts the dialog to the UI thread.
     * The dialog is skipped if the activity is already finishing, and both OK and cancel finish
     * the activity.
     */
    protected void onCatchException(Exception e) {

        releaseCamera();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (isFinishing()) {
                    return;
                }

                new AlertDialog.Builder(CameraBaseNew.this).setTitle("警告").setMessage("相机无法打开，请检查相机使用权限！")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dlg, int i) {
                                finish();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                }).show();
            }
        });
    }

    /**
     * Wrapper handed to base_onSetParam. getParameters returns null when no camera is held;
     * setParameters logs any exception instead of throwing, including the one raised when the
     * camera is null.
     */
    public class CameraSafeParam  {
        public Camera.Parameters getParameters() {
            return (mCamera != null) ? mCamera.getParameters() : null;
        }

        public void setParameters(Camera.Parameters p) {
            try {
                mCamera.setParameters(p);
            } catch (Exception e) {
                Log.i("camerasize","exception=="+e.toString());
            }
        }
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
    }

    /**
     * Shutter callback whose isSilent flag is refreshed by checkSilent before each picture;
     * onShutter itself does nothing.
     */
    private class CameraSound implements Camera.ShutterCallback {
        private boolean isSilent = false;

        public void checkSilent() {
            AudioManager aManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            isSilent = (aManager.getStreamVolume(AudioManager.STREAM_RING) == 0);
        }

        @Override
        public void onShutter() {
        }
    }

    /**
     * Clearing isPhoto here is what enables motion-triggered refocus in onSensorChanged.
     */
    void safeStartPreview() {
        if (mCamera != null) {
            mCamera.startPreview();
            isPhoto = false;
        }
    }

    void safeStopPreview() {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    /**
     * Stops the preview, releases the device and nulls the field so every later null check sees no
     * camera; with no camera held it does nothing.
     */
    protected final void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Focuses on a point given in camera focus-area coordinates (-1000..1000). It builds a 600x600
     * square around the point, clamps each edge to that range and gives it weight 100. Example:
     * point (900, -200) gives left 600, top -500, right 1200 clamped to 1000, bottom 100, so
     * squares near an edge shrink.
     */
    @SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void onFocus(Point point) {
        if (mCamera == null) {
            return;
        }
        //小米兼容
        if(Build.MANUFACTURER.equals("Xiaomi")){
            // For this manufacturer no focus area is set; autofocus runs with the current
            // parameters.
            mCamera.autoFocus(this);
        }else{
            Camera.Parameters params = mCamera.getParameters();
            params.setFocusMode("auto");

            try {
                List<Camera.Area>focusAreas = new ArrayList<Camera.Area>();
                int left = point.x - 300;
                int top = point.y - 300;
                int right = point.x + 300;
                int bottom = point.y + 300;
                if (left < -1000) {
                    left = -1000;
                }
                if (top < -1000) {
                    top = -1000;
                }
                if (right > 1000) {
                    right = 1000;
                }
                if (bottom > 1000) {
                    bottom = 1000;
                }
                focusAreas.add(new Camera.Area(new Rect(left,
                        top, right, bottom), 100));
                params.setFocusAreas(focusAreas);
                mCamera.setParameters(params);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {

                    // In finally, so focus is still requested when the area parameters are
                    // rejected.
                    mCamera.autoFocus(this);
                } catch (Exception e) {

                }
            }

        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        if (initFirstSensor) {
            mLastX = x;
            mLastY = y;
            mLastZ = z;
            initFirstSensor = false;
        } else {

            // Differences are taken against the previous event, not the first one, so slow tilting
            // never builds up to a trigger.
            float   deltaX = Math.abs(mLastX - x);
            float   deltaY = Math.abs(mLastY - y);
            float   deltaZ = Math.abs(mLastZ - z);

            // Any axis changing by more than 2.5 between two events gives 10, which passes the > 5
            // test. Example: x going from 0.1 to 3.0 gives deltaX 2.9, so a focus starts if the
            // preview is running.
            double  delta = (deltaX > 2.5 || deltaY > 2.5 || deltaZ > 2.5) ? 10 : 1;
            if (delta > 5 && !isPhoto) {

                if (mCamera != null) {
                    try {
                        mCamera.autoFocus(this);
                        base_onStartFocus();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            mLastX = x;
            mLastY = y;
            mLastZ = z;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        Log.i("AutoFocus", "success==" + success);
        // Trace: failures at counts 0 to 4 each retry and increment, reaching 5; the next failure
        // takes the else branch and resets to 0, so one burst makes at most five retries.
        if (!success && autoFocusCount < 5) {

            autoFocusCount++;
            try {
                mCamera.autoFocus(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            autoFocusCount = 0;
        }

        base_onAutoFocus(success);
    }

    /**
     * Reads the current parameters, lets ModuleCameraSize choose picture and preview sizes against
     * the display's pixel width and height, and writes the result back. A setParameters failure
     * here propagates to openCamera's catch.
     */
    private void setCameraParameters() {
    	Camera.Parameters parameter = mCamera.getParameters();

        List<Camera.Size> pSizes = parameter.getSupportedPreviewSizes();

        if (pSizes.size() > 0 && parameter != null) {
            WindowManager wm = getWindowManager();
            Display display = wm.getDefaultDisplay();
        	int screenWidth = display.getWidth();
        	int screenHeight = display.getHeight();
        	mCameraSize.setSize(parameter, screenWidth, screenHeight);
        }

        mCamera.setParameters(parameter);
    }
}
