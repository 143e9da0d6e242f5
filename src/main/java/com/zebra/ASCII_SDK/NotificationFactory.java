/*
 * Turns an event name and its data string into the matching Notification subclass, delegating to
 * that class's static FromString parser. Event names match exactly and case-sensitively, and a
 * null name throws NullPointerException in the string switch. Unknown names yield null.
 */
package com.zebra.ASCII_SDK;

import com.zebra.rfid.api3.IRFIDLogger;

class NotificationFactory {
    public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger("API3");

    public static Notification getNotificationInstance(String strEvent, String strEventData)
    {
        // Only the data string is passed to each parser; the event name is used solely to choose
        // the parser.
        switch (strEvent)
        {
            case "OperEndSummary":
                return Notification_OperEndSummary.FromString(strEventData);
            case "BatchModeEvent":
                return Notification_BatchModeEvent.FromString(strEventData);
            case "BatteryEvent":
                return Notification_BatteryEvent.FromString(strEventData);
            case "CradleEvent":
                return Notification_CradleEvent.FromString(strEventData);
            case "PowerEvent":
                return Notification_PowerEvent.FromString(strEventData);
            case "RadioErrorEvent":
                return Notification_RadioErrorEvent.FromString(strEventData);
            case "InfoEvent":
                return  Notification_InfoEvent.FromString(strEventData);
            case "DatabaseEvent":
                return  Notification_DatabaseEvent.FromString(strEventData);
            case "StartOperation":
                return  Notification_StartOperation.FromString(strEventData);
            case "StopOperation":
                return  Notification_StopOperation.FromString(strEventData);
            case "TemperatureEvent":
                return  Notification_TemperatureEvent.FromString(strEventData);
            case "TriggerEvent":
                return  Notification_TriggerEvent.FromString(strEventData);
            case "WPAEvent":
                return  Notification_WPAEvent.FromString(strEventData);
        }
        // Returned for unrecognised event names, so callers have to check for null.
        return null;
    }
}
