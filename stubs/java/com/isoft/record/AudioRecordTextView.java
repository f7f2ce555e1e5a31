package com.isoft.record;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * Stand-in for the private UI library's press-and-hold recorder: while pressed it records from
 * the microphone with MediaRecorder into an AMR file in the cache directory; on release it reports
 * the length in seconds and the file path. A cancelled touch or a failed recording deletes the
 * file and reports nothing. Without the RECORD_AUDIO permission a press asks for it instead.
 */
public class AudioRecordTextView extends TextView {

    public interface AudioFinishRecorderListener {
        void onFinished(float seconds, String filePath);
    }

    private AudioFinishRecorderListener listener;
    private MediaRecorder recorder;
    private File file;
    private long startTime;
    private CharSequence idleText;

    public AudioRecordTextView(Context context) {
        this(context, null);
    }

    public AudioRecordTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioRecordTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (getContext() instanceof Activity) {
                        ActivityCompat.requestPermissions((Activity) getContext(),
                                new String[]{Manifest.permission.RECORD_AUDIO}, 0);
                    }
                    return true;
                }
                start();
                return true;
            case MotionEvent.ACTION_UP:
                finish(true);
                return true;
            case MotionEvent.ACTION_CANCEL:
                finish(false);
                return true;
            default:
                return true;
        }
    }

    private void start() {
        file = new File(getContext().getCacheDir(), "record_" + System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
            file.delete();
            Toast.makeText(getContext(), "录音失败", Toast.LENGTH_SHORT).show();
            return;
        }
        startTime = SystemClock.elapsedRealtime();
        idleText = getText();
        setText("松开 结束");
    }

    private void finish(boolean report) {
        if (recorder == null) {
            return;
        }
        float seconds = (SystemClock.elapsedRealtime() - startTime) / 1000f;
        boolean recorded = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing was recorded yet (released right after the press).
            recorded = false;
        }
        recorder.release();
        recorder = null;
        setText(idleText);
        if (report && recorded) {
            if (listener != null) {
                listener.onFinished(seconds, file.getAbsolutePath());
            }
        } else {
            file.delete();
        }
    }
}
