/*
 * Holds fixed string and int values shared across the app: a log tag, a content type and charset
 * name, language codes, keys, and texts that label reported metrics and customization outcomes.
 * Being static final, the String and int values are compile-time constants that other classes copy
 * in when compiled, so changing one here needs those classes rebuilt to take effect.
 */
package br.org.elmetec.b2xmobile.util;

/**
 * Constants generic class.
 * 
 */
public class Constant {
    public static final String APPLICATION_DETAILS_TAG = "applicationDetails";
    public static final String TYPE_TEXT_HTML = "text/html";
    /**
     * Standard charset name that String.getBytes(String) and new String(byte[], String) accept.
     */
    public static final String CHARSET_UTF8 = "UTF-8";
    /**
     * ISO 639-1 language codes for Portuguese, Spanish and English.
     */
    public static final String PT = "pt";
    public static final String ES = "es";
    public static final String EN = "en";
    public static final String MY_APPS_SERVER_NAME = "My Apps Wizard";
    public static final int AUTO_LAUNCH_NOTIFICATION_ID = 36770;

    public static final String NO_DEVICE_CUSTOMIZATION = "There is no customization for this device.";
    public static final String ERROR_INVALID_ARGUMENT_CONTEXT = "error context cannot be null";

    public static final String PENDING_INTENT_CODE = "pending_intent";
    public static final String GCM_INTENT = "gcm_intent";
    public static final String RECIEVED_GCM_MESSAGE = "gcm";
    public static final String VALUE_B2C = "B2C";

    public static final String ID_LIST_OF_SUCESSFULLY_INSTALLED_APPLICATIONS = "List of successfully installed applications";
    public static final String ID_LIST_OF_APPLICATIONS_THAT_FAILED_TO_BE_INSTALLED = "List of applications that failed to be installed";
    public static final String ID_NUMBER_OF_USERS_PER_PERIOD = "Number of Unique Users per Period";
    public static final String ID_FINAL_CUSTOMIZATION_STATUS_FOR_THE_DEVICE = "Final customization status for the device";
    public static final String ID_LIST_OF_INSTALLED_APPLICATION_CATEGORIES = "List of installed application categories";
    public static final String ID_USAGE_TIME_OF_APPLICATION = "Client's mean time usage";
    public static final String ID_CONNECTION_FAILURE = "Connection failure";
    public static final String ID_DEVICE_WITHOUT_CUSTOM = "Decive not custom";
    public static final String ID_INVALID_DEVICE = "Invalid Device";
    public static final String ID_SAMSUNG_APPS_LOGIN_FAILED = "Samsung Account login failed";
    /**
     * Holds the same text as ID_LIST_OF_INSTALLED_APPLICATION_CATEGORIES, so the two cannot be
     * told apart when compared by value.
     */
    public static final String ID_CATEGORY_SUCCEED = "List of installed application categories";
    public static final String VALUE_CUSTOMIZATION_COMPLED = "Customization completed";
    public static final String VALUE_CUSTOM_NOT_COMPLETED = "Customization not completed";
    public static final String ID_FINAL_STATUS = "Final customization status";
    /**
     * Its text is not equal to ID_LIST_OF_SUCESSFULLY_INSTALLED_APPLICATIONS, so a string
     * comparison treats the two as different identifiers.
     */
    public static final String ID_APP_INSTALATION_SUCCESS = "List of sucessfully installed applications";
    public static final String ID_APP_INSTALATION_FAILED = "List of  applications that failed to be installed";
    public static final String ID_CLIENT_MEAN_TIME_USAGE = "Client\u00ef\u00bf\u00bds Mean Time Usage";
}
