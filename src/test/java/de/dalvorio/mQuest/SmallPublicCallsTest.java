/*
 * Checks small static helpers that run without an Android app: number formatting, parsing of the
 * build number in MQuestVersionInfo, the week rules of CalendarStdAdapter, the stream layout read
 * by I18NReader, the property view of MQuestElementProperties and the error codes of
 * FileCopyMasterIOException. The build number and the default locale are global state, and each
 * test that changes them puts them back in a finally block so later tests see the originals.
 */
package de.dalvorio.mQuest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import de.dalvorio.core.io.FileCopyMasterIOException;
import de.dalvorio.mQuest.adaptor.CalendarStdAdapter;
import de.dalvorio.mQuest.base.MQuestElementProperties;
import de.dalvorio.mQuest.mQuestMobileCore.logic.MQuestPjLogicHelper;
import de.dalvorio.mQuest.mese.config.MQuestVersionInfo;
import de.dalvorio.mQuest.mese.persist.I18NReader;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Properties;

/**
 * The small public calls that need no app.
 */
public class SmallPublicCallsTest {

    @Test
    public void numbersVersionAndCalendar() {
        assertEquals("1234567.9", MQuestPjLogicHelper.formatNumber(1234567.89, true, 1)); // no grouping
        assertEquals("2", MQuestPjLogicHelper.formatNumber(2.5, true, 0));                 // half even
        assertEquals("1.235", MQuestPjLogicHelper.formatNumber(1.23456, false, 1));        // limit off: 3 digits
        // A negative digit count acts like the limit switched off: 1.23456 again gives three
        // fraction digits, 1.235.
        assertEquals("1.235", MQuestPjLogicHelper.formatNumber(1.23456, true, -1));

        // applBuildNumber is a public static field; saving it here lets the finally block restore
        // it even when an assertion fails.
        String buildNumber = MQuestVersionInfo.applBuildNumber;
        try {
            // From this value the code takes the part after the first dash as prefix (1-77b), the
            // number before the next dash as product id (1) and the rest as project number (77b).
            MQuestVersionInfo.applBuildNumber = "210502-1-77b";
            assertEquals(1, MQuestVersionInfo.getProductId());
            assertEquals("1-77b", MQuestVersionInfo.getPrefix());
            assertEquals("77b", MQuestVersionInfo.getPrjNumber());
            // Product id 1 puts the word traffic between the version and the suffix.
            assertEquals("mQuest " + MQuestVersionInfo.applVersionID + " traffic (beta)",
                    MQuestVersionInfo.getAppNameWithVersion("mQuest", " (beta)"));
            // With no dash there is no product id, so the id is -1 and its text, the prefix and
            // the project number all come back empty.
            MQuestVersionInfo.applBuildNumber = "210502";
            assertEquals(-1, MQuestVersionInfo.getProductId());
            assertEquals("", MQuestVersionInfo.getProductIdText());
            assertEquals("", MQuestVersionInfo.getPrefix());
            assertEquals("", MQuestVersionInfo.getPrjNumber());
        } finally {
            MQuestVersionInfo.applBuildNumber = buildNumber;
        }
        assertEquals("market research", MQuestVersionInfo.getProductIdText());

        // week fields follow English rules, not the device's: 3 Jan 2021 (a Sunday) is in week 2, not 53
        Locale deviceLocale = Locale.getDefault();
        // The German default is chosen because its week rules differ from the English ones the
        // adapter must use, so a fallback to the device locale would fail here.
        Locale.setDefault(Locale.GERMANY);
        try {
            Calendar day = Calendar.getInstance();
            // clear() zeroes the seconds and milliseconds that getInstance filled in from the
            // current time, so the set date is exact.
            day.clear();
            day.set(2021, Calendar.JANUARY, 3, 23, 30);
            CalendarStdAdapter calendar = new CalendarStdAdapter();
            calendar.setTime(day.getTime());
            assertEquals(2, calendar.get(Calendar.WEEK_OF_YEAR));
            assertEquals(Calendar.SUNDAY, calendar.get(Calendar.DAY_OF_WEEK));
            assertEquals(23, calendar.get(Calendar.HOUR_OF_DAY)); // default time zone
        } finally {
            Locale.setDefault(deviceLocale);
        }
    }

