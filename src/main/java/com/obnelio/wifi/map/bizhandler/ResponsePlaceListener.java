/*
 * Exactly one of the two methods is called per request; onError's message carries the status code.
 */
package com.obnelio.wifi.map.bizhandler;

import com.obnelio.wifi.map.model.Results;

/**
 * Answer of MapBizHandler.requestPlace, on the main thread.
 */
public interface ResponsePlaceListener {
    void onResponse(int pageNum, Results results);

    void onError(String errorMessage);
}
