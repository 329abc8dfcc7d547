package de.dalvorio.mQuestSurvey.adaptor;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import de.dalvorio.mQuest.adaptor.CompressedAudioParameters;
import de.dalvorio.mQuest.adaptor.IMediaDeviceSpecificInterface;
import de.dalvorio.mQuest.adaptor.MediaEnvAdaptorInterface;
import de.dalvorio.mQuestSurvey.context.MQuest;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/**
 * The media device of Android (environment 7): audio is played with MediaPlayer and recorded
 * with MediaRecorder (3gp, AMR). Media responses are kept in the directory "media" of the app's
 * files directory.
 * <p>
 * playAudio blocks until the playback has ended or was stopped, so it must not run on the main
 * thread: MediaPlayer reports the end of playback there (AudioController plays on its own thread).
 * Pictures and videos are not captured or shown through this device; those calls answer -1.
 */
public class MediaDeviceAndroidImpl implements IMediaDeviceSpecificInterface {

    /** error code of playAudio: the file cannot be played */
    private static final int ERROR_PLAY = MediaEnvAdaptorInterface.MEDIA_TO_PLAY_DOES_NOT_EXIST;

    /** error code of recordAudio: the microphone cannot be used */
    private static final int ERROR_RECORD = MediaEnvAdaptorInterface.MEDIA_CAPTURE_DEVICE_DOES_NOT_EXIST;

    private final Object lock = new Object();

    private MediaPlayer player;

    private CountDownLatch playEnd;

    /** set by stopPlayAudio while no player runs yet: the pending playAudio does not start */
    private boolean stopRequested;

    private MediaRecorder recorder;

    public int playAudio(String fileName) {
        if (!new File(fileName).isFile()) {
            return ERROR_PLAY;
        }
        final CountDownLatch end = new CountDownLatch(1);
        MediaPlayer mp = new MediaPlayer();
        try {
            synchronized (lock) {
                if (stopRequested) {
                    stopRequested = false;
                    return 0;
                }
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer p) {
                        end.countDown();
                    }
                });
                mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    public boolean onError(MediaPlayer p, int what, int extra) {
                        end.countDown();
                        return true;
                    }
                });
                mp.setDataSource(fileName);
                mp.prepare();
                mp.start();
                player = mp;
                playEnd = end;
            }
            end.await();
            return 0;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return 0;
        } catch (Exception e) {
            return ERROR_PLAY;
        } finally {
            synchronized (lock) {
                if (player == mp) {
                    player = null;
                    playEnd = null;
                }
            }
            mp.release();
        }
    }

    /**
     * Ends the running playback, so that playAudio returns. Before its player has started, the
     * pending playAudio is kept from starting (until initAudioRecorder prepares the next one).
     */
    public int stopPlayAudio() {
        synchronized (lock) {
            if (player == null) {
                stopRequested = true;
                return 0;
            }
            try {
                player.stop();
            } catch (IllegalStateException e) {
                // already ended
            }
            playEnd.countDown();
            return 0;
        }
    }

    public int playCompressedAudio(String fileName) {
        return playAudio(fileName);
    }

    public int stopPlayCompressedAudio() {
        return stopPlayAudio();
    }

    /**
     * Starts recording into the file and returns; stopRecordAudio ends it.
     *
     * @param maxLength the longest recording in seconds, 0 or less for no limit
     */
    public int recordAudio(String fileName, int maxLength) {
        synchronized (lock) {
            if (recorder != null) {
                return ERROR_RECORD;
            }
            MediaRecorder r = new MediaRecorder();
            try {
                r.setAudioSource(MediaRecorder.AudioSource.MIC);
                r.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                r.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                r.setOutputFile(fileName);
                if (maxLength > 0) {
                    r.setMaxDuration(maxLength * 1000);
                }
                r.prepare();
                r.start();
                recorder = r;
                return 0;
            } catch (Exception e) {
                r.release();
                return ERROR_RECORD;
            }
        }
    }

    public int stopRecordAudio() {
        synchronized (lock) {
            if (recorder == null) {
                return -1;
            }
            int ret = 0;
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // nothing was recorded
                ret = ERROR_RECORD;
            } finally {
                recorder.release();
                recorder = null;
            }
            return ret;
        }
    }

    public int recordCompressedAudio(String fileName, String tempFileName, int maxLength) {
        return recordAudio(fileName, maxLength);
    }

    public int stopRecordCompressedAudio() {
        return stopRecordAudio();
    }

    public boolean isRecording() {
        synchronized (lock) {
            return recorder != null;
        }
    }

    /** Prepares the audio device for the next playback or recording: a stop left over is dropped. */
    public void initAudioRecorder() {
        synchronized (lock) {
            stopRequested = false;
        }
    }

    /**
     * MediaRecorder writes straight into the media file and uses no Resco codec, so neither the
     * parameters nor the temporary file are needed.
     */
    public void initializeAudioRecorder(CompressedAudioParameters parameters, String outputfile) {
        initAudioRecorder();
    }

    /** Nothing is held between two playbacks: each player and recorder is released when it ends. */
    public void cleanAudioRecorder() {
    }

    public void closeAudioRecorder() {
        stopRecordAudio();
    }

    public String getMediaStorage() {
        File dir = new File(MQuest.getContext().getFilesDir(), "media");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public int recordVideo(String directory, String fileName, int maxLength) {
        return -1;
    }

    public long playVideo(String fileName) {
        return -1;
    }

    public int recordPicture(String directory, String fileName) {
        return -1;
    }

    public long playPicture(String fileName) {
        return -1;
    }

    public void systemTerminateProcess(long processId, String title) {
        // no player processes on Android
    }

    public void initNotePad(String fileName) {
        // the notepad exists only on Windows devices
    }
}
