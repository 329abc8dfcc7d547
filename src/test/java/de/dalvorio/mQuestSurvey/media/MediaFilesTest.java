/*
 * Tests the media adaptor and the attachment adaptor obtained from AbstractEnvAdaptorFactory after
 * the singleton is built for a fresh app. Media files are created straight in the media directory
 * with names of the form questionnaire-version-resultId. A "!" follows a client result id and "+n"
 * gives a file index. The tests walk these files through renaming to a server id, linking to a
 * task, moving to the synchronized subdirectory, deletion with backup, and clean-up. The
 * attachment test covers per-questionnaire and per-task directories and a name that would escape
 * the directory.
 */
package de.dalvorio.mQuestSurvey.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import de.dalvorio.mQuest.adaptor.AbstractAttachmentFileAdaptor;
import de.dalvorio.mQuest.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.adaptor.MediaEnvAdaptorInterface;
import de.dalvorio.mQuest.adaptor.MediaException;
import de.dalvorio.mQuest.mese.persist.MediaData;
import de.dalvorio.mQuestSurvey.AppTestSupport;
import de.dalvorio.mQuestSurvey.context.MQuest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

/** Media and attachment files under the app's storage. */
@RunWith(RobolectricTestRunner.class)
public class MediaFilesTest {

    private Context app;
    private MediaEnvAdaptorInterface media;
    /**
     * The media storage path as the adaptor reports it; the first test pins it to "media" under
     * the app's files directory.
     */
    private File dir;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.freshApp();
        // The singleton is built for this app before the adaptor factory is queried on the next
        // line.
        MQuest.getInstance(app);
        media = AbstractEnvAdaptorFactory.getMediaAdapter();
        dir = new File(media.getMediaStorage());
    }

    /**
     * Writes a one-byte file, creating missing parent directories such as synchronized/ first.
     */
    private File file(File parent, String name) throws IOException {
        File f = new File(parent, name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(7);
        }
        return f;
    }

    /**
     * Keeps only each file's bare name so assertions ignore the directory part.
     */
    private String[] names(MediaData[] datas) {
        String[] names = new String[datas.length];
        for (int i = 0; i < datas.length; i++) {
            names[i] = new File(datas[i].fileName).getName();
        }
        return names;
    }

    @Test
    public void uploadedMediaAreRenamedMovedAndNoLongerPending() throws Exception {
        assertEquals(new File(app.getFilesDir(), "media"), dir);
        // a recorded answer of task T1 with the client's result id 42
        file(dir, media.getPossibleMediaFileName("Qn", "v1", 42, true, 12, 1));
        // The link uses the name without its extension; while the file still has a client id, it
        // is not listed as pending for the questionnaire.
        media.linkMediaToTask("Qn-v1-42!", "T1");
        assertArrayEquals(new String[0], names(media.getNotSyncedMediaDatas("Qn")));

        // the result upload: the server's id 900 replaces the client's id
        MediaData[] renamed = media.getRenamedMediaDataIDs(() -> "Qn", new int[] {42}, new long[] {900});
        // The "!" is dropped and the extension kept; the renamed file is now pending for the
        // questionnaire and, through the link that followed the rename, for task T1.
        assertArrayEquals(new String[] {"Qn-v1-900.3gp"}, names(renamed));
        assertArrayEquals(new String[] {"Qn-v1-900.3gp"}, names(media.getNotSyncedMediaDatas("Qn")));
        assertArrayEquals(new String[] {"Qn-v1-900"}, media.getNotSyncedMediaDataForTask("T1"));

        // the proxy reports the file as sent
        Vector<File> sent = new Vector<>(Arrays.asList(new File(renamed[0].fileName)));
        // After the move to synchronized/, the file is pending for neither the questionnaire nor
        // the task.
        media.moveSynchronizedMediaFiles(sent);
        assertTrue(new File(dir, "synchronized/Qn-v1-900.3gp").isFile());
        assertArrayEquals(new String[0], names(media.getNotSyncedMediaDatas("Qn")));
        assertArrayEquals(new String[0], media.getNotSyncedMediaDataForTask("T1"));

        // MQuestClientBaseBL.deleteSyncedMediaData
        assertTrue(media.deleteRenamedSynchronizedMediaDatas());
        // The synchronized directory itself is removed, not only its files.
        assertFalse(new File(dir, "synchronized").exists());
    }

    @Test
    public void renamingToTheServerIdKeepsTheExtensionAndTheTaskLink() throws Exception {
        // Index 3 becomes 1 on renaming to the server id: "Qn-v1-42!+3.3gp" turns into
        // "Qn-v1-900+1.3gp".
        file(dir, "Qn-v1-42!+3.3gp");
        MediaData[] renamed = media.getRenamedMediaDataIDs(() -> "Qn", new int[] {42}, new long[] {900});
        assertArrayEquals(new String[] {"Qn-v1-900+1.3gp"}, names(renamed));

        file(dir, "Qn-v1-43!.3gp");
        media.linkMediaToTask("Qn-v1-43!", "T1");
        // The single-file rename carries the task link along, so T1 now lists the new name.
        media.renameMediaDataFilesResultId("Qn", 43, 901);
        assertTrue(new File(dir, "Qn-v1-901.3gp").isFile());
        assertArrayEquals(new String[] {"Qn-v1-901"}, media.getNotSyncedMediaDataForTask("T1"));
    }

    @Test
    public void aMissingNotepadResponseIsAMediaError() throws Exception {
        // mQuestEnv is switched only for this call and set to "7" in finally so the remaining
        // tests see that value; a missing response file must raise MediaException.
        System.setProperty("mQuestEnv", "2");
        try {
            media.playMedia("Qn", "v1", 42, 18, -1, 0);
            fail();
        } catch (MediaException expected) {
        } finally {
            System.setProperty("mQuestEnv", "7");
        }
    }

    @Test
    public void deletingFindsSynchronizedFilesAndBacksUpIntoTheBackupDirectory() throws Exception {
        // One file already synchronized, one unsynchronized with index 2 linked to T1, and one
        // with an extra segment after the questionnaire name.
        file(dir, "synchronized/Qn-v1-900.3gp");
        file(dir, "Qn-v1-43!+2.jpg");
        file(dir, "Qn-001-v1-43!.jpg");
        media.linkMediaToTask("Qn-v1-43!+2", "T1");

        // Only names matching questionnaire, version and result id exactly count; the file with
        // the extra segment is ignored in both lookups.
        assertEquals(Arrays.asList(Long.valueOf(2)), media.getAllMediaFileIndexes("Qn", "v1", 43));
        assertArrayEquals(new String[] {"Qn-v1-43!+2.jpg"}, media.getAllMediaForQuestionnaire("Qn"));
        // Deleting for result 900 finds the copy under synchronized/.
        assertTrue(media.deleteMediaDataFile("Qn", "v1", 900, false, 12, false, 0));
        assertFalse(new File(dir, "synchronized/Qn-v1-900.3gp").exists());

        // This deletion moves the file into backup/ under a name that starts with the original and
        // ends in ".BAK", and drops its task link.
        assertTrue(media.deleteMediaDataFile("Qn", "v1", 43, true, 13, true));
        assertFalse(new File(dir, "Qn-v1-43!+2.jpg").exists());
        String[] backups = new File(dir, "backup").list();
        assertEquals(1, backups.length);
        assertTrue(backups[0], backups[0].startsWith("Qn-v1-43!+2.jpg") && backups[0].endsWith(".BAK"));
        assertArrayEquals(new String[0], media.getNotSyncedMediaDataForTask("T1"));
        // The file with the extra segment survives both deletions.
        assertTrue(new File(dir, "Qn-001-v1-43!.jpg").exists());
    }

    @Test
    public void attachmentsAreWrittenPerTaskKeptInTheirDirectoryAndDeleted() throws Exception {
        // Attachments go under mqAttach/<questionnaire> in the files directory; a task's files sit
        // in a subdirectory named after the task with '/' replaced by '_', so "T/1" becomes T_1.
        AbstractAttachmentFileAdaptor attachments = AbstractEnvAdaptorFactory.getAttachmentFileAdaptor();
        File qnDir = new File(app.getFilesDir(), "mqAttach/Qn");
        attachments.writeQuestionnaireAttachment("Qn", "a.mp3", new ByteArrayInputStream(new byte[] {1, 2}));
        attachments.writeTaskAttachment("T/1", "Qn", "t.png", new ByteArrayInputStream(new byte[] {3}));
        assertEquals(2, new File(qnDir, "a.mp3").length());
        assertTrue(new File(qnDir, "T_1/t.png").isFile());
        try {
            // A name that climbs out of the directory is refused with IOException, and nothing is
            // written there.
            attachments.writeQuestionnaireAttachment("Qn", "../../evil", new ByteArrayInputStream(new byte[] {1}));
            fail();
        } catch (IOException expected) {
            assertFalse(new File(app.getFilesDir(), "evil").exists());
        }

        // Deleting a questionnaire's attachments also removes its task subdirectories.
        attachments.deleteExistingQuestionnaireAttachments("Qn");
        assertFalse(new File(qnDir, "a.mp3").exists());
        assertFalse(new File(qnDir, "T_1").exists());
    }
}
