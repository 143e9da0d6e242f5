/*
 * Builds the cradle status query text and reads back whether the reply reports a cradle node.
 * ToString produces "getcradlestatus .cradle". FromString sets the flag that getCradlestatus
 * returns.
 */
package com.zebra.ASCII_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Command_getCradlestatus extends Command {

    public static final String commandName = "getcradlestatus";
    private Map<String, Boolean> _paramPresentDict = new HashMap<>();

    private boolean cradleStatus;
    public boolean getCradlestatus() {
        return cradleStatus;
    }

    @Override
    public COMMAND_TYPE getCommandType() {
        return COMMAND_TYPE.CRADLE_STATUS;
    }

    @Override
    public String ToString() {
        String commandString = commandName.toLowerCase(Locale.ENGLISH);
        commandString = commandString + " " + ".cradle".toLowerCase(Locale.ENGLISH);
        return commandString;
    }

    @Override
    public void FromString(String serializedString) {

        // Only the first comma-separated field is examined: it is split on dots, and the flag is
        // set when ASCIIUtil finds a "cradle" node among those pieces.
        String nodesEventInfo[] = serializedString.split(",");
        String nodesEventInfoCradle[]  = nodesEventInfo[0].split("\\.");
        boolean value = ASCIIUtil.IsNodePresent(nodesEventInfoCradle, "cradle");

        if(value)
            cradleStatus = true;
        else
            cradleStatus = false;
    }
}
