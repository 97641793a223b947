/*
 * Aggregates each tick's track ambience reports and wheel terrain reports per sublevel before any
 * sound is touched, then drives one ambience controller plus one wheel sound layer per distinct
 * terrain key. submit and submitTerrain feed a VehicleState that is looked up or created in a
 * static identity map. endClientTick must run once per client tick, after that tick's reports, to
 * flush pending batches, fade vehicles that missed reports and drop stale ones. TrackReportBatch
 * tracks the game time of each batch, so the first report of a new tick clears the previous tick's
 * accumulators.
 */
package dev.dalsaza.rollingtones.sound;

import dev.dalsaza.rollingtones.config.RollingTonesClientConfig;
import dev.dalsaza.rollingtones.surface.SurfaceType;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Collects track ambience and terrain reports per sublevel.
 *
 * <p>Reports are aggregated per sublevel before the Minecraft sound engine is touched,
 * so a vehicle drives one ambience loop plus one layer per distinct terrain key.
 */
public final class TrackAmbienceManager {
    /** Missed-tick escape clocks tolerate one late client tick, then guarantee silence before cleanup. */
    private static final long MISSED_REPORT_FADE_TICKS = 2;
    /**
     * After this many ticks without a report, a vehicle is stopped outright and removed. Inside a
     * flush, the same limit applies to each terrain layer that got no report.
     */
    private static final long STALE_STATE_TICKS = 40;
    /**
     * Keyed by object identity, so two distinct SubLevel instances never share a state. Entries
     * leave only through staleness in endClientTick or through stopAll.
     */
    private static final Map<SubLevel, VehicleState> VEHICLES = new IdentityHashMap<>();

    private TrackAmbienceManager() {
    }

    public static void submit(
            SubLevel subLevel,
            long gameTime,
            BlockPos reporterId,
            Vec3 globalPosition,
            Vec3 longitudinalAxis,
            double longitudinalSpeed
    ) {
        // Negative longitudinal speed, as when reversing, is clamped to zero. A reversing vehicle
        // can still sound through the displacement fallback in flushAmbience, which uses the
        // absolute projected movement.
        vehicle(subLevel).submitAmbience(gameTime, reporterId, globalPosition, longitudinalAxis, Math.max(0.0, longitudinalSpeed));
    }

    public static void submitTerrain(
            SubLevel subLevel,
            long gameTime,
            BlockPos reporterId,
            WheelObservation observation
    ) {
        vehicle(subLevel).submitTerrain(gameTime, reporterId, observation);
    }

    /** Ends the current client tick, applies batched updates or explicitly fades missed reports. */
    public static void endClientTick(long gameTime) {
        // An explicit iterator lets stale vehicles be removed while the map is being walked.
        Iterator<VehicleState> vehicleIterator = VEHICLES.values().iterator();
        while (vehicleIterator.hasNext()) {
            VehicleState vehicle = vehicleIterator.next();
            // A vehicle that reported this tick is flushed and skips the miss checks; flush moves
            // lastReportTick forward.
            if (vehicle.hasPendingReports()) {
                vehicle.flush(gameTime);
                continue;
            }
            // Example with lastReportTick 100: at tick 101 nothing happens, at 102 the loops fade,
            // and at 140 the vehicle is stopped and removed. An unknown or backwards clock gives
            // Long.MAX_VALUE, which triggers both steps.
            long missedTicks = elapsed(gameTime, vehicle.lastReportTick);
            if (missedTicks >= MISSED_REPORT_FADE_TICKS) {
                vehicle.silence();
            }
            if (missedTicks >= STALE_STATE_TICKS) {
                vehicle.stopImmediately();
                vehicleIterator.remove();
            }
        }
    }

    public static int vehicleCount() {
        return VEHICLES.size();
    }

    public static int terrainLayerCount() {
        // Counts layers still held, including ones that are only fading out.
        return VEHICLES.values().stream().mapToInt(vehicle -> vehicle.terrainLayers.size()).sum();
    }

    /**
     * Stops every loop without a fade and forgets all vehicles, so the next report starts from a
     * fresh state.
     */
    public static void stopAll() {
        for (VehicleState vehicle : VEHICLES.values()) {
            vehicle.stopImmediately();
        }
        VEHICLES.clear();
    }

