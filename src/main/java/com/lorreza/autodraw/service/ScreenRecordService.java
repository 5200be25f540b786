/*
 * Foreground service that records the screen to an MP4 for as long as it runs. onStartCommand
 * reads the projection grant, screen size, density and output path from the intent extras,
 * prepares a MediaRecorder, turns the grant into a MediaProjection and mirrors the screen into the
 * recorder's surface through a virtual display. Stopping the service, or the projection ending,
 * leads to onDestroy, which tears down in reverse: virtual display, recorder, projection, then the
 * notification. Microphone audio is added only when RECORD_AUDIO is granted.
 */
package com.lorreza.autodraw.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.lorreza.autodraw.R;

import java.io.IOException;

/**
 * 录屏服务：AutoDrawActivity把录屏授权结果、屏幕宽高密度和保存路径传进来，
 * 用MediaRecorder把屏幕(有录音权限时加上麦克风声音)录成MP4，停止服务时结束并保存文件。
 */
public class ScreenRecordService extends Service {

    private static final String CHANNEL_ID = "screen_record";
    private static final int NOTIFY_ID = 1;

    /**
     * Filled once per start from the intent; createMediaRecorder reads the size and path fields,
     * so they must be set before it runs.
     */
    private int mResultCode;
    private Intent mResultData;
    private int mScreenWidth;
    private int mScreenHeight;
    private int mScreenDensity;
    private String filePath;

    private MediaProjection mMediaProjection;
    private MediaRecorder mMediaRecorder;
    private VirtualDisplay mVirtualDisplay;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mResultCode = intent.getIntExtra("resultCode", -1);
        mResultData = intent.getParcelableExtra("resultData");
        mScreenWidth = intent.getIntExtra("mScreenWidth", 0);
        mScreenHeight = intent.getIntExtra("mScreenHeight", 0);
        mScreenDensity = intent.getIntExtra("mScreenDensity", 0);
        filePath = intent.getStringExtra("filePath");

        // 录屏必须是前台服务，要在拿MediaProjection之前
        startForeground(NOTIFY_ID, createNotification());
        try {
            // The recorder is prepared before the projection exists because its surface is the
            // target of the virtual display created below.
            mMediaRecorder = createMediaRecorder();
        } catch (IOException e) {
            Log.e("ScreenRecordService", "prepare failed", e);
            // mMediaRecorder is still null here, so onDestroy skips it and only stops the
            // foreground notification.
            stopSelf();
            return START_NOT_STICKY;
        }
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mMediaProjection = manager.getMediaProjection(mResultCode, mResultData);
        if (mMediaProjection == null) {
            // The recorder is prepared but not started at this point; in onDestroy its stop
            // throws, the error is caught, and reset and release still run.
            stopSelf();
            return START_NOT_STICKY;
        }
        // 录屏被系统或用户结束时停止服务，保存文件（Android 14起建虚拟屏前必须注册）
        mMediaProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                stopSelf();
            }
        }, null);
        // AUTO_MIRROR copies the default display into the recorder surface at the given size and
        // density.
        mVirtualDisplay = mMediaProjection.createVirtualDisplay("ScreenRecordService", mScreenWidth, mScreenHeight,
                mScreenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mMediaRecorder.getSurface(), null, null);
        mMediaRecorder.start();
        // Not sticky: after being killed, the system does not restart the service with a null
        // intent.
        return START_NOT_STICKY;
    }

    private Notification createNotification() {
        Notification.Builder builder;
        // Android 8.0 and later need a notification channel; low importance posts it without
        // sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.auto_record_str),
                    NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setSmallIcon(R.drawable.draw_videoing)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.recording_str))
                .build();
    }

    private MediaRecorder createMediaRecorder() throws IOException {
        // Checked once here so that the audio source and the audio encoder are set together or not
        // at all.
        boolean withAudio = checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        MediaRecorder recorder = new MediaRecorder();
        if (withAudio) {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }
        // MediaRecorder needs its sources set before setOutputFormat and its encoders and size
        // after it; this order follows that rule.
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(filePath);
        recorder.setVideoSize(mScreenWidth, mScreenHeight);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        if (withAudio) {
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        // About 5 bits per pixel per second; for example, 1080x1920 gives 10,368,000 bit/s.
        recorder.setVideoEncodingBitRate(5 * mScreenWidth * mScreenHeight);
        recorder.setVideoFrameRate(30);
        recorder.prepare();
        return recorder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The virtual display is released first, so nothing more is drawn into the recorder's
        // surface before it stops.
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                // 没录到数据时stop会抛异常，文件无效
                Log.e("ScreenRecordService", "stop failed", e);
            }
            // reset and release run even when stop failed, so the recorder is always freed.
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        if (mMediaProjection != null) {
            // Ends the screen capture grant.
            mMediaProjection.stop();
            mMediaProjection = null;
        }
        // true also removes the recording notification.
        stopForeground(true);
    }
}
