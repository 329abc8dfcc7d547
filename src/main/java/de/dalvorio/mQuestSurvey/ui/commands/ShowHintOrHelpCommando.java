/*
 * Shows either a help dialog or a hint dialog for one question, depending on the type passed in.
 * Type 5 builds a view with the help text rendered as HTML with clickable links, plus an image
 * decoded from the help image bytes when they are present. Type 6 shows the hint text in a plain
 * OK dialog. Any other type shows nothing.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.ui.model.IQuestion;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.ui.activities.AbstractQuestionTypeActivity;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

public class ShowHintOrHelpCommando extends AbstractMQuestCommand {

    private int type;
    private IQuestion question;

    public ShowHintOrHelpCommando(Activity activity, IQuestion question, int type) {
        super(activity);
        this.type = type;
        this.question = question;
    }

    @Override
    public void runCmd() {
        switch (type) {
        case 5:
            // help dialog with text and optional image
            View helpView = activity.getLayoutInflater().inflate(R.layout.qntype_help, null);
            TextView helpTextView = helpView.findViewById(R.id.qntype_help_text);
            helpTextView.setMovementMethod(LinkMovementMethod.getInstance());
            // The cast requires the activity to be an AbstractQuestionTypeActivity, which supplies
            // the HTML conversion.
            helpTextView.setText(((AbstractQuestionTypeActivity) activity).getHtmlText(question.getHelp()));
            try {
                byte[] helpImageData = question.getHelpImage();
                // Null or empty image data leaves the image view as inflated, and the help text is
                // still shown.
                if (helpImageData != null && helpImageData.length > 0) {
                    try {
                        Bitmap helpBitmap = BitmapFactory.decodeByteArray(helpImageData, 0, helpImageData.length);
                        ImageView helpImageView = helpView.findViewById(R.id.qntype_help_image);
                        helpImageView.setImageBitmap(helpBitmap);
                    } catch (OutOfMemoryError e) {
                        log.error("The application ran out of memory while loading the image for a question help dialog!", e);
                        DialogFactory.displayOkDialog(activity,
                                I18NTexts.getI18NText("GENERIC_INFORMATION"),
                                I18NTexts.getI18NText("QUESTIONING_OUT_OF_MEMORY_WHILE_LOADING_IMAGE_DATA_INFORMATION"), 
                                3, null);
                    }
                }
            } catch (Exception e) {
            }

            // The value 5 held in type is reused as the dialog type for the help view.
            DialogFactory.displayDialogWithView(activity, I18NTexts.getI18NText("QUESTIONING_HELP_ALERT_TITLE"), type, helpView, null);
            break;
        case 6:
            DialogFactory.displayOkDialog(activity, I18NTexts.getI18NText("QUESTIONING_HINT_ALERT_TITLE"),
                    question.getHint(), 4, null);
            break;
        }
    }
}
