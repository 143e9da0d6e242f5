package com.dranelor.amoghapiandroid;

import android.content.Context;

import com.dranelor.amoghapiandroid.helper.SettingsUtility;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Base URLs of the web services. The central service's address is a setting shipped with the
 * app (service.properties); each project's root is the one saved for the selected project
 * (SettingsUtility.getBaseUrlProj). Every base ends in "/", as callers append to it.
 */
public class ServiceUtility {
    private static final String CENTRAL_SERVICE_URL = readSetting("central_service_url");

    private static String readSetting(String key) {
        Properties properties = new Properties();
        try (InputStream in = ServiceUtility.class.getResourceAsStream("service.properties")) {
            properties.load(in);
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }
        return properties.getProperty(key, "");
    }

    public static String getCredentialServiceAppsUrl() {
        return CENTRAL_SERVICE_URL + "CredentialService.asmx/";
    }

    public static String getBasicTablesServiceUrl() {
        return CENTRAL_SERVICE_URL + "BasicTablesService.asmx/";
    }

    public static String getBaseUrlProjectApi(Context context) {
        return SettingsUtility.getBaseUrlProj(context) + "/AmoghMobileApi/api/";
    }

    public static String getBaseUrlProjectAsmx(Context context) {
        return SettingsUtility.getBaseUrlProj(context) + "/AmoghMobileService/";
    }

    private static String getProjectService(Context context, String service) {
        return getBaseUrlProjectAsmx(context) + service + ".asmx/";
    }

    public static String getSubconWiseServiceUrl(Context context) {
        return getProjectService(context, "SubconWiseService");
    }

    public static String getSpoolTrackingServiceUrl(Context context) {
        return getProjectService(context, "SpoolTrackingService");
    }

    public static String getStructureServiceUrl(Context context) {
        return getProjectService(context, "StructureService");
    }

    public static String getWeldUpdateServiceUrl(Context context) {
        return getProjectService(context, "WeldUpdateService");
    }

    public static String getIsomeServiceUrl(Context context) {
        return getProjectService(context, "IsometricService");
    }

    public static String getSpoolServiceUrl(Context context) {
        return getProjectService(context, "SpoolService");
    }

    public static String getPipingServiceUrl(Context context) {
        return getProjectService(context, "PipingService");
    }

    public static String getSpoolLocationAppsServiceUrl(Context context) {
        return CENTRAL_SERVICE_URL + "SpoolLocationService.asmx/";
    }

    public static String getSpoolTransSettingAppsServiceUrl(Context context) {
        return CENTRAL_SERVICE_URL + "SpoolTransSettingService.asmx/";
    }

    public static String getDocScanAppsApiUrl(Context context) {
        return CENTRAL_SERVICE_URL + "AmoghAppsApi/api/";
    }

    public static String getSpoolLocationProjServiceUrl(Context context) {
        return getProjectService(context, "SpoolLocationService");
    }

    public static String getNdtServiceUrl(Context context) {
        return getProjectService(context, "NdtService");
    }

    public static String getWeldsServiceUrl(Context context) {
        return getProjectService(context, "WeldsService");
    }

    public static String getSubconReportUpdateServiceUrl(Context context) {
        return getProjectService(context, "SubconReportUpdateService");
    }

    public static String getDocumentsServiceUrl(Context context) {
        return getProjectService(context, "DocumentsService");
    }
}
