/*
 * Exercises small app calls under Robolectric, each test starting from a fresh app. They are:
 * turning a configuration URL into key/value pairs, cutting the orientation part from a response
 * text, reading questionnaire JSON into wrapper classes, two kinds of resource bundle, the update
 * configuration in two environments, and the timing statistics of PerformanceTestObj.
 */
package de.dalvorio.mQuestSurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import de.dalvorio.core.mese.util.MQuestResourceBundle;
import de.dalvorio.mQuest.adaptor.IMQuestResourceBundle;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResponse;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestUpdateConfiguration;
import de.dalvorio.mQuest.base.test.PerformanceTestObj;
import de.dalvorio.mQuest.mQuestMobileCore.io.rest.MQuestDeserializerProvider;
import de.dalvorio.mQuest.mQuestMobileCore.io.rest.SyncCompatibility;
import de.dalvorio.mQuest.services.sync.to.wrapper.BQuestionWrapper;
import de.dalvorio.mQuest.services.sync.to.wrapper.BQuestionnaireWrapper;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.commands.to.UrlIntentConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.MissingResourceException;
import java.util.NoSuchElementException;

/**
 * The small public calls that run in the app (environment 7).
 */
@RunWith(RobolectricTestRunner.class)
public class SmallPublicCallsInAppTest {

    @Before
    public void setUp() throws Exception {
        MQuest.getInstance(AppTestSupport.freshApp());
    }

    @Test
    public void urlQueryBecomesConfiguration() {
        // Four parameters with GatewayPort given twice. "%20" decodes to a space, the map has 3
        // entries, and the string form lists the pairs as key=value lines in URL order.
        UrlIntentConfiguration config = new UrlIntentConfiguration(Uri.parse(
                "decluetecmquestsurvey://configuration?GatewayHost=localhost&User=anna%20b&GatewayPort=9100&GatewayPort=80"));
        Map<String, String> map = config.getIntentUrlConfigAsMap();
        assertEquals(3, map.size());
        assertEquals("anna b", map.get("User"));
        assertEquals("9100", map.get("GatewayPort")); // the first of a repeated key
        assertEquals("GatewayHost=localhost\nUser=anna b\nGatewayPort=9100\n", config.getIntentUrlConfigAsString());

        // A URL with no query string yields an empty map and an empty string.
        config = new UrlIntentConfiguration(Uri.parse("https://example.org/app/cfg/decluetecmquestsurvey"));
        assertTrue(config.getIntentUrlConfigAsMap().isEmpty());
        assertEquals("", config.getIntentUrlConfigAsString());
    }

    @Test
    public void orientationIsStrippedFromResponsesOfChoiceType33() throws Exception {
        // The fixture questionnaire's question 10 has choice type 33, which is what makes the text
        // get cut.
        SurveyFixture.storeQuestionnaire("Survey1");
        AbstractQuestioningBaseFactory factory = AbstractQuestioningBaseFactory.getInstance();
        IBQuestionnaire qnnaire = factory.getQnnaireDAO().getQuestionnaire("Survey1", "en");
        BResponse response = new BResponse();
        response.setQuestionId(10);
        response.setResponseText("a%b%landscape");
        // "a%b%landscape" loses its last %-separated part and becomes "a%b".
        SyncCompatibility.prepareResponseTextCompatibility(factory.getQnnaireDAO(), qnnaire, response);
        assertEquals("a%b", response.getResponseText());
        // A second call leaves "a%b" alone, so the call does not keep cutting parts off a text
        // that is already clean.
        SyncCompatibility.prepareResponseTextCompatibility(factory.getQnnaireDAO(), qnnaire, response);
        assertEquals("a%b", response.getResponseText());
    }

