/*
 * Immutable value holding a work spec id, a generation and a system id. Equality, hashing and the
 * readable string are all built from those three fields.
 */
package app.util;
import kotlin.jvm.internal.Intrinsics;


public final class SystemIdInfo {
    public final String workSpecId;
    public final int generation;
    public final int systemId;

    /**
     * Arguments come in the order generation, systemId, workSpecId, unlike the field order.
     */
    public SystemIdInfo(int generation, int systemId, String workSpecId) {
        this.workSpecId = workSpecId;
        this.generation = generation;
        this.systemId = systemId;
    }
    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SystemIdInfo)) return false;
        SystemIdInfo otherInfo = (SystemIdInfo) other;
        if (!Intrinsics.areEqual(this.workSpecId, otherInfo.workSpecId)) return false;
        if (this.generation != otherInfo.generation) return false;
        return this.systemId == otherInfo.systemId;
    }
    @Override
    public final int hashCode() {
        // The id's hash is multiplied by 31 and mixed with generation through Hashing.combine,
        // then systemId's hash is added, so equal fields give equal hashes. A null workSpecId
        // throws NullPointerException here.
        int accumulator = this.workSpecId.hashCode();
        int firstMult = accumulator * 31;
        int addendum = Hashing.combine(this.generation, firstMult, 31);
        return Integer.hashCode(this.systemId) + addendum;
    }
    @Override
    public final String toString() {
        StringBuilder toBuild = new StringBuilder("SystemIdInfo(workSpecId=");
        toBuild.append(workSpecId);
        toBuild.append(", generation=");
        toBuild.append(generation);
        toBuild.append(", systemId=");
        toBuild.append(systemId);
        toBuild.append(")");
        return toBuild.toString();
    }
}
