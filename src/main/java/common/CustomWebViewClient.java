package common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/**
 * Keeps every navigation inside the WebView and shows a short toast for load errors.
 */
public class CustomWebViewClient extends WebViewClient {
    
    /**
     * Used only as the toast context.
     */
    Activity activity = null;

    public CustomWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override

    public void onPageStarted(WebView view,
                              String url,
                              Bitmap favicon) {
    }


    @Override

    public void onPageFinished(WebView view,

                               String url) {
    }


    // Load every link inside this WebView

    @Override

    public boolean shouldOverrideUrlLoading(WebView view,

                                            String url) {

        // Loads the url in this view and returns true, so the system never hands the link to
        // another app. This applies to every url, whatever its scheme.
        view.loadUrl(url);

        return true;

    }


    /**
     * Receives the integer error codes. The super call runs first, then each known code shows one
     * short toast.
     */
    @Override

    public void onReceivedError(WebView view,

                                int errorCode,

                                String description,

                                String failingUrl) {

        super.onReceivedError(view, errorCode, description, failingUrl);

        switch(errorCode){

            case WebViewClient.ERROR_AUTHENTICATION:

            // User authentication failed on server.

                Toast.makeText(activity, "User authentication failed on server  ", Toast.LENGTH_SHORT).show();
                break;

            case WebViewClient.ERROR_BAD_URL:

            // Badly formatted URL

                Toast.makeText(activity, "Malformed URL ", Toast.LENGTH_SHORT).show();
                break;

            case WebViewClient.ERROR_CONNECT:

            // The connection to the server failed.

                Toast.makeText(activity, "Failed to connect to the server  ", Toast.LENGTH_SHORT).show();
                break;

            case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:

            // The SSL handshake failed.

                Toast.makeText(activity, "Failed to perform SSL handshake  ", Toast.LENGTH_SHORT).show();
                break;

            case WebViewClient.ERROR_FILE:

            // A generic error occurred while loading a local file.

                Toast.makeText(activity, "Generic file error  ", Toast.LENGTH_SHORT).show();
                break;

            case WebViewClient.ERROR_FILE_NOT_FOUND:

            // The requested file was not found.

                Toast.makeText(activity, "File not found  ", Toast.LENGTH_SHORT).show();
                break;

            case WebViewClient.ERROR_HOST_LOOKUP:

            // The server or proxy hostname lookup failed.

                Toast.makeText(activity, "Server or proxy hostname lookup failed  ", Toast.LENGTH_SHORT).show();
                break;

            case WebViewClient.ERROR_IO:

            // Reading from or writing to the server failed.

                Toast.makeText(activity, "Failed to read or write to the server  ", Toast.LENGTH_SHORT).show();
                break;

            case WebViewClient.ERROR_PROXY_AUTHENTICATION:

            // User authentication failed on proxy.

                Toast.makeText(activity, "User authentication failed on proxy  ", Toast.LENGTH_SHORT).show();
                break;

            case WebViewClient.ERROR_REDIRECT_LOOP:

            // Too many redirects.

                Toast.makeText(activity, "Too many redirects  ", Toast.LENGTH_SHORT).show();
                break;

            case WebViewClient.ERROR_TIMEOUT:

            // The connection to the server timed out.

                Toast.makeText(activity, "Connection timed out  ", Toast.LENGTH_SHORT).show();
                break;

            case WebViewClient.ERROR_TOO_MANY_REQUESTS:

            // Too many requests during this load.

                Toast.makeText(activity, "Too many requests during this load  ", Toast.LENGTH_SHORT).show();
                break;

            case WebViewClient.ERROR_UNKNOWN:

            // Generic error.

                Toast.makeText(activity, "Generic error  ", Toast.LENGTH_SHORT).show();
                break;

            case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:

            // Unsupported authentication scheme (not basic or digest).

                Toast.makeText(activity, "Unsupported authentication scheme (not basic or digest)  ", Toast.LENGTH_SHORT).show();
                break;

            case WebViewClient.ERROR_UNSUPPORTED_SCHEME:

            // Unsupported URI scheme.

                Toast.makeText(activity, "Unsupported URI scheme  ", Toast.LENGTH_SHORT).show();
                break;

            // Any other code is silent.
            default:

                break;

        }

    }

}
