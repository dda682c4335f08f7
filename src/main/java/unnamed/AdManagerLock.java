/*
 * With only a private constructor, no instance exists; the class serves only as a lock holder.
 */
package unnamed;

/**
 * Monitor the ad managers' singletons are created under.
 */
public final class AdManagerLock {
    private AdManagerLock() {
    }
}
