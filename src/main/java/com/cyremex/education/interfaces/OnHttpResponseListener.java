package com.cyremex.education.interfaces;

/**
 * Receives the answer of one EducationHttpRequest call on the main thread. responseBody is null
 * and error set when the server could not be reached.
 */
public interface OnHttpResponseListener {
    void onHttpResponse(int requestCode, String responseBody, Exception error);
}
