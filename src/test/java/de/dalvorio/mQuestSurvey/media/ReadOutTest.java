/*
 * Checks the read-out that plays a question's audio attachment and then those of its choices, one
 * after another. setUp stores two attachments through the attachment adaptor in the download
 * format. It builds a question with one audio file and two choices, of which only the second has
 * audio, and gives the media BD a questioning state that returns that question. Playback runs on
 * Robolectric's shadow media player: play() installs a provider that records each opened source
 * and its uptime and reports a fixed duration, and waitFor advances the main looper until the
 * listener's events arrive.
 */
package de.dalvorio.mQuestSurvey.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import de.dalvorio.mQuest.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.base.businesslogic.IAudioStateListener;
import de.dalvorio.mQuest.base.businesslogic.IMediaBD;
import de.dalvorio.mQuest.base.businesslogic.impl.ResourceManager;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BChoiceAnswer;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestion;
import de.dalvorio.mQuestSurvey.AppTestSupport;
import de.dalvorio.mQuestSurvey.context.MQuest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** A question's audio attachments are read out one after another. */
@RunWith(RobolectricTestRunner.class)
public class ReadOutTest {

    /**
     * played, playedAt and events fill up as players open sources and the listener is called; the
     * assertions compare them in order.
     */
    private final List<DataSource> played = new CopyOnWriteArrayList<>();
    private final List<Long> playedAt = new CopyOnWriteArrayList<>();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final IAudioStateListener listener = new IAudioStateListener() {
        public void playingStarted() { events.add("started"); }
        public void playingStopped() { events.add("stopped"); }
    };
    private File attachDir;
    private IMediaBD readOut;

    @Before
    public void setUp() throws Exception {
        Context app = AppTestSupport.freshApp();
        MQuest mQuest = MQuest.getInstance(app);
        // as the questionnaire download stores them: count, then name, size and bytes of each
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Count 2, then for each file its name, a length of 3 and three bytes.
        out.writeInt(2);
        for (String name : new String[] {"q1.mp3", "a1.mp3"}) {
            out.writeUTF(name);
            out.writeLong(3);
            out.write(new byte[] {1, 2, 3});
        }
        AbstractEnvAdaptorFactory.getAttachmentFileAdaptor()
                .writeQuestionnaireAttachments("Qn", new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        attachDir = new File(app.getFilesDir(), "mqAttach/Qn");

        final BQuestion question = new BQuestion();
        question.setAttachment("q1.mp3");
        // The choice without an attachment is skipped, so exactly two files are expected to play.
        BChoiceAnswer silent = new BChoiceAnswer();
        BChoiceAnswer spoken = new BChoiceAnswer();
        spoken.setAttachment("a1.mp3");
        question.setDirectAnswers(new BChoiceAnswer[] {silent, spoken});
        // Only the current element and questionnaire id are filled in; the question is reported as
        // not yet shown.
        IQuestioningState state = new IQuestioningState() {
            public Object getCurrentSurveyElement() {
                return question;
            }
            public String getQuestionnaireId() { return "Qn"; }
            public boolean wasCurrentQuestionShown() { return false; }
        };
        readOut = mQuest.getBaseFactory().getMediaBD(AppTestSupport.properties());
        readOut.setQningState(state);
    }

    private void play(int durationMs) {
        // Each opened source is recorded with the current uptime and given the duration passed in,
        // so the gap between two starts shows whether the second waited for the first.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            playedAt.add(SystemClock.uptimeMillis());
            return new ShadowMediaPlayer.MediaInfo(durationMs, 0);
        });
        readOut.startReadOut(listener);
    }

    private DataSource attachment(String name) {
        return DataSource.toDataSource(new File(attachDir, name).getAbsolutePath());
    }

    /** Lets the main looper deliver the players' events until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds, each advancing the looper by 100 ms of simulated time and sleeping 5
        // ms of real time; the final assert fails the test if the condition never held.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void attachmentsPlayInOrderAndTheEndIsReported() throws Exception {
        play(1000);
        waitFor(() -> events.contains("stopped"));

        // Two sources in question-then-choice order, and exactly one started and one stopped event
        // for the whole sequence, not one per file.
        assertEquals(Arrays.asList(attachment("q1.mp3"), attachment("a1.mp3")), played);
        assertEquals(Arrays.asList("started", "stopped"), events);
        // the second file starts when the first has ended
        assertTrue(playedAt.get(1) - playedAt.get(0) >= 1000);
    }

    @Test
    public void stopDuringTheFirstFileEndsBoth() throws Exception {
        // With 60000 ms per file, the first file is still playing when the test stops the
        // read-out.
        play(60000);
        waitFor(() -> played.size() == 1);

        // Stopping mid-file reports stopped once and never opens the second file.
        readOut.stopReadOut(listener);

        assertEquals(Arrays.asList(attachment("q1.mp3")), played);
        assertEquals(Arrays.asList("started", "stopped"), events);
    }

    @Test
    public void aStartRefusedWhileTheAudioIsBlockedElsewhereDoesNotStopLaterStarts() throws Exception {
        // Holding the audio resource under id 1 makes the read-out's start fail, so nothing plays.
        assertTrue(ResourceManager.getAudioResourceManagerInstance().blockResource(1));
        play(10);
        assertTrue(played.isEmpty());
        ResourceManager.getAudioResourceManagerInstance().releaseResource(1);

        // After the release, a new start plays both files, showing the refused start left nothing
        // behind that blocks it.
        readOut.startReadOut(listener);
        waitFor(() -> events.contains("stopped"));
        assertEquals(Arrays.asList(attachment("q1.mp3"), attachment("a1.mp3")), played);
    }
}
