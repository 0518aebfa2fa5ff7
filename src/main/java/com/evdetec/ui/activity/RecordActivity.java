package com.evdetec.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.evdetec.EvdetecApp;
import com.evdetec.R;
import com.evdetec.api.datatype.DraftAudioClip;
import com.evdetec.database.provider.DraftAudioClipsProvider;
import com.evdetec.ui.fragment.EditDraftPostsFragment;
import com.evdetec.ui.view.RecorderVisualizerView;
import com.evdetec.util.DateUtils;
import com.evdetec.util.LogUtils;
import com.evdetec.util.PermissionsUtils;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Records a clip from the microphone into a draft post. The PCM read from AudioRecord is encoded
 * to MP3 as it comes, up to the recording limit of the draft's target channel or of the user. The
 * draft is then kept in DraftAudioClipsProvider and handed to EditDraftPostsFragment, which
 * publishes it. A draft passed in is continued: the new frames are appended to its MP3.
 */
public class RecordActivity extends PlayerActivity {
    private static final String TAG = RecordActivity.class.getSimpleName();

    private static final int SAMPLE_RATE = 44100;
    /**
     * 16-bit mono PCM: 2 bytes per sample.
     */
    private static final int BYTES_PER_SECOND = SAMPLE_RATE * 2;
    private static final int MP3_BIT_RATE = 64;

    private DraftAudioClip mDraftAudioClip;
    private String mTargetChannelName;
    private int mMaxRecordingTime;

    private RecorderVisualizerView mVisualizerView;
    private TextView mRecordingTimeView;
    private TextView mRecordButton;

    /**
     * Read by the recording thread, which stops once it turns false.
     */
    private volatile boolean mIsRecording = false;

    private EditDraftPostsFragment mEditDraftPostsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreate >>>");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);

        mTargetChannelName = getIntent().getStringExtra("com.evdetec.ui.activity.RecordActivity.TARGET_CHANNEL_NAME");
        mDraftAudioClip = getIntent().getParcelableExtra("com.evdetec.ui.activity.RecordActivity.DRAFT_AUDIO_CLIP");
        if (mDraftAudioClip == null) {
            // The creation time is the draft's id and names its MP3 file. Without a target channel
            // the draft goes to the user's account (-1).
            long createdAt = DateUtils.getCurrentTimeInMilliseconds();
            mDraftAudioClip = new DraftAudioClip("", "",
                    EvdetecApp.getDraftAudioClipsDirectory() + createdAt + ".mp3", createdAt, null, 0,
                    getIntent().getLongExtra("com.evdetec.ui.activity.RecordActivity.TARGET_CHANNEL_ID", -1),
                    -1, UUID.randomUUID().toString());
        }
        mMaxRecordingTime = mDraftAudioClip.getMaxRecordingTime();

