/*
 * Holds a quota response: deprecated scalar totals, quota limits in quota_info, overall usage in
 * total_info and per-entry usage in usage_info. getSizeOfCid sums the usage_info entries that
 * match one cid, and isValid reports whether total_info was filled.
 */
package com.samsung.android.sdk.scloud.decorator.quota;

import android.text.TextUtils;

import com.samsung.android.sdk.scloud.exception.SamsungCloudException;

public final class QuotaInfo {
    @Deprecated
    public Long currentUsage = -1L;
    public Quota quota_info;
    @Deprecated
    public Long totalSize = -1L;
    public Total total_info;
    public Usage[] usage_info;

    /**
     * Class which represents a usage.
     * <li> usage_info in response
     */
    public static class Usage {
        public String cid;
        public String cid_type;
        public long cnt;
        public String did;
        public boolean quota_check;
        public long size;
    }

    /**
     * Class which represents a quota.
     * <li> quota_info in response
     */
    public static class Quota {
        public long cnt;
        public long default_cnt;
        public long default_size;
        public boolean is_payment;
        public long size;
    }

    /**
     * Class which represents a total usage.
     * <li> total_info in response
     */
    public static class Total {
        public long cnt;
        public long size;
    }

    /**
     * Throws INVALID_VALUE for a null or empty cid, and NOT_SUPPORT_CID when usage_info exists but
     * has no entry for that cid; if usage_info is null it returns 0 without any check. Several
     * entries may share a cid and all are added, so sizes 100 and 250 under the same cid give 350.
     */
    public long getSizeOfCid(String cid) throws SamsungCloudException {
        if (TextUtils.isEmpty(cid)) {
            throw new SamsungCloudException("CID is invalid.", SamsungCloudException.Code.INVALID_VALUE);
        }
        boolean found = false;
        long totalSize = 0;
        if (this.usage_info != null) {
            for (Usage usage : this.usage_info) {
                if (cid.equals(usage.cid)) {
                    found = true;
                    totalSize += usage.size;
                }
            }
            if (!found) {
                throw new SamsungCloudException("This CID is not supported", SamsungCloudException.Code.NOT_SUPPORT_CID);
            }
        }

        return totalSize;
    }

    /**
     * Checks only total_info, so quota_info and usage_info may still be null when this returns
     * true.
     */
    public boolean isValid() {
        return this.total_info != null;
    }
}
