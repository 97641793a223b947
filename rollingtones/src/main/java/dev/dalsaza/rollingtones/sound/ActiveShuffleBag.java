/*
 * Hands out entries from a fixed, duplicate-free list, preferring those with the fewest current
 * uses, and takes them back on release. acquire narrows the candidates to the lowest active count,
 * then to the top preference score, and draws from a shuffled bag that refill rebuilds from all
 * entries whenever no bagged entry fits. The active counts and the bag are changed with no locking
 * of their own.
 */
package dev.dalsaza.rollingtones.sound;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.ToDoubleFunction;
import java.util.random.RandomGenerator;

/**
 * Selects entries with the fewest active samples, then shuffle-bag balancing within that tier.
 *
 * <p>Entries sharing that active-use tier compete by preference score; the shuffle bag balances only
 * the equal-score subset.</p>
 */
final class ActiveShuffleBag<T> {
    /**
     * Tolerance for treating a candidate's score as tied with the best score.
     */
    private static final double SCORE_EPSILON = 1.0E-9;

    private final List<T> entries;
    private final List<T> bag = new ArrayList<>();
    private final Map<T, Integer> active = new LinkedHashMap<>();
    private final RandomGenerator random;
    /**
     * Most recent result of acquire, used by refill to keep that entry from being checked first
     * again.
     */
    private T lastDraw;

    ActiveShuffleBag(List<T> entries, RandomGenerator random) {
        if (entries == null || entries.isEmpty()) {
            throw new IllegalArgumentException("A shuffle bag needs at least one entry");
        }
        this.entries = List.copyOf(entries);
        if (this.entries.stream().distinct().count() != this.entries.size()) {
            throw new IllegalArgumentException("Shuffle-bag entries must be unique");
        }
        this.random = Objects.requireNonNull(random, "random");
        for (T entry : this.entries) {
            active.put(entry, 0);
        }
    }

    T acquire() {
        return acquire(ignored -> 0.0D);
    }

    /**
     * The preference function is evaluated only for the current minimum-active candidate set and must
     * not throw.
     */
    T acquire(ToDoubleFunction<T> preference) {
        Objects.requireNonNull(preference, "preference");
        // The lowest count sets the tier; for example counts A=1, B=0, C=0 give 0, so only B and C
        // can be chosen.
        int minimumActive = active.values().stream()
                .mapToInt(Integer::intValue)
                .min()
                .orElseThrow();
        double bestScore = entries.stream()
                .filter(entry -> active.get(entry) == minimumActive)
                .mapToDouble(preference)
                .max()
                .orElseThrow();
        // If nothing left in the bag fits the tier and score, refill restores every entry, and the
        // second take then finds at least the entry that produced bestScore, provided preference
        // returns the same value for it again.
        T selected = takeFromBag(minimumActive, bestScore, preference);
        if (selected == null) {
            refill();
            selected = takeFromBag(minimumActive, bestScore, preference);
        }
        if (selected == null) {
            throw new IllegalStateException("Could not select a shuffle-bag entry");
        }
        active.compute(selected, (ignored, count) -> count + 1);
        lastDraw = selected;
        return selected;
    }

    void release(T entry) {
        Integer count = active.get(entry);
        if (count == null) {
            throw new IllegalArgumentException("Entry does not belong to this shuffle bag");
        }
        if (count <= 0) {
            throw new IllegalStateException("Shuffle-bag entry was released too many times");
        }
        active.put(entry, count - 1);
    }

    List<T> activeEntries() {
        return entries.stream()
                .filter(entry -> active.get(entry) > 0)
                .toList();
    }

    int totalActive() {
        return active.values().stream().mapToInt(Integer::intValue).sum();
    }

    private T takeFromBag(int minimumActive, double bestScore, ToDoubleFunction<T> preference) {
        for (int index = bag.size() - 1; index >= 0; index--) {
            T candidate = bag.get(index);
            // Scanning from the end makes the last shuffled slot the first one checked; a NaN
            // difference fails the greater-than test and so counts as a match.
            if (active.get(candidate) == minimumActive
                    && !(Math.abs(preference.applyAsDouble(candidate) - bestScore) > SCORE_EPSILON)) {
                bag.remove(index);
                return candidate;
            }
        }
        return null;
    }

    private void refill() {
        // Entries still left in the bag are discarded, so a refill always starts a full round.
        bag.clear();
        bag.addAll(entries);
        for (int index = bag.size() - 1; index > 0; index--) {
            int other = random.nextInt(index + 1);
            T swap = bag.get(index);
            bag.set(index, bag.get(other));
            bag.set(other, swap);
        }
        // If the shuffle put the previous draw last, where takeFromBag looks first, it is swapped
        // with a random earlier slot from 0 to size-2 so it is not the first candidate again.
        if (bag.size() > 1 && Objects.equals(bag.getLast(), lastDraw)) {
            int other = random.nextInt(bag.size() - 1);
            T swap = bag.getLast();
            bag.set(bag.size() - 1, bag.get(other));
            bag.set(other, swap);
        }
    }
}
