package de.dalvorio.mQuest.mQuestMobileCore.logic;

import java.text.NumberFormat;
import java.util.Locale;

public class MQuestPjLogicHelper {

    public static String formatNumber(double number, boolean fractionLimitUsed, int fractionDigitsCount) { 
    	
        NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);

        // reduce the number of fraction digits if limitted display
        if(fractionLimitUsed)
        	if (fractionDigitsCount > -1)
        		nf.setMaximumFractionDigits(fractionDigitsCount);

        // do not use grouping separators
        nf.setGroupingUsed(false);

        return nf.format(number);
    }

}
