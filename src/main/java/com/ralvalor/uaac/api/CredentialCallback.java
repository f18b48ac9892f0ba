package com.ralvalor.uaac.api;

import android.os.Bundle;

/**
 * The answer of the authentication app to a credential request, as it gives it.
 */
public interface CredentialCallback {
    void onResult(Bundle result);
}
