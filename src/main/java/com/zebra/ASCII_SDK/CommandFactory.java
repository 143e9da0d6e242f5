/*
 * Maps a command name to a new instance of the matching Command subclass, so a command object can
 * be created from its text name. Every call returns a fresh object, and names without a case give
 * null. The names are the lowercase command words; several differ from their class names, for
 * example "wifi" maps to Command_WifiConfig and "cmfriendlyname" maps to Command_FriendlyName.
 */
package com.zebra.ASCII_SDK;

class CommandFactory {

    // Return Command instances
    public static Command getCommandInstance(String strCommand)
    {
        // A string switch matches with equals, so only the exact lowercase spelling matches;
        // "Inventory" or " inventory" finds no case, and a null name throws NullPointerException.
        switch (strCommand) {
            // This case label is the class's compile-time constant "getcradlestatus".
            // ResponseMetaDataFactory uses the same constant, so the command name and the reply
            // name it matches come from a single definition.
            case Command_getCradlestatus.commandName: return new Command_getCradlestatus();
            case "getattrinfo": return new Command_GetAttrInfo();
            case "admlistconnections": return new Command_admlistconnections();
            case "setregulatory": return new Command_SetRegulatory();
            case "getdeviceinfo": return new Command_GetDeviceInfo();
            case "crypto": return new Command_crypto();
            case "setdynamicpower": return  new Command_SetDynamicPower();
            case "setantennaconfiguration": return new Command_SetAntennaConfiguration();
            case "userfeedback": return new Command_UserFeedback();
            case "setreportconfig": return new Command_SetReportConfig();
            case "setuniquereport": return new Command_setuniquereport();
            case "setstarttrigger": return new Command_SetStartTrigger();
            case "admdisconnect": return new Command_admdisconnect();
            case "admconnect": return new Command_admconnect();
            case "setqueryparams": return new Command_SetQueryParams();
            case "gettags": return new Command_GetTags();
            case "readbuffer": return new Command_readbuffer();
            case "kill": return new Command_Kill();
            case "lock": return new Command_Lock();
            case "read": return new Command_Read();
            case "wifi": return new Command_WifiConfig();
            case "cmfriendlyname": return new Command_FriendlyName();
            case "write": return new Command_Write();
            case "setstoptrigger": return new Command_SetStopTrigger();
            case "protocolconfig": return new Command_ProtocolConfig();
            case "setselectrecords": return new Command_SetSelectRecords();
            case "untraceable": return  new Command_untraceable();
            case "connect": return new Command_Connect();
            case "admpassword": return new Command_admpassword();
            case "blockpermalock": return new Command_BlockPermaLock();
            case "setaccesscriteria": return new Command_SetAccessCriteria();
            case "blockerase": return new Command_BlockErase();
            case "brandcheck": return  new Command_BrandCheck();
            case "authenticate": return new Command_authenticate();
            case "setattr": return new Command_SetAttr();
            case "inventory": return new Command_Inventory();
        }
        // Returned for any name that has no case, so callers have to check the result for null.
        return null;
    }
}
