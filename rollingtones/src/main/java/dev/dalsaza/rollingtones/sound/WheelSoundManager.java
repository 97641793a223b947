/*
 * Keeps a weak set of every WheelSoundController created, for counts, nearest-observation lookups
 * and stopping or invalidating them all. Controllers add themselves when they are constructed and
 * drop out once nothing else refers to them.
 */
package dev.dalsaza.rollingtones.sound;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.world.phys.Vec3;

/** Tracks live controllers for diagnostics and nearest-observation lookups. */
public final class WheelSoundManager {
    private static final Set<WheelSoundController> CONTROLLERS =
            Collections.newSetFromMap(new WeakHashMap<>());

    private WheelSoundManager() {
    }

    static void register(WheelSoundController controller) {
        CONTROLLERS.add(controller);
    }

    public static int controllerCount() {
        return CONTROLLERS.size();
    }

    /**
     * Controllers with no observation yet are skipped, and the result is empty when none remain.
     * Observations can be stale ones left by fading layers.
     */
    public static Optional<WheelObservation> nearestObservation(Vec3 position) {
        return CONTROLLERS.stream()
                .map(WheelSoundController::lastObservation)
                .filter(observation -> observation != null)
                .min(Comparator.comparingDouble(
                        observation -> observation.worldPosition().distanceToSqr(position)
                ));
    }

    public static void stopAll() {
        // The loop walks a copy of the weak set. After clear, controllers still held elsewhere are
        // no longer tracked here.
        for (WheelSoundController controller : new ArrayList<>(CONTROLLERS)) {
            controller.stopImmediately();
        }
        CONTROLLERS.clear();
    }

    public static void invalidateSoundEngine() {
        for (WheelSoundController controller : new ArrayList<>(CONTROLLERS)) {
            controller.invalidateSoundEngine();
        }
    }
}
