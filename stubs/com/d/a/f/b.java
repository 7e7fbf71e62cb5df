// Stand-in for the HTTP library the app was built with (obfuscated as com.d.a): the error
// "not in the cache" (≈ NoHttp NotFoundCacheError).
// Never raised here, as nothing is cached; net/CallbackWrapper has a toast for it.
package com.d.a.f;

public class b extends Exception {

    public b(String message) {
        super(message);
    }
}
