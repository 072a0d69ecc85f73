package com.dorvavio.droid.modules.network.internal;

import android.text.TextUtils;

import com.dorvavio.droid.common.utils.ContentType;
import com.dorvavio.droid.common.utils.HttpVerb;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Request description built through Builder; fields the builder leaves unset stay null or 0.
 */
public class ServiceRequest implements Serializable {

    /**
     * URL of the service
     */
    private String url;

    /**
     * request port, assign only if different than default (http / https)
     */
    private int port;

    /**
     * Verb for service
     */
    private HttpVerb verb;

    /**
     * Parameters for the service
     */
    private Map<String, String> params;

    /**
     * Accepted response content type
     */
    private ContentType type;

    /**
     * Content of the request body
     */
    private String body;

    /**
     * timeout of request
     */
    private int timeout;

    /**
     * caching policy
     */
    private CachePolicy cachePolicy;

    /**
     * attributes map for the service
     */
    private Map<String, Class<Object>> attributesMap;

    /**
     * alias map for the service
     */
    private Map<String, Class<Object>> aliasMap;

    /**
     * User id for basic authentication
     */
    private String userId;

    /**
     * Password for basic authentication
     */
    private String password;

    /**
     * Custom Headers
     */
    private Map<String, String> customHeaderMap;

    /**
     * Encoding type
     */
    private String encodingType;

    /**
     * Does this service request need utf-8 encoding?
     */
    private boolean utfEncodingRequired = false;

    /**
     * Content types to support
     */
    private List<ContentType> contentTypes = new ArrayList<ContentType>();

    /**
     * Retry policy
     */
    private OCFRetryPolicy retryPolicy;

    /**
     * Collections are taken by reference, so later changes to the builder's maps or type list show
     * up in the built request.
     */
    private ServiceRequest(final Builder builder) {
        this.url = builder.url;
        this.port = builder.port;
        this.verb = builder.verb;
        this.params = builder.params;
        this.type = builder.type;
        this.body = builder.body;
        this.timeout = builder.timeout;
        this.cachePolicy = builder.cachePolicy;
        this.attributesMap = builder.attributesMap;
        this.aliasMap = builder.aliasMap;
        this.userId = builder.userId;
        this.password = builder.password;
        this.customHeaderMap = builder.customHeaderMap;
        this.encodingType = builder.encodingType;
        this.utfEncodingRequired = builder.utfEncodingRequired;
        this.contentTypes = builder.types;
        this.retryPolicy = builder.retryPolicy;
    }

    /**
     * Leaves every field null or 0, including verb and contentTypes, so hashCode and
     * getResponseTypes fail on an instance made this way.
     */
    public ServiceRequest() {
    }

