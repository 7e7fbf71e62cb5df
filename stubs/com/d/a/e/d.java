// Stand-in for the HTTP library the app was built with (obfuscated as com.d.a): its download queue
// (≈ NoHttp DownloadQueue). The app only stores one (HttpClient.getCache) and calls none of its members.
package com.d.a.e;

public class d {
}
