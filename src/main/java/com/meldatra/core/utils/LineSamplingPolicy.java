/*
 * Immutable value holding a non-negative revision, a reduction flag and a sampling rate. The
 * constructor validates these, so no instance exists with a negative revision or a rate outside 0
 * to 1. Equality and hashing cover all three fields, so two policies match only when revision,
 * flag and rate are all identical.
 */
package com.meldatra.core.utils;

public final class LineSamplingPolicy {
    public final double rate;
    public final boolean reductionEnabled;
    public final long revision;

    public LineSamplingPolicy(long revision, boolean reductionEnabled, double rate) {
        this.revision = revision;
        this.reductionEnabled = reductionEnabled;
        this.rate = rate;
        if (!(revision >= 0)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // Rejects NaN, infinities and rates outside 0.0 to 1.0 inclusive: 0.0 and 1.0 pass, while
        // 1.5 or -0.1 throw IllegalArgumentException.
        if (!(!Double.isInfinite(rate) && !Double.isNaN(rate) && 0.0d <= rate && rate <= 1.0d)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LineSamplingPolicy)) {
            return false;
        }
        LineSamplingPolicy lineSamplingPolicy = (LineSamplingPolicy) obj;
        // Double.compare is stricter than ==, so rates of 0.0 and -0.0, both accepted by the
        // constructor, make two policies unequal.
        if (this.revision == lineSamplingPolicy.revision && this.reductionEnabled == lineSamplingPolicy.reductionEnabled && Double.compare(this.rate, lineSamplingPolicy.rate) == 0) {
            return true;
        }
        return false;
    }

    public final double getRate() {
        return this.rate;
    }

    public final boolean getReductionEnabled() {
        return this.reductionEnabled;
    }

    public final long getRevision() {
        return this.revision;
    }

    @Override
    public int hashCode() {
        // Combines the fields as (revisionHash * 31 + flagHash) * 31 + rateHash, consistent with
        // equals, so equal policies share a hash.
        return Double.hashCode(this.rate) + ((Boolean.hashCode(this.reductionEnabled) + (Long.hashCode(this.revision) * 31)) * 31);
    }

    @Override
    public String toString() {
        return "LineSamplingPolicy(revision=" + this.revision + ", reductionEnabled=" + this.reductionEnabled + ", rate=" + this.rate + ")";
    }
}