    @Test
    public void jsonQuestionnairesAreReadIntoTheWrappers() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        SimpleModule module = new SimpleModule();
        // Jackson resolves the interface types through the provider, so asking for IBQuestionnaire
        // or IBQuestion gives the matching wrapper class.
        module.setAbstractTypes(new MQuestDeserializerProvider());
        mapper.registerModule(module);
        IBQuestionnaire qnnaire = mapper.readValue("{\"version\": 3}", IBQuestionnaire.class);
        assertTrue(qnnaire instanceof BQuestionnaireWrapper);
        assertEquals(3, qnnaire.getVersion());
        assertTrue(mapper.readValue("{\"questionId\": 10}", IBQuestion.class) instanceof BQuestionWrapper);
    }

    @Test
    public void bundlesAndUpdateConfiguration() throws Exception {
        // language file if there is one, else the plain one; read key by key until load()
        assertEquals("Synchronisieren", new MQuestResourceBundle("/i18n/I18NTexts", "de").getString("STARTSCREEN_SYNC"));
        MQuestResourceBundle texts = new MQuestResourceBundle("/i18n/I18NTexts", "fr");
        assertEquals("Synchronize", texts.getString("STARTSCREEN_SYNC"));
        // A missing key gives null here, unlike the other bundle further down, which throws.
        assertNull(texts.getString("NO_SUCH_KEY"));
        try {
            // Neither "Synchronisieren" nor "Synchronize" parses as a boolean, so getBoolean
            // throws NumberFormatException.
            texts.getBoolean("STARTSCREEN_SYNC");
            fail();
        } catch (NumberFormatException expected) {
        }
        // the java.util.ResourceBundle one: anything but "true" is false, a missing key throws
        IMQuestResourceBundle bundle = AbstractQuestioningBaseFactory.getInstance().getMQuestResourceBundle("i18n.I18NTexts", "de");
        assertEquals("Synchronisieren", bundle.getString("STARTSCREEN_SYNC"));
        assertFalse(bundle.getBoolean("STARTSCREEN_SYNC"));
        try {
            bundle.getString("NO_SUCH_KEY");
            fail();
        } catch (MissingResourceException expected) {
        }

        MQuestUpdateConfiguration.initialize(); // environment 7: /assets/MQuestUpdateConfig.properties
        // These values come from the asset file. An unset user comes back as "", not null.
        assertEquals("/mQuestUpdate/", MQuestUpdateConfiguration.pathToUpdateFile);
        assertEquals("mQuestSurvey.apk", MQuestUpdateConfiguration.updateFileName);
        assertEquals("", MQuestUpdateConfiguration.serverConAuthUser);
        assertEquals(8192, MQuestUpdateConfiguration.downloadBufferSize);

        // other environments read /MQuestUpdateConfig.properties, which the app has not: the
        // strings come back null and the failing buffer size keeps its value
        MQuestUpdateConfiguration.downloadBufferSize = 4096;
        // The finally block puts the environment back to 7 even if initialize throws, so later
        // tests read the asset file again.
        System.setProperty("mQuestEnv", "5");
        try {
            MQuestUpdateConfiguration.initialize();
        } finally {
            System.setProperty("mQuestEnv", "7");
        }
        assertNull(MQuestUpdateConfiguration.pathToUpdateFile);
        assertEquals(4096, MQuestUpdateConfiguration.downloadBufferSize);
    }

    @Test
    public void performanceStatistics() throws Exception {
        // The table is static and shared by every test, so it is emptied first to make the counts
        // start from zero.
        PerformanceTestObj.performanceTable.clear();
        PerformanceTestObj load = PerformanceTestObj.getInstance("LoadQuestionnaire");
        // One object per name: the second call returns the same instance.
        assertSame(load, PerformanceTestObj.getInstance("LoadQuestionnaire"));

        // Starts nest. The first stop ends the span begun by the latest start, which is almost
        // zero long, and the second stop ends the outer span of at least 40 ms.
        load.start();
        Thread.sleep(40);
        load.start();
        load.stop();          // the inner span: the latest start
        load.stop();
        assertEquals(2, load.getCount());
        assertTrue(load.getMin() < 40 && load.getMax() >= 40);
        long outer = load.getMax();
        // A third, near-zero measurement is taken and then dropped again.
        load.start();
        load.stop();
        load.removeLastMeasurement();  // min and max rebuilt from the two left
        assertEquals(2, load.getCount());
        assertEquals(outer, load.getMax());
        assertEquals(load.getMin() + outer, load.getCumulated());

        PerformanceTestObj.getInstance("answer").start();
        PerformanceTestObj.getInstance("answer").stop();
        // Expected row: name, count, min, max, cumulated sum, then the average as cumulated / 2 in
        // integer division, all captured before the reset.
        String row = "LoadQuestionnaire;2;" + load.getMin() + ";" + outer + ";" + load.getCumulated() + ";" + load.getCumulated() / 2;
        // The true argument resets every counter after printing, which is why count is 0
        // afterwards.
        String[] rows = PerformanceTestObj.printAllResultAndReset(true).split("\n");
        assertEquals("Method;Count;Min;Max;Kummulier;Average;Row..", rows[0]);
        // "answer" comes before "LoadQuestionnaire" because 'a' < 'l' when case is ignored,
        // whereas by plain character code 'L' (76) comes before 'a' (97).
        assertTrue(rows[1].startsWith("answer;1;"));  // by name, ignoring case
        assertEquals(row, rows[2]);                   // the values from before the reset
        assertEquals(0, load.getCount());

        // after the reset only the new measurement counts
        load.start();
        load.stop();
        // A single measurement has no spread, so the deviation is exactly 0.
        assertEquals(0.0, load.getStandardDeviation(), 0.0);
        try {
            // A stop with no open start throws NoSuchElementException.
            load.stop();
            fail();
        } catch (NoSuchElementException expected) {
        }
    }
}
