/*
 * Parses a cradle event's comma-separated data into an on-cradle flag and an optional cause text.
 */
package com.zebra.ASCII_SDK;

public class Notification_CradleEvent extends Notification {

    public boolean onCradle;
    public String Cause;

    @Override
    public NOTIFICATION_TYPE getNotificationType() {
        return NOTIFICATION_TYPE.CRADLE_EVENT;
    }

    public static Notification_CradleEvent FromString(String strEventData) {
        // A limit of -1 keeps trailing empty fields, so data ending in a comma still yields an
        // empty last element.
        String[] nodesInfo = strEventData.split(",", -1);
        Notification_CradleEvent notificationCradleEvent = new Notification_CradleEvent();

        String Cause =  ASCIIUtil.GetNodeValue1(nodesInfo,"Cause");
        // Cause stays null when its value is missing or blank.
        if (ASCIIUtil.isNullOrBlank(Cause) == false)
            notificationCradleEvent.Cause = Cause;
        if(ASCIIUtil.IsNodePresent(nodesInfo,"onCradle"))
        {
            // When the onCradle node is present, ASCIIUtil converts its value as a boolean and the
            // result is unboxed; when it is absent, the flag is false.
            notificationCradleEvent.onCradle = (Boolean) ASCIIUtil.ParseValueTypeFromString(ASCIIUtil.GetNodeValue1(nodesInfo,"onCradle"), "boolean","");
        }
        else
            notificationCradleEvent.onCradle = false;
        return notificationCradleEvent;
    }
}
