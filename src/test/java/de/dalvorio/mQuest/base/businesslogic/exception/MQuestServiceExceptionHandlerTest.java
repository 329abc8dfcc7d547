/*
 * Checks how MQuestServiceExceptionHandler turns a CXNetException, or its type code and
 * server-side id, into an MQuestServiceException with a localized title and message, an error code
 * and flags for stopping further service calls and for offering details.
 */
package de.dalvorio.mQuest.base.businesslogic.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.AppTestSupport;
import de.dalvorio.mQuestSurvey.context.MQuest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MQuestServiceExceptionHandlerTest {

    /**
     * Binds the MQuest context to a new app from AppTestSupport and selects English before each
     * test, so the English literals below match the localized texts.
     */
    @Before
    public void setUp() throws Exception {
        MQuest.getInstance(AppTestSupport.freshApp());
        I18NTexts.setSystemLanguage("en");
    }

    @Test
    public void connectionFailureGetsTheLocalizedConnectionError() {
        MQuestServiceException e = MQuestServiceExceptionHandler.handleCxNetException(
                new CXNetException(CXNetException.CXEX_COULD_NOT_ESTABLISH_CONNECTION), "survey", -1);

        assertEquals("Connection error", e.getTitle());
        assertEquals(I18NTexts.getI18NText("CONNECTION_ERROR_MSG"), e.getMessage());
        assertTrue(e.getMessage().startsWith("No connection to the server"));
        assertEquals(9001, e.getErrorCode());
        // The questionnaire name passed in is kept on the exception.
        assertEquals("survey", e.getConcearnedQuestionnaire());
        assertTrue(e.isStopMultipleServiceCall());
        assertTrue(e.isDetailsPossible());
    }

    @Test
    public void serverIdsOfAFailedServiceGetTheirTexts() {
        CXNetException wrongPassword = new CXNetException(CXNetException.CXEX_SERVICE_FAILED);
        // With a server-side number set, that number and not the failure type picks the texts and
        // becomes the error code.
        wrongPassword.setServerSideExceptionNumber(2019);
        MQuestServiceException e = MQuestServiceExceptionHandler.handleCxNetException(wrongPassword, null, -1);
        assertEquals("Incorrect password", e.getTitle());
        assertEquals("The password is incorrect.", e.getMessage());
        assertEquals(2019, e.getErrorCode());
        assertTrue(e.isStopMultipleServiceCall());
        assertFalse(e.isDetailsPossible());

        // environment 7: the Android text
        e = MQuestServiceExceptionHandler.handleCxNetException(9004, 2077, null, -1);
        assertEquals(I18NTexts.getI18NText("APP_VERSION_CONFLICT_SERVER_NEWER_ANDROID"), e.getMessage());

        // an unknown id is shown with the id and does not stop further calls (e.g. 2003 service not supported)
        e = MQuestServiceExceptionHandler.handleCxNetException(9004, 2003, null, -1);
        assertEquals("The server could not run the service. [2003]", e.getMessage());
        assertFalse(e.isStopMultipleServiceCall());
    }

    @Test
    public void mediaSyncGetsTheMediaLineAndOtherTypesTheUploadError() {
        // With 104 as last argument the media sync line follows the broken-connection text after a
        // newline.
        MQuestServiceException e = MQuestServiceExceptionHandler.handleCxNetException(9003, -1, null, 104);
        assertEquals(I18NTexts.getI18NText("CONNECTION_BROKEN_MSG") + "\n" + I18NTexts.getI18NText("MEDIA_SYNC_PREFIX_ERROR_MSG"),
                e.getMessage());

        // A type code the handler does not know falls back to the upload error title and keeps the
        // code.
        e = MQuestServiceExceptionHandler.handleCxNetException(1234, -1, null, -1);
        assertEquals("Upload error", e.getTitle());
        assertEquals(1234, e.getErrorCode());
    }
}
