/*
 * Maps entry names to ZipEntry2 headers in insertion order, lowercasing every key on insert and on
 * lookup, so names that differ only in letter case share one slot and a later put replaces the
 * earlier entry.
 */
package com.netease.zip;

import java.util.LinkedHashMap;

final class CaseInsensitiveHeaderMap extends LinkedHashMap
{

    private static final long serialVersionUID = -4412796553514902113L;

    final ZipFile2 owner;
    CaseInsensitiveHeaderMap(ZipFile2 owner)
        {
            this.owner = owner;
        }
        public ZipEntry2 get(Object arg0)
        {
            return (ZipEntry2)super.get((((String)arg0).toLowerCase()));
        }
        public ZipEntry2 putEntry(String name, ZipEntry2 entry)
        {
            return (ZipEntry2)super.put(name.toLowerCase(), entry);
        }
        public boolean containsKey(Object key)
        {
            return super.containsKey(((String)key).toLowerCase());
        }

        /**
         * Sends the generic put through putEntry so that no key skips the lowercasing.
         */
        public Object put(Object key, Object value)
        {
            return putEntry((String)key, (ZipEntry2)value);
        }

    }
