/*
 * Worker thread that runs the machine's three steps in order and stops at the first one that
 * returns false.
 */
package com.evlerio.weepay.user;

final class OAuthThread extends Thread {

    final OAuthMachine machine;

    OAuthThread(OAuthMachine machine, String name) {
        super(name);
        this.machine = machine;
    }

    @Override
    public final void run() {
        super.run();
        boolean success = machine.obtainRequestToken();
        if (success)
            success = machine.obtainAuthorizeToken();
        if (success)
            machine.obtainAccessToken();

    }

}
