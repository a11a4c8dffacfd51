package com.bradanix.passport;

import java.util.UUID;

/**
 * Stand-in for the publisher's passport sign-in server. Each guest sign-in opens a new guest
 * account and answers as the server would, in JSON: the account's uid and name and a new
 * session id.
 */
public class PassportServer {

    private static int lastUid = 100000;

    public static synchronized String guestSignIn() {
        lastUid++;
        return "{\"uid\":" + lastUid + ",\"name\":\"guest" + lastUid + "\",\"sid\":\"" + UUID.randomUUID() + "\"}";
    }
}
