/*
 * Builds MRIR endpoint strings by appending a fixed path to the project API base from
 * ServiceUtility and formatting the integer ids with Locale.US, so the digits stay ASCII under any
 * device locale.
 */
package com.dranelor.amoghapiandroid.mat_piping.mrir;

import android.content.Context;

import com.dranelor.amoghapiandroid.ServiceUtility;

import java.util.Locale;

public class MrirUrls {

    /**
     * Project 3 and mirId 15 give base + "MRIR/3/15"; the base needs its own trailing slash,
     * because none is inserted.
     */
    public static String mrirMasterUrl(Context ctx, int projectId, int mirId) {
        String template = ServiceUtility.getBaseUrlProjectApi(ctx) + "MRIR/%d/%d";
        return String.format(Locale.US, template, projectId, mirId);
    }

    public static String mrirAddUrl(Context ctx, int projectId) {
        String template = ServiceUtility.getBaseUrlProjectApi(ctx) + "MRIR/%d";
        return String.format(Locale.US, template, projectId);
    }

    public static String mrirItemsUrl(Context ctx, int projectId, int mirId) {
        String template = ServiceUtility.getBaseUrlProjectApi(ctx) + "MRIRItems/%d/%d";
        return String.format(Locale.US, template, projectId, mirId);
    }

    public static String addMrirItemUrl(Context ctx, int projectId) {
        String template = ServiceUtility.getBaseUrlProjectApi(ctx) + "MRIRItems/%d";
        return String.format(Locale.US, template, projectId);
    }

    /**
     * The delete path takes three ids in order: project, mirId, then mirItemId.
     */
    public static String deleteMrirItemUrl(Context ctx, int projectId, int mirId, int mirItemId) {
        String template = ServiceUtility.getBaseUrlProjectApi(ctx) + "MRIRItems/%d/%d/%d";
        return String.format(Locale.US, template, projectId, mirId, mirItemId);
    }
}
