/*
 * Checks how TracksPlusDriveContactProbe verifies classes and calls a five-argument
 * computeMaxExtensionToTerrain overload on track objects. TracksPlusTrack echoes its arguments
 * back, PlainTrack has only the three-argument method, and ForeignTrack matches by name and
 * trailing parameters but takes Object for the first ones.
 */
package dev.dalsaza.rollingtones.compat.tracks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dev.ryanhcode.sable.companion.math.Pose3dc;

import java.util.List;

import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.junit.jupiter.api.Test;

class TracksPlusDriveContactProbeTest {
    static class TracksPlusTrack {
        private Object computeMaxExtensionToTerrain(Vector3dc axis, Pose3dc pose, int samples, double extraReach,
                                                    boolean driveWheel) {
            // Returning the arguments lets the test see exactly what query passed, even though
            // this method is private.
            return List.of(axis, samples, extraReach, driveWheel);
        }
    }

    static class PlainTrack {
        Object computeMaxExtensionToTerrain(Vector3dc axis, Pose3dc pose, int samples) {
            return "base cast";
        }
    }

    /** Looks like the Tracks+ overload by name and last parameters, but takes other first ones. */
    static class ForeignTrack {
        Object computeMaxExtensionToTerrain(Object axis, Object pose, int samples, double extraReach,
                                            boolean driveWheel) {
            return "foreign";
        }
    }

    // The failure is kept for the session, so the failing class comes last in one method.
    @Test
    void queriesTheTracksPlusOverloadPerClassAndFailsForAnIncompatibleOne() {
        Vector3d axis = new Vector3d(0.0, 0.0, 1.0);
        // query forwards the axis and samples and supplies 0.35 and true for the last two
        // parameters.
        assertEquals(List.of(axis, 3, 0.35, true),
                TracksPlusDriveContactProbe.query(new TracksPlusTrack(), axis, null, 3));
        TracksPlusDriveContactProbe.verify(PlainTrack.class);
        // A class without the overload passes verify, and query then returns null for it.
        assertNull(TracksPlusDriveContactProbe.query(new PlainTrack(), axis, null, 2));

        assertThrows(IllegalStateException.class, () -> TracksPlusDriveContactProbe.verify(ForeignTrack.class));
        // After verify rejects ForeignTrack, query returns null even for the class that worked
        // above.
        assertNull(TracksPlusDriveContactProbe.query(new TracksPlusTrack(), axis, null, 2));
    }
}
