/*
 * Test-only: android-all 35 no longer has this class, but linking Volley's pre-API-9 branch loads it.
 * Volley never takes that branch on this SDK.
 */
package android.net.http;

public abstract class AndroidHttpClient implements org.apache.http.client.HttpClient {
    public static AndroidHttpClient newInstance(String userAgent) {
        throw new UnsupportedOperationException();
    }
}
