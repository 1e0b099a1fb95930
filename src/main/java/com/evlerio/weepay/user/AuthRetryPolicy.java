/*
 * Retry policy for the request-token call: it reports a retry count of 2 and asks for a retry
 * whenever the response status code is anything but 200.
 */
package com.evlerio.weepay.user;

import com.evlerio.util.request.NetworkResponse;
import com.evlerio.util.request.RequestBody;
import com.evlerio.weepay.user.UserAuthFactory.OAuthLoginProvider;

final class AuthRetryPolicy implements RequestBody {
    
    final OAuthLoginProvider owner;

    AuthRetryPolicy(OAuthLoginProvider p) {
        owner = p;
    }

    @Override
    public final int getRetryCount() {
        return 2;
    }

    @Override
    public final boolean shouldRetry(NetworkResponse response) {
        return response.statusCode != 200;
    }
}
