package network;

import com.android.volley.Header;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public interface Cache {
    void clear();

    void put(String key, CacheEntry entry);
    CacheEntry get(String key);


    class CacheEntry {
        public byte[] data;

        /** ETag for cache coherence. */
        public String etag;

        /** Date of this response as reported by the server. */
        public long serverDate;

        /** The last modified date for the requested object. */
        public long lastModified;

        /** TTL for this record. */
        public long ttlExpireTime;

        /** Soft TTL for this record. */
        public long softExpireTime;

        /** Response headers as a list. */
        public List<Header> headerList;

        /**
         * @return True if the entry has expired.
         */
        public boolean isExpired() {
            return this.ttlExpireTime < System.currentTimeMillis();
        }

        /**
         * @return True if a refresh is needed from the original data source.
         */
        public boolean isStale() {
            return this.softExpireTime < System.currentTimeMillis();
        }

        public Map<String, String> headers = Collections.emptyMap();
        public int statusCode;
    }
}