    @Test
    public void i18nReaderTakesTheCurrentLanguageAndSkipsTheOthers() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Writes two texts of three languages each, one writeUTF per language, in the same order
        // as the reader's language list below.
        for (String text : new String[] {"Frage", "question", "quæstio", "zwei", "two", "duo"}) {
            out.writeUTF(text);
        }
        I18NReader reader = I18NReader.getI18Reader(new String[] {"de", "en", "la"});
        reader.setCurrentLanguage("en");
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        // The reader reads all three entries of the first text and returns the one at the index of
        // en, so the stream now starts at zwei.
        assertEquals("question", reader.getText(in));
        try {
            reader.setCurrentLanguage("fr");
            fail();
        } catch (NoSuchElementException e) {
            assertEquals("en", reader.getCurrentLanguage()); // unknown language keeps the selection
        }
        reader.setCurrentLanguage("la");
        // la is the last language, so index 2 gives duo; the -1 that follows shows the whole group
        // was consumed.
        assertEquals("duo", reader.getText(in));
        assertEquals(-1, in.read());
        try {
            // Unlike an unknown code, null also throws but clears the selection.
            reader.setCurrentLanguage(null);
            fail();
        } catch (NoSuchElementException e) {
            assertNull(reader.getCurrentLanguage());
        }
        in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        assertNull(reader.getText(in));  // no language: all three texts skipped
        assertEquals("zwei", in.readUTF());
        reader.setCurrentLanguage("en");
        // 9 bytes hold Frage (2 length bytes plus 5) and the 2 length bytes of question, but none
        // of its 8 characters.
        byte[] cut = Arrays.copyOf(bytes.toByteArray(), 9); // "question" cut off
        try {
            reader.getText(new DataInputStream(new ByteArrayInputStream(cut)));
            fail();
        } catch (IllegalStateException e) {
            assertEquals("corrupt stream content", e.getMessage());
        }
    }

    @Test
    public void elementPropertiesAndCopyErrorCodes() {
        Properties defaults = new Properties();
        defaults.setProperty("label", "default label");
        Properties props = new Properties(defaults);
        props.setProperty("range", "1-5");
        MQuestElementProperties element = new MQuestElementProperties(props);
        assertEquals("default label", element.getProperty("label")); // the Properties' defaults count
        assertEquals("none", element.getProperty("unit", "none"));
        assertEquals(1, element.getEntries().size());                 // but are no entries
        props.setProperty("unit", "cm");
        assertEquals(2, element.getEntries().size());                 // a view, not a copy

        assertEquals(FileCopyMasterIOException.ERROR_DURING_CREATING_ZIP_FILE,
                new FileCopyMasterIOException(FileCopyMasterIOException.ERROR_DURING_CREATING_ZIP_FILE).getCode());
        assertEquals(FileCopyMasterIOException.CANNOT_DELETE_COPY_DIR,
                new FileCopyMasterIOException(FileCopyMasterIOException.CANNOT_DELETE_COPY_DIR).getCode());
        assertEquals(FileCopyMasterIOException.PATH_NOT_FOUND,
                new FileCopyMasterIOException(FileCopyMasterIOException.PATH_NOT_FOUND).getCode());
        assertEquals(FileCopyMasterIOException.REMOVED_CARD_DURING_COPY_PROCESS,
                new FileCopyMasterIOException(FileCopyMasterIOException.REMOVED_CARD_DURING_COPY_PROCESS).getCode());
        // Any code outside the named constants, such as 42, turns into NOT_CLASSIFIED_ERROR.
        assertEquals(FileCopyMasterIOException.NOT_CLASSIFIED_ERROR, new FileCopyMasterIOException(42).getCode());
    }
}
