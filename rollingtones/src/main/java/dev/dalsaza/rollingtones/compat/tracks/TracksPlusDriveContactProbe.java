/*
 * Calls a Tracks+ terrain query on a client block entity through reflection, but only when that
 * entity's class declares the method. resolve inspects each new class once and caches the lookup
 * in static fields. verify runs that lookup early and throws if it failed, while query repeats the
 * lookup whenever the class changes and then invokes the cached method. Any lookup or invocation
 * error sets a flag that is never cleared, after which query only returns null.
 */
package dev.dalsaza.rollingtones.compat.tracks;

import dev.dalsaza.rollingtones.RollingTones;
import dev.ryanhcode.sable.companion.math.Pose3dc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.joml.Vector3dc;

/**
 * Optional reflective bridge to the Tracks+ drive-wheel terrain query, resolved per loaded class.
 */
public final class TracksPlusDriveContactProbe {
    private static final String TERRAIN_METHOD = "computeMaxExtensionToTerrain";

    /**
     * Last class inspected. A call for the same class skips reflection, and a different class
     * triggers a fresh inspection.
     */
    private static Class<?> resolvedClass;
    private static Method clientTerrainQuery;
    private static boolean tracksPlus;
    /**
     * Once true it is never reset, so a single failure disables verify and query for every class
     * for the rest of the run.
     */
    private static boolean resolutionFailed;

    private TracksPlusDriveContactProbe() {
    }

    /**
     * A class that lacks the method leaves resolutionFailed false, so verify passes and a later
     * query simply returns null.
     */
    public static void verify(final Class<?> clientBlockEntityClass) {
        resolve(clientBlockEntityClass);
        if (resolutionFailed) {
            throw new IllegalStateException("The Tracks+ drive-wheel terrain query is not compatible");
        }
    }

    public static Object query(
            final Object clientBlockEntity,
            final Vector3dc longitudinalAxis,
            final Pose3dc logicalPose,
            final int contactSamples) {
        resolve(clientBlockEntity.getClass());
        if (resolutionFailed || !tracksPlus || clientTerrainQuery == null) {
            return null;
        }

        try {
            // The fourth and fifth arguments are fixed at 0.35 and true, and the result is handed
            // back untyped.
            return clientTerrainQuery.invoke(
                    clientBlockEntity,
                    longitudinalAxis,
                    logicalPose,
                    contactSamples,
                    0.35D,
                    true);
        } catch (final IllegalAccessException | InvocationTargetException exception) {
            // Only the first invocation failure is logged; later calls never get this far because
            // the flag makes query return null first.
            if (!resolutionFailed) {
                resolutionFailed = true;
                RollingTones.LOGGER.error("Could not query the Tracks+ drive-wheel terrain contact", exception);
            }
            return null;
        }
    }

    private static void resolve(final Class<?> clientBlockEntityClass) {
        if (resolvedClass == clientBlockEntityClass || resolutionFailed) {
            return;
        }
        resolvedClass = clientBlockEntityClass;

        try {
            // This detects the method by name, parameter count and its last two types.
            // getDeclaredMethod below checks the first three types, and if they differ it throws
            // NoSuchMethodException, which marks the probe as failed.
            tracksPlus = Arrays.stream(clientBlockEntityClass.getDeclaredMethods())
                    .anyMatch(method -> {
                        final Class<?>[] parameters = method.getParameterTypes();
                        return method.getName().equals(TERRAIN_METHOD)
                                && parameters.length == 5
                                && parameters[3] == double.class
                                && parameters[4] == boolean.class;
                    });
            if (!tracksPlus) {
                return;
            }

            clientTerrainQuery = clientBlockEntityClass.getDeclaredMethod(
                    TERRAIN_METHOD,
                    Vector3dc.class,
                    Pose3dc.class,
                    int.class,
                    double.class,
                    boolean.class);
            clientTerrainQuery.setAccessible(true);
        } catch (final NoSuchMethodException | RuntimeException exception) {
            resolutionFailed = true;
            RollingTones.LOGGER.error("Could not initialize the Tracks+ drive-wheel terrain probe", exception);
        }
    }
}