    /**
     * Uses url, body, verb and parameter values only; parameter keys and headers do not count.
     * Null verb throws here.
     */
    @Override
    public int hashCode() {
        int hashCode = 17;
        hashCode = getHashCode(url, hashCode);
        hashCode = getHashCode(body, hashCode);
        hashCode = getHashCode(verb.toString(), hashCode);
        // Folding values in iteration order means two maps with the same entries can hash
        // differently if their iteration order differs, as HashMap may.
        if (params != null) {
            final Set<Entry<String, String>> entrySet = params.entrySet();
            for (final Entry<String, String> e : entrySet) {
                hashCode = getHashCode(e.getValue(), hashCode);
            }
        }

        return hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof ServiceRequest)) {
            return false;
        }

        // Falls back to identity, so two distinct requests with equal fields are never equal even
        // when their hash codes match.
        return super.equals(obj);
    }

    private int getHashCode(final String value, int hashCode) {
        int result = hashCode;
        // Null and empty strings hash the same, so they are indistinguishable in the hash.
        result = 31 * result + (TextUtils.isEmpty(value) ? "" : value).hashCode();
        return result;
    }

    /**
     * Builder defaults: GET, JSON response type, empty params, "UTF8" encoding; port is resolved
     * in build().
     */
    public static class Builder {
        /**
         * URL of the service
         */
        private String url;

        /**
         * request port, assign only if different than default (http / https) [
         * optional ]
         */
        private int port;

        /**
         * Http verb for service [ default GET ]
         */
        private HttpVerb verb = HttpVerb.GET;

        /**
         * Parameters for the service [ optional ]
         */
        private Map<String, String> params = Collections.emptyMap();

        /**
         * Accepted response content type [ default JSON ]
         */
        private ContentType type = ContentType.JSON;

        /**
         * Content of the request body [ optional ]
         */
        private String body;

        /**
         * timeout of request [ optional ]
         */
        private int timeout;

        /**
         * caching policy [ optional ]
         */
        private CachePolicy cachePolicy;

        /**
         * attributes map for the service [optional]
         */
        private Map<String, Class<Object>> attributesMap;

        /**
         * alias map for the service [optional]
         */
        private Map<String, Class<Object>> aliasMap;

        /**
         * User id for basic authentication [optional]
         */
        private String userId;

        /**
         * Password for basic authentication [optional]
         */
        private String password;

        /**
         * Custom Headers [ optional ]
         */
        private Map<String, String> customHeaderMap;

        /**
         * Encoding type [optional]
         */
        private String encodingType = "UTF8";

        /**
         * Does this service request need utf-8 encoding?
         */
        private boolean utfEncodingRequired = false;

        /**
         * List of accepted response types.
         */
        private List<ContentType> types = new ArrayList<ContentType>();

        /**
         * Retry policy
         */
        private OCFRetryPolicy retryPolicy;

        public Builder(final String url) {
            this.url = url;
        }

        /**
         * Does this service request need utf-8 encoding?
         *
         * @param utfEncodingRequired
         *                the new utf re-encoding
         */
        public Builder utfEncodingRequired(boolean utfEncodingRequired) {
            this.utfEncodingRequired = utfEncodingRequired;
            return this;
        }

        /**
         * @param port
         */
        public Builder port(int port) {
            this.port = port;
            return this;
        }

        /**
         * @param verb
         */
        public Builder verb(HttpVerb verb) {
            this.verb = verb;
            return this;
        }

        /**
         * @param params
         */
        public Builder parameters(Map<String, String> params) {
            // Passing null here makes a later oauthRequest() fail when it copies the map.
            this.params = params;
            return this;
        }

        /**
         * @param body
         */
        public Builder body(String body) {
            this.body = body;
            return this;
        }

        /**
         * @param type the accepted response type
         */
        public Builder responseType(ContentType type) {
            this.type = type;
            return this;
        }

        /**
         * Appends the specified content type to the current list of accepted
         * response types.
         * 
         * @param type
         *                the content type to append to the current list of
         *                accepted response types.
         * @return this Builder instance
         */
        public Builder addResponseType(ContentType type) {
            // Kept apart from the single responseType; getResponseTypes() merges the two.
            this.types.add(type);
            return this;
        }

        /**
         * Adds the Json Attributes
         *
         * @param attributesMap
         */
        public Builder addAttributes(Map<String, Class<Object>> attributesMap) {
            // Replaces any entries added earlier through addAttribute.
            this.attributesMap = attributesMap;
            return this;
        }

        public Builder addAttribute(String name, Class<Object> cls) {
            if (attributesMap == null) {
                attributesMap = new HashMap<String, Class<Object>>();
            }
            attributesMap.put(name, cls);
            return this;
        }

        public Builder addAlias(String name, Class<Object> cls) {
            if (aliasMap == null) {
                aliasMap = new HashMap<String, Class<Object>>();
            }
            aliasMap.put(name, cls);
            return this;
        }

        /**
         * @param timeout
         */
        public Builder timeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        /**
         * @param cachePolicy
         */
        public Builder cache(CachePolicy cachePolicy) {
            this.cachePolicy = cachePolicy;
            return this;
        }

        public Builder retry( OCFRetryPolicy retryPolicy ) {
            this.retryPolicy = retryPolicy;
            return this;
        }

        /**
         * @param value
         */
        public Builder customContentType(String value) {
            if (customHeaderMap == null) {
                customHeaderMap = new HashMap<String, String>();
            }
            // Stored among custom headers, so a later addHeader("Content-Type", ...) overwrites it
            // and the reverse.
            customHeaderMap.put("Content-Type", value);
            return this;
        }

        public Builder encodingType(String encodingType) {
            this.encodingType = encodingType;
            return this;
        }

        /**
         * @param userId
         * @param password
         */
        public Builder basicAuthentication(String userId, String password) {
            this.userId = userId;
            this.password = password;
            return this;
        }

        /**
         * @param name
         * @param value
         */
        public Builder addHeader(String name, String value) {
            if (customHeaderMap == null) {
                customHeaderMap = new HashMap<String, String>();
            }
            customHeaderMap.put(name, value);
            return this;
        }

        /**
         * Adds the client id and client secret parameters and an "Authorization"
         * parameter with the value "OAuth [oauthToken]".
         * @param clientId
         * @param clientSecret
         * @param oauthToken
         * @return this Builder instance
         */
        public Builder oauthRequest(String clientId, String clientSecret, String oauthToken) {
            // Copies first because the default params is an immutable empty map and put() on it
            // would throw.
            params = new HashMap<String, String>(params);
            params.put("client_id", clientId);
            params.put("client_secret", clientSecret);

            // Sent as a parameter, not a header; a null token yields "OAuth null".
            params.put("Authorization", "OAuth " + oauthToken);
            return this;
        }


        public ServiceRequest build() {
            if ((port <= 0) && (url != null)) {
                port = url.toLowerCase().startsWith("https") ? 443 : 80;
            }

            return new ServiceRequest(this);
        }
    }

    // Getters
    public String getURL() {
        return url;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public HttpVerb getVerb() {
        return verb;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getBody() {
        return body;
    }

    public ContentType getResponseType() {
        return type;
    }

    public List<ContentType> getTypesList() {
        return contentTypes;
    }

    /**
     * Mutates contentTypes on every call: each call appends type again, so two calls on a JSON
     * request give two JSON entries. The list is shared with the builder.
     */
    public String[] getResponseTypes() {
        // With no response type at all, PNG and JPEG are accepted.
        if (type == null && contentTypes.isEmpty()) { // no specific response type
            contentTypes.add(ContentType.PNG);
            contentTypes.add(ContentType.JPEG);
        }

        if (type != null) {
            contentTypes.add(type);
        }

        final String[] responseTypes = new String[contentTypes.size()];

        for (int i = 0; i < responseTypes.length; i++) {
            responseTypes[i] = contentTypes.get(i).value();
        }
        return responseTypes;
    }

    public Map<String, Class<Object>> getAliasMap() {
        return aliasMap;
    }

    public Map<String, Class<Object>> getAttributesMap() {
        return attributesMap;
    }

    public int getTimeout() {
        return timeout;
    }

    public CachePolicy getCachePolicy() {
        return cachePolicy;
    }

    public String getCustomContentType() {
        // Returns null when no header or custom content type was ever added, as the
        // map is only created lazily.
        if (customHeaderMap == null) {
            return null;
        }
        return customHeaderMap.get("Content-Type");
    }

    public String getUserId() {
        return userId;
    }

    public String getPassword() {
        return password;
    }

    public Map<String, String> getCustomHeaderMap() {
        return customHeaderMap;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * 获取编码类型
     * @return the encoding type
     */
    public String getEncodingType() {
        return encodingType;
    }

    /**
     * If the service needs each querystring parameter UTF-8 encoded.
     *
     * @return true if UTF-8 encoding is required
     */
    public boolean isUtfEncodingRequired() {
        // Only a flag; the encoding itself is left to whoever builds the query.
        return utfEncodingRequired;
    }

    public OCFRetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

}
