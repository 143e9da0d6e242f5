/*
 * Picks the MetaData parser for a reply by its command or sub-command name, which is the step
 * before ResponseFactory builds the response itself. Many tag operation names share one tag data
 * parser, while status, network, Wi-Fi, battery and reader setting names each have their own.
 * Unknown names return null.
 */
package com.zebra.ASCII_SDK;

class ResponseMetaDataFactory {
    // Return ResponseMetaData instances
    public static MetaData getMetaDataInstance(String type, String serializedString)
    {
        // trim removes surrounding whitespace, so " scan " matches "scan", but matching is still
        // case-sensitive.
        switch (type.trim()) {
            // All fifteen names down to "gettags" fall through to METADATA_TagData. Two of them,
            // "simulateinventory" and "execaccesssequence", have no case in CommandFactory.
            case "inventory":
            case "kill":
            case "crypto":
            case "simulateinventory":
            case "lock":
            case "read":
            case "write":
            case "blockpermalock":
            case "readbuffer":
            case "untraceable":
            case "blockerase":
            case "execaccesssequence":
            case "brandcheck":
            case "authenticate":
            case "gettags":
                return METADATA_TagData.FromString(serializedString);
            case "locatetag":
                return METADATA_TagProximityPercent.FromString(serializedString);
            case "status":
                return METADATA_WPASTATUS.FromString(serializedString);
            case "getattrinfo":
                return METADATA_AttributeInfo.FromString(serializedString);
            case "admlistconnections":
                return METADATA_ListConnectionsResponse.FromString(serializedString);
            case "getversion":
                return METADATA_VersionInfo.FromString(serializedString);
            case "getcapabilities":
                return METADATA_Capabilities.FromString(serializedString);
            case "getallsupportedregions":
                return METADATA_SupportedRegions.FromString(serializedString);
            case "getsupportedlinkprofiles":
                return METADATA_SupportedLinkProfiles.FromString(serializedString);
            case "getregion":
                return METADATA_RegulatoryConfig.FromString(serializedString);
            // Uses the same constant as Command_getCradlestatus and CommandFactory, so the name
            // matched here is the one the query is built from.
            case Command_getCradlestatus.commandName:
                return METADATA_CradleStatus.FromString(serializedString);
            case "wificonfig":
                return METADATA_WifiConfig.FromString(serializedString);
            // "scan" yields METADATA_WPAScan, whose response type leads ResponseFactory to
            // Response_WPAScan.
            case "scan":
                return METADATA_WPAScan.FromString(serializedString);
            case "list":
                return METADATA_WPAListBSS.FromString(serializedString);
            case "cmfriendlyname":
                return METADATA_ReaderFriendlyName.FromString(serializedString);
            case "chargeterminal":
                return METADATA_ChargeTerminal.FromString(serializedString);
            case "network":
                return METADATA_NetworkStatus.FromString(serializedString);
            case "getpowerstate":
                return METADATA_ReaderPowerState.FromString(serializedString);
            case "getbatteryhealth":
                return METADATA_ReaderBatteryHealth.FromString(serializedString);
            case "getgiftedbattattributes":
                return METADATA_BatteryStats.FromString(serializedString);
        }
        // Returned for unknown names; passing this null on to ResponseFactory would throw
        // NullPointerException when it reads the response type.
        return null;
    }
}
