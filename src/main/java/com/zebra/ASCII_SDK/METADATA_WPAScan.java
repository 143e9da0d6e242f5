/*
 * Records where the "SSID:", "MAC:" and "Key:" columns sit among the comma-separated fields of a
 * scan reply header; -1 means the column was not found.
 */
package com.zebra.ASCII_SDK;

import java.util.Arrays;
import java.util.List;

class METADATA_WPAScan extends MetaData {

    public int ssid = -1;
    public int macaddress = -1;
    public int key = -1;

    @Override
    public RESPONSE_TYPE getResponseType() {
        return RESPONSE_TYPE.WPACONFIG_SCAN;
    }

    public static METADATA_WPAScan FromString(String metaData) {
        METADATA_WPAScan metaInfo = new METADATA_WPAScan();
        List<String> nodesInfo = Arrays.asList(metaData.split(","));
        // contains() searches the whole string, but indexOf needs a field that equals the label
        // exactly. So "SSID:,MAC:" gives ssid 0, macaddress 1 and key -1.
        if(metaData.contains("SSID:"))
            metaInfo.ssid = nodesInfo.indexOf("SSID:");
        if(metaData.contains("MAC:"))
            metaInfo.macaddress = nodesInfo.indexOf("MAC:");
        if(metaData.contains("Key:"))
            metaInfo.key = nodesInfo.indexOf("Key:");
        return metaInfo;
    }
}
