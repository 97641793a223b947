/*
 * Gives each caller a lease on one sample variant and one pitch unit, with separate shuffle bags
 * per sound group object and logical event. acquire finds or creates that state, draws the sample
 * from the event's variants and the pitch unit from six fixed values scored by distance from units
 * in use. Releasing a lease returns both picks; repeated releases are ignored.
 */
package dev.dalsaza.rollingtones.sound;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;

/**
 * Selects and locks a sample variant and one of six pitch units for each acquired lease.
 *
 * <p>Samples and pitch units are bagged separately per sound group and logical event; a new pitch unit
 * prefers the value farthest from the units already in use.</p>
 */
public final class SoundVariantManager {
    /**
     * Six evenly spaced offsets from -1 to 1, with 0 left out.
     */
    private static final List<Double> PITCH_UNITS =
            List.of(-1.0D, -2.0D / 3.0D, -1.0D / 3.0D, 1.0D / 3.0D, 2.0D / 3.0D, 1.0D);
    /**
     * Catalog names as ids in the rollingtones namespace; a missing event is its own single
     * variant.
     */
    private static final Map<ResourceLocation, List<ResourceLocation>> VARIANTS = variants();
    /**
     * Weak keys let a group's state go once the group object is otherwise unreachable; WeakHashMap
     * is not thread-safe, so it is used only inside synchronized methods.
     */
    private static final Map<Object, GroupState> GROUPS = new WeakHashMap<>();

    private SoundVariantManager() {
    }

    public static synchronized Lease acquire(Object soundGroup, ResourceLocation logicalEvent) {
        GroupState group = GROUPS.computeIfAbsent(soundGroup, ignored -> new GroupState());
        EventState event = group.events.computeIfAbsent(logicalEvent,
                ignored -> new EventState(VARIANTS.getOrDefault(logicalEvent, List.of(logicalEvent))));
        return event.acquire();
    }

    public static synchronized void clear() {
        GROUPS.clear();
    }

    static List<ResourceLocation> variantsFor(ResourceLocation logicalEvent) {
        return VARIANTS.getOrDefault(logicalEvent, List.of(logicalEvent));
    }

    private static Map<ResourceLocation, List<ResourceLocation>> variants() {
        Map<ResourceLocation, List<ResourceLocation>> variants = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> entry : SoundVariantCatalog.all().entrySet()) {
            variants.put(id(entry.getKey()), entry.getValue().stream().map(SoundVariantManager::id).toList());
        }
        return Map.copyOf(variants);
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("rollingtones", path);
    }

    public static final class Lease {
        private final EventState owner;
        private final ResourceLocation event;
        private final double pitchUnit;
        private boolean released;

        private Lease(EventState owner, ResourceLocation event, double pitchUnit) {
            this.owner = owner;
            this.event = event;
            this.pitchUnit = pitchUnit;
        }

        public ResourceLocation event() {
            return event;
        }

        public double pitchUnit() {
            return pitchUnit;
        }

        /**
         * The released flag makes a second call a no-op, so a lease lowers the bag counts only
         * once.
         */
        public synchronized void release() {
            if (released) {
                return;
            }
            released = true;
            owner.release(event, pitchUnit);
        }
    }

    private static final class GroupState {
        private final Map<ResourceLocation, EventState> events = new LinkedHashMap<>();
    }

    private static final class EventState {
        private final ActiveShuffleBag<ResourceLocation> samples;
        private final ActiveShuffleBag<Double> pitchUnits;

        private EventState(List<ResourceLocation> variants) {
            // One generator is shared by both bags of this event.
            Random random = new Random();
            this.samples = new ActiveShuffleBag<>(variants, random);
            this.pitchUnits = new ActiveShuffleBag<>(PITCH_UNITS, random);
        }

        private Lease acquire() {
            ResourceLocation sample = samples.acquire();
            List<Double> activePitchUnits = pitchUnits.activeEntries();
            // Scoring by distance to the nearest active unit picks the farthest free unit: with
            // only 1/3 active, the other five score 4/3 for -1, then 1, 2/3, 1/3 and 2/3, so -1
            // wins. The active list is read before acquire changes the counts.
            Double pitchUnit = pitchUnits.acquire(candidate -> minimumDistance(candidate, activePitchUnits));
            return new Lease(this, sample, pitchUnit);
        }

        private void release(ResourceLocation sample, double pitchUnit) {
            // Locks the same monitor as the static synchronized methods, since Lease.release holds
            // only the lease's own lock.
            synchronized (SoundVariantManager.class) {
                samples.release(sample);
                pitchUnits.release(pitchUnit);
            }
        }

        private static double minimumDistance(double candidate, List<Double> activeValues) {
            if (activeValues.isEmpty()) {
                // With nothing active every unit scores 0, leaving the choice to the shuffle bag.
                return 0.0D;
            }
            return activeValues.stream()
                    .mapToDouble(active -> Math.abs(candidate - active))
                    .min()
                    .orElse(0.0D);
        }
    }
}
