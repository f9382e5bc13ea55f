/*
 * Static holder for one IAppMessageClient. setClient replaces the held client, and getClient
 * returns null until the first set.
 */
package com.drametec.monking.base.im;

/**
 * Keeps the one message client that the application created.
 */
public class AppMessageClientHolder {

    private static IAppMessageClient client;

    public static void setClient(IAppMessageClient messageClient) {
        client = messageClient;
    }

    public static IAppMessageClient getClient() {
        return client;
    }
}
