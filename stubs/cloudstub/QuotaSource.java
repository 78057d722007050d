// Stand-in for the cloud service: what an area of the stand-in stores for a user, as the quota counts it.
package cloudstub;

import java.util.Map;

/**
 * An area whose stored files count against the user's quota (QuotaStub sums every registered
 * area that implements it).
 */
public interface QuotaSource {

    /** What one container holds. */
    class Use {
        public final long count;
        public final long bytes;

        public Use(long count, long bytes) {
            this.count = count;
            this.bytes = bytes;
        }
    }

    /** What the user keeps in this area, by container id; empty when nothing. */
    Map<String, Use> usage(String uid);
}
