/*
 * Constants for area code, server base address and snooze time: 20 × 60 × 1000 = 1,200,000 ms.
 */
package br.org.elmetec.b2xmobile.configuration;

public interface Configuration {      
    public static String STR_AREA_CODE = "BRA";
    public static String STR_SERVER_HOST = "https://www.appservice.example/service/CustomizationService.svc/";
    public static int SNOOZE_APPLICATION_TIME = 20 * 60 * 1000;
}