        mVisualizerView = (RecorderVisualizerView) findViewById(R.id.visualizer);
        mRecordingTimeView = (TextView) findViewById(R.id.recording_time);
        mRecordButton = (TextView) findViewById(R.id.record);
        mRecordButton.setOnClickListener(this);
        showRecordingTime(mDraftAudioClip.getDuration());
        LogUtils.d(TAG, "<<< onCreate");
    }

    @Override
    protected void onStop() {
        LogUtils.d(TAG, "onStop >>>");
        // Leaving the screen ends the recording. What was recorded is kept as the draft.
        if (mIsRecording) {
            stopRecording();
        }
        super.onStop();
        LogUtils.d(TAG, "<<< onStop");
    }

    /**
     * The player panel stays hidden while recording.
     */
    @Override
    public boolean isPlayerShown() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record:
                LogUtils.d(TAG, "record >>> " + mIsRecording);
                if (mIsRecording) {
                    stopRecording();
                } else if (PermissionsUtils.checkIfMissingPermission(this, Manifest.permission.RECORD_AUDIO)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO},
                            PermissionsUtils.REQUEST_RECORD_AUDIO);
                } else {
                    startRecording();
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        LogUtils.d(TAG, "onRequestPermissionsResult >>>");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionsUtils.REQUEST_RECORD_AUDIO) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startRecording();
            } else {
                showToast(getString(R.string.record_audio_permission_denied));
            }
        }
        LogUtils.d(TAG, "<<< onRequestPermissionsResult");
    }

    private void startRecording() {
        LogUtils.d(TAG, "startRecording >>>");
        // A continued draft may only grow up to the limit. Example: limit 60 s and a draft of
        // 45 s leave 15 s, that is 1323000 bytes.
        final long maxBytes = (long) (mMaxRecordingTime - mDraftAudioClip.getDuration()) * BYTES_PER_SECOND;
        if (maxBytes <= 0) {
            showToast(getString(R.string.record_limit_reached));
            return;
        }
        pausePlayer();

        final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        audioRecord.startRecording();
        mIsRecording = true;
        mRecordButton.setText(R.string.record_stop);

        new Thread(new Runnable() {
            @Override
            public void run() {
                record(audioRecord, maxBytes);
            }
        }).start();
        LogUtils.d(TAG, "<<< startRecording");
    }

    /**
     * The recording thread finishes the MP3 and then calls onRecordingFinished. The button waits
     * for that, so a new recording cannot start on the same file meanwhile.
     */
    private void stopRecording() {
        LogUtils.d(TAG, "stopRecording >>>");
        mIsRecording = false;
        mRecordButton.setEnabled(false);
        LogUtils.d(TAG, "<<< stopRecording");
    }

    /**
     * Runs on the recording thread. It reads until stopped or until maxBytes of PCM, and encodes
     * each buffer into the draft's MP3 file. The file is opened for appending, so a continued
     * draft simply gets more MP3 frames after its own.
     */
    private void record(AudioRecord audioRecord, long maxBytes) {
        LogUtils.d(TAG, "record >>>");
        LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
                MP3_BIT_RATE, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        byte[] pcm = new byte[encoder.getPCMBufferSize()];
        byte[] mp3 = new byte[encoder.getMP3BufferSize()];
        long recordedBytes = 0;

        try (FileOutputStream mp3File = new FileOutputStream(mDraftAudioClip.getMp3URL(), true)) {
            while (mIsRecording && recordedBytes < maxBytes) {
                int read = audioRecord.read(pcm, 0, (int) Math.min(pcm.length, maxBytes - recordedBytes));
                if (read <= 0) {
                    break;
                }
                mp3File.write(mp3, 0, encoder.encodeBuffer(pcm, 0, read, mp3));
                recordedBytes += read;
                showLevel(pcm, read);

                final int recordedSeconds = (int) (recordedBytes / BYTES_PER_SECOND);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showRecordingTime(mDraftAudioClip.getDuration() + recordedSeconds);
                    }
                });
            }
            mp3File.write(mp3, 0, encoder.encodeFinish(mp3));
        } catch (IOException e) {
            LogUtils.e(TAG, "record: writing " + mDraftAudioClip.getMp3URL() + " failed: " + e.getMessage());
        }
        encoder.close();
        audioRecord.stop();
        audioRecord.release();

        // The MP3 has a constant bit rate, so its length gives the seconds of all its parts; adding
        // each part's rounded seconds would drift every time a draft is continued.
        final int draftSeconds = Math.round(new File(mDraftAudioClip.getMp3URL()).length() * 8f / (MP3_BIT_RATE * 1000));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onRecordingFinished(draftSeconds);
            }
        });
        LogUtils.d(TAG, "<<< record");
    }

    /**
     * The view draws one line every 4 px from pairs of bytes. The high bytes of evenly spaced
     * samples of the buffer just read are given to it, so the lines follow the input level.
     */
    private void showLevel(byte[] pcm, int length) {
        byte[] levels = new byte[mVisualizerView.getWidth() / 4];
        for (int i = 0; i < levels.length; i++) {
            levels[i] = pcm[i * (length / 2) / levels.length * 2 + 1];
        }
        mVisualizerView.updateVisualizerFFT(levels);
    }

    private void showRecordingTime(int seconds) {
        mRecordingTimeView.setText(getString(R.string.record_time,
                DateUtils.fromSecondsToHoursAndMinutes(seconds),
                DateUtils.fromSecondsToHoursAndMinutes(mMaxRecordingTime)));
    }

    private void onRecordingFinished(int draftSeconds) {
        LogUtils.d(TAG, "onRecordingFinished >>> " + draftSeconds);
        mIsRecording = false;
        mRecordButton.setText(R.string.record_start);
        mRecordButton.setEnabled(true);

        // Rows are keyed by the MP3 path and replaced on insert, so a continued draft is updated.
        mDraftAudioClip.setDuration(draftSeconds);
        showRecordingTime(mDraftAudioClip.getDuration());
        getContentResolver().insert(DraftAudioClipsProvider.CONTENT_URI, mDraftAudioClip.toContentValues());

        if (!isFinishing()) {
            showEditDraftPostsFragment();
        }
        LogUtils.d(TAG, "<<< onRecordingFinished");
    }

    /**
     * The dialog gets this activity's draft object, so its edits (title, category, channel, image)
     * are kept when recording goes on and the draft is saved again.
     */
    private void showEditDraftPostsFragment() {
        LogUtils.d(TAG, "showEditDraftPostsFragment >>>");
        Bundle bundle = new Bundle();
        bundle.putParcelable(EditDraftPostsFragment.DRAFT_AUDIO_CLIP, mDraftAudioClip);
        bundle.putString("com.evdetec.ui.activity.RecordActivity.TARGET_CHANNEL_NAME", mTargetChannelName);
        mEditDraftPostsFragment = EditDraftPostsFragment.newInstance(bundle);
        mEditDraftPostsFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.AlertDialog);
        try {
            mEditDraftPostsFragment.show(getSupportFragmentManager(), EditDraftPostsFragment.TAG);
        } catch (IllegalStateException e) {
            // Stopped before the recording finished. The draft is saved and stays in the drafts list.
        }
        LogUtils.d(TAG, "<<< showEditDraftPostsFragment");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The edit dialog starts the image chooser through this activity, so the result goes to it.
        if (mEditDraftPostsFragment != null) {
            mEditDraftPostsFragment.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Once the draft is published (and BaseActivity has deleted it), there is nothing left to
     * record into.
     */
    @Override
    protected void onPostUploadCompleted() {
        finish();
    }
}
