/*
 * Chooses the Response class that parses a serialized reply, based on the response type already
 * stored in its MetaData. The MetaData is built first, for example by ResponseMetaDataFactory from
 * the reply name; the raw string and that metadata are then passed in together. Each parser also
 * receives the metadata, for instance the column positions that METADATA_WPAScan records. Response
 * types without a case return null.
 */
package com.zebra.ASCII_SDK;

class ResponseFactory {

    public static ResponseMsg getResponseInstance(String serializedString, MetaData metaData)
    {
        // Switching on the enum calls getResponseType, so a null metaData throws
        // NullPointerException, and so does a null response type.
        switch (metaData.getResponseType())
        {
            case TAGDATA:
                return Response_TagData.FromString(serializedString, metaData);
            case SUPPORTEDREGIONS:
                return Response_SupportedRegions.FromString(serializedString, metaData);
            case REGULATORYCONFIG:
                return Response_RegulatoryConfig.FromString(serializedString, metaData);
            case SUPPORTEDLINKPROFILES:
                return Response_SupportedLinkProfiles.FromString(serializedString, metaData);
            case VERSIONINFO:
                return Response_VersionInfo.FromString(serializedString, metaData);
            case TAGPROXIMITYPERCENT:
                 return Response_TagProximityPercent.FromString(serializedString, metaData);
            case CAPABILITIES:
                return Response_Capabilities.FromString(serializedString, metaData);
            case ATTRIBUTEINFO:
                return Response_AttributeInfo.FromString(serializedString, metaData);
            case LISTCONNECTIONSRESPONSE:
                return Response_ListConnectionsResponse.FromString(serializedString, metaData);
            case WPACONFIG_BSSLIST:
                return Response_WPAListBSS.FromString(serializedString, metaData);
            case WPACONFIG_STATUS:
                return Response_WPAStatus.FromString(serializedString, metaData);
            // METADATA_WPAScan reports this type, so a "scan" reply is parsed by Response_WPAScan
            // using its SSID, MAC and Key column indexes.
            case WPACONFIG_SCAN:
                return Response_WPAScan.FromString(serializedString, metaData);
            case NETWORKSTATUS:
                return Response_NetworkStatus.FromString(serializedString, metaData);
            case WIFICONFIG:
                return Response_WifiConfig.FromString(serializedString, metaData);
            case CHARGETERMINAL:
                return  Response_ChargeTerminal.FromString(serializedString, metaData);
            case READERFRIENDLYNAME:
                return Response_ReaderFriendlyName.FromString(serializedString, metaData);
            // Cradle status metadata comes from the getcradlestatus name in
            // ResponseMetaDataFactory and is parsed here.
            case CRADLESTATUS:
                return Response_CradleStatus.FromString(serializedString, metaData);
            case READERPOWERSTATE:
                return Response_ReaderPowerState.FromString(serializedString, metaData);
            case READERBATTERYHEALTH:
                return Response_ReaderBatteryHealth.FromString(serializedString, metaData);
            case BATTERYSTATS:
                return Response_BatteryStats.FromString(serializedString, metaData);
        }
        // Reached for any response type without a case, so callers have to check for null.
        return null;
    }
}
