/*
 * Names of global variables and one size limit, shared as static constants; only SPLIT_GLOBAL_VAR
 * is final.
 */
package de.dalvorio.mQuest.mese.types;

public class TNSCarClinicConstants
{
    public final static String SPLIT_GLOBAL_VAR = "Split";
    public static String PROBAND_NUMBER_GLOBAL_VAR = "ProbandNr";
    public static String PROBAND_GLOBAL_VAR = "Proband";
    public static String ROTATION_GLOBAL_VAR = "Rotation";

    public static int PROBAND_NAME_GLOBAL_VAR_MAX_SIZE = 4;
}