    /**
     * Vehicles and layers are kept, so their next update can start new loops on the new engine.
     */
    public static void invalidateSoundEngine() {
        for (VehicleState vehicle : VEHICLES.values()) {
            vehicle.invalidateSoundEngine();
        }
    }

    /**
     * The state is created on the first report for a sublevel.
     */
    private static VehicleState vehicle(SubLevel subLevel) {
        return VEHICLES.computeIfAbsent(subLevel, VehicleState::new);
    }

    /**
     * Long.MIN_VALUE marks "never", and a current time earlier than the previous one means the
     * clock went backwards. Both return Long.MAX_VALUE so callers treat the entry as infinitely
     * old. Otherwise the plain difference is returned, for example elapsed(105, 100) = 5.
     */
    private static long elapsed(long current, long previous) {
        if (previous == Long.MIN_VALUE || current < previous) {
            return Long.MAX_VALUE;
        }
        return current - previous;
    }

    private static final class VehicleState {
        /**
         * Passed to each terrain layer's WheelSoundController as its sound group.
         */
        private final SubLevel soundGroup;
        private final TrackAmbienceController ambience = new TrackAmbienceController();
        /**
         * Insertion order means layers are updated in the order their keys were first seen.
         */
        private final Map<TerrainKey, TerrainLayer> terrainLayers = new LinkedHashMap<>();
        /**
         * Holds only the current tick's accumulators; its keys decide which layers count as active
         * in flush.
         */
        private final Map<TerrainKey, TerrainAccumulator> pendingTerrain = new LinkedHashMap<>();
        /**
         * Ambience and terrain use separate reporter sets, so one block can file both kinds of
         * report in the same tick. A second report of either kind from the same position is
         * dropped.
         */
        private final Set<BlockPos> ambienceReporters = new HashSet<>();
        private final Set<BlockPos> terrainReporters = new HashSet<>();
        /**
         * The reporter set of the last ambience flush; the displacement fallback is used only when
         * this set is unchanged.
         */
        private final Set<BlockPos> previousAmbienceReporters = new HashSet<>();
        private final TrackReportBatch reportBatch = new TrackReportBatch();

        /**
         * Set only by flush; Long.MIN_VALUE until the first flush.
         */
        private long lastReportTick = Long.MIN_VALUE;
        /**
         * A sum of squared speeds, turned into an RMS speed in flushAmbience.
         */
        private double speedSquaredSum;
        /**
         * Positions weighted by speed intensity, so faster reporters pull the sound position
         * toward themselves.
         */
        private double weightedX;
        private double weightedY;
        private double weightedZ;
        private double positionWeight;
        /**
         * Unweighted position sums, used when every weight is zero.
         */
        private double positionX;
        private double positionY;
        private double positionZ;
        private double axisX;
        private double axisY;
        private double axisZ;
        /**
         * Position and tick of the previous ambience flush, used to estimate speed from movement
         * along the axis.
         */
        private Vec3 previousPosition;
        private long previousPositionTick = Long.MIN_VALUE;

        private VehicleState(SubLevel soundGroup) {
            this.soundGroup = soundGroup;
        }

        private void submitAmbience(long gameTime, BlockPos reporterId, Vec3 position, Vec3 longitudinalAxis, double speed) {
            // beginBatch must run before the duplicate check so that accumulators left from an
            // earlier tick are cleared first.
            beginBatch(gameTime);
            // immutable() stores a fixed copy, so a mutable BlockPos changed later by the caller
            // cannot corrupt the set.
            if (!ambienceReporters.add(reporterId.immutable())) {
                return;
            }
            speedSquaredSum += speed * speed;
            positionX += position.x;
            positionY += position.y;
            positionZ += position.z;
            axisX += longitudinalAxis.x;
            axisY += longitudinalAxis.y;
            axisZ += longitudinalAxis.z;

            // The same intensity curve and track speed thresholds serve as the position weight.
            double weight = SoundMath.intensity(speed, RollingTonesClientConfig.TRACK_START_SPEED.get(),
                    RollingTonesClientConfig.TRACK_FULL_SPEED.get());
            weightedX += position.x * weight;
            weightedY += position.y * weight;
            weightedZ += position.z * weight;
            positionWeight += weight;
            reportBatch.markPending();
        }

