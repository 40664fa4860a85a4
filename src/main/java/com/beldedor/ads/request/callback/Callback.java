/*
 * Every RankRequester request ends in one of these methods, on the work thread.
 */
package com.beldedor.ads.request.callback;

public interface Callback {
    void onSuccess(Object result);

    void onFailed(Exception e);
}
