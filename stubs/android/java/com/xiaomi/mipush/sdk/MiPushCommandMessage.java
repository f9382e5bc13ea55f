// Stand-in for the Xiaomi MiPush SDK's MiPushCommandMessage, which no registry serves.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.List;

/** Result of a push command such as register; resultCode 0 is success. */
public class MiPushCommandMessage implements Serializable {

    /**
     * There are no getters here, unlike MiPush's class, which offers getCommand, getResultCode,
     * getReason and getCommandArguments.
     */
    private final String command;
    private final long resultCode;
    private final String reason;
    private final List<String> commandArguments;

    public MiPushCommandMessage(String command, long resultCode, String reason, List<String> commandArguments) {
        this.command = command;
        this.resultCode = resultCode;
        this.reason = reason;
        this.commandArguments = commandArguments;
    }

    @Override
    public String toString() {
        return "MiPushCommandMessage{command=" + command + ", resultCode=" + resultCode
                + ", reason=" + reason + ", commandArguments=" + commandArguments + "}";
    }
}