        private void submitTerrain(long gameTime, BlockPos reporterId, WheelObservation observation) {
            beginBatch(gameTime);
            if (!terrainReporters.add(reporterId.immutable())) {
                return;
            }
            // Observations that share surface, block id, wheel id and radius merge into one layer.
            // The accumulator keeps the first observation's block state for the whole group.
            TerrainKey key = TerrainKey.from(observation);
            pendingTerrain.computeIfAbsent(key, ignored -> new TerrainAccumulator(observation)).add(observation);
            reportBatch.markPending();
        }

        private boolean hasPendingReports() {
            return reportBatch.isPending();
        }

        /**
         * When only terrain reported this tick, the ambience is faded and the displacement history
         * is dropped.
         */
        private void flush(long gameTime) {
            if (!ambienceReporters.isEmpty()) {
                flushAmbience(gameTime);
            } else {
                ambience.silence();
                resetDisplacementFallback();
            }

            // This is a live view of pendingTerrain, which stays filled until consumeBatch at the
            // end of flush. Clearing the batch earlier would mark every layer as inactive.
            Set<TerrainKey> activeKeys = pendingTerrain.keySet();
            for (Map.Entry<TerrainKey, TerrainAccumulator> entry : pendingTerrain.entrySet()) {
                // A layer is created the first time its key reports.
                TerrainLayer layer = terrainLayers.computeIfAbsent(entry.getKey(), ignored -> new TerrainLayer(soundGroup));
                layer.controller.update(entry.getValue().finish(gameTime));
                layer.lastReportTick = gameTime;
            }

            // Layers without a report this tick fade out. Once 40 ticks have passed since their
            // last report, they are stopped and removed.
            Iterator<Map.Entry<TerrainKey, TerrainLayer>> layerIterator = terrainLayers.entrySet().iterator();
            while (layerIterator.hasNext()) {
                Map.Entry<TerrainKey, TerrainLayer> entry = layerIterator.next();
                if (activeKeys.contains(entry.getKey())) {
                    continue;
                }
                TerrainLayer layer = entry.getValue();
                layer.controller.silence();
                if (elapsed(gameTime, layer.lastReportTick) >= STALE_STATE_TICKS) {
                    layer.controller.stopImmediately();
                    layerIterator.remove();
                }
            }

            lastReportTick = gameTime;
            consumeBatch();
        }

        private void flushAmbience(long gameTime) {
            int count = ambienceReporters.size();
            // count is at least 1 because flush calls this only when the set is non-empty. Speeds
            // 3 and 4 give sqrt((9 + 16) / 2) ≈ 3.54.
            double reportedSpeed = Math.sqrt(speedSquaredSum / count);
            Vec3 position;
            if (positionWeight > 0.0) {
                position = new Vec3(
                        weightedX / positionWeight,
                        weightedY / positionWeight,
                        weightedZ / positionWeight
                );
            } else {
                position = new Vec3(positionX / count, positionY / count, positionZ / count);
            }

            // Axes are summed and then normalized. A near-zero sum, for example from opposing
            // axes, is left as it is and disables the displacement estimate.
            Vec3 longitudinalAxis = new Vec3(axisX, axisY, axisZ);
            if (longitudinalAxis.lengthSqr() > 1.0e-8) {
                longitudinalAxis = longitudinalAxis.normalize();
            }

            double displacementSpeed = 0.0;
            long ticks = elapsed(gameTime, previousPositionTick);
            // Movement is trusted only when the reporter set is unchanged, since a different set
            // shifts the averaged position without any real motion.
            if (previousPosition != null
                    && previousAmbienceReporters.equals(ambienceReporters)
                    && ticks != Long.MAX_VALUE
                    && ticks > 0
                    && longitudinalAxis.lengthSqr() > 1.0e-8) {
                // Example: previous position (0,0,0), new position (0.6,0,0.2), axis (1,0,0), 2
                // ticks gives 0.3 per tick. The larger of this and the reported speed is used.
                displacementSpeed = Math.abs(position.subtract(previousPosition).dot(longitudinalAxis)) / ticks;
            }
            ambience.update(position, Math.max(reportedSpeed, displacementSpeed), gameTime);

            previousPosition = position;
            previousPositionTick = gameTime;
            previousAmbienceReporters.clear();
            previousAmbienceReporters.addAll(ambienceReporters);
        }

