package com.dorvavio.droid.modules.network.internal;

/**
 * Cache modes a request can carry; only the names are fixed by this type, any behaviour comes from
 * code that reads ServiceRequest.getCachePolicy().
 */
public enum CachePolicy {
    NEVER,  //Cache doesn't exist
    LOAD_IF_OFFLINE, // do not make a n/w call
    LOAD_ON_ERROR, // try to get from cache and if error then make n/w call
    ETAG, // check etag of cached object for validity
    LOAD_IF_TIMEOUT,
    NETWORK_ENABLED
}
