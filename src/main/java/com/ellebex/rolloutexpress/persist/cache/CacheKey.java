/*
 * Cache lookup keys implement RPCSerializable. StringKey is a value key around one string, so two
 * keys built from equal strings find the same cache entry.
 */
package com.ellebex.rolloutexpress.persist.cache;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.util.ObjectUtil;

public interface CacheKey extends RPCSerializable {

    /**
     * @stereotype immutable
     */
    final class StringKey implements CacheKey {
        
        private String mValue;
        
        private StringKey() {}
        
        public StringKey(String value) {
            mValue = value;
        }

        public boolean equals(Object other) {
            if(other == this) {
                return true;
            }
            if(other == null || !(other instanceof StringKey)) {
                return false;
            }
            return ObjectUtil.equals(mValue, ((StringKey)other).mValue);
        }
        
        public int hashCode() {
            // A null value hashes to 0, so a key built from null can still be stored in a HashMap.
            return mValue == null ? 0 : mValue.hashCode();
        }
        
        public String toString() {
            return new StringBuffer().append("StringCacheKey:").append(mValue).toString();
        }
    }
}