        private void beginBatch(long gameTime) {
            // begin returns true only for the first report with a new game time, which starts a
            // fresh batch.
            if (reportBatch.begin(gameTime)) {
                clearBatchData();
            }
        }

        private void consumeBatch() {
            // consume resets the batch's tick, so a later report even at the same game time starts
            // a new batch.
            reportBatch.consume();
            clearBatchData();
        }

        private void clearBatchData() {
            ambienceReporters.clear();
            terrainReporters.clear();
            pendingTerrain.clear();
            speedSquaredSum = 0.0;
            weightedX = 0.0;
            weightedY = 0.0;
            weightedZ = 0.0;
            positionWeight = 0.0;
            positionX = 0.0;
            positionY = 0.0;
            positionZ = 0.0;
            axisX = 0.0;
            axisY = 0.0;
            axisZ = 0.0;
        }

        /**
         * Layers are faded but kept. Dropping the displacement history means the first flush after
         * a gap relies on reported speed alone.
         */
        private void silence() {
            ambience.silence();
            resetDisplacementFallback();
            for (TerrainLayer layer : terrainLayers.values()) {
                layer.controller.silence();
            }
        }

        /**
         * Terrain layers are discarded here, and consumeBatch also clears any half-collected
         * reports.
         */
        private void stopImmediately() {
            ambience.stopImmediately();
            for (TerrainLayer layer : terrainLayers.values()) {
                layer.controller.stopImmediately();
            }
            terrainLayers.clear();
            consumeBatch();
            resetDisplacementFallback();
        }

        private void invalidateSoundEngine() {
            ambience.invalidateSoundEngine();
            for (TerrainLayer layer : terrainLayers.values()) {
                layer.controller.invalidateSoundEngine();
            }
        }

        private void resetDisplacementFallback() {
            previousPosition = null;
            previousPositionTick = Long.MIN_VALUE;
            previousAmbienceReporters.clear();
        }
    }

    /**
     * Pairs a wheel controller with the tick of its last report, which flush uses to age out
     * unused layers.
     */
    private static final class TerrainLayer {
        private final WheelSoundController controller;
        private long lastReportTick = Long.MIN_VALUE;

        private TerrainLayer(Object soundGroup) {
            this.controller = new WheelSoundController(soundGroup);
        }
    }

    /** One independently fading layer per distinct contact surface and wheel blueprint. */
    private record TerrainKey(SurfaceType surface, ResourceLocation blockId, ResourceLocation wheelId, float radius) {
        private static TerrainKey from(WheelObservation observation) {
            return new TerrainKey(observation.surface(), observation.blockId(), observation.wheelId(), observation.radius());
        }
    }

    /** Combines one tick's observations for a layer into RMS speeds and a mean position. */
    private static final class TerrainAccumulator {
        private final SurfaceType surface;
        private final BlockState blockState;
        private final ResourceLocation blockId;
        private final ResourceLocation wheelId;
        private final float radius;
        private int count;
        private double rollingSpeedSquared;
        private double lateralSpeedSquared;
        private double positionX;
        private double positionY;
        private double positionZ;

        private TerrainAccumulator(WheelObservation first) {
            this.surface = first.surface();
            this.blockState = first.blockState();
            this.blockId = first.blockId();
            this.wheelId = first.wheelId();
            this.radius = first.radius();
        }

        /**
         * Always called right after construction in submitTerrain, so count is at least 1 by the
         * time finish runs.
         */
        private void add(WheelObservation observation) {
            count++;
            rollingSpeedSquared += observation.rollingSpeed() * observation.rollingSpeed();
            lateralSpeedSquared += observation.lateralSpeed() * observation.lateralSpeed();
            positionX += observation.worldPosition().x;
            positionY += observation.worldPosition().y;
            positionZ += observation.worldPosition().z;
        }

        /**
         * Rolling speeds 1 and 3 give sqrt((1 + 9) / 2) ≈ 2.24. The result is stamped with the
         * flush tick rather than the tick of any single observation.
         */
        private WheelObservation finish(long gameTime) {
            return new WheelObservation(
                    surface,
                    blockState,
                    blockId,
                    wheelId,
                    radius,
                    Math.sqrt(rollingSpeedSquared / count),
                    Math.sqrt(lateralSpeedSquared / count),
                    new Vec3(positionX / count, positionY / count, positionZ / count),
                    gameTime
            );
        }
    }
}
