/*
 * Tests ActiveShuffleBag, which hands out entries according to how many times each is currently
 * acquired. The tests cover least-active first, best score within that tier, no repeated draw in a
 * row, and rejected releases. Fixed Random seeds keep the draws repeatable.
 */
package dev.dalsaza.rollingtones.sound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ActiveShuffleBagTest {
    @Test
    void drawsFromTheLeastActiveEntriesFirst() {
        ActiveShuffleBag<String> bag = new ActiveShuffleBag<>(List.of("a", "b", "c"), new Random(1));
        Set<String> drawn = new HashSet<>(List.of(bag.acquire(), bag.acquire(), bag.acquire()));
        assertEquals(Set.of("a", "b", "c"), drawn);
        bag.release("b");
        // With a and c still acquired, b is the only idle entry.
        assertEquals("b", bag.acquire());
    }

    @Test
    void prefersTheBestScoreWithinTheLeastActiveTier() {
        ActiveShuffleBag<Double> bag = new ActiveShuffleBag<>(List.of(-1.0, 0.0, 1.0), new Random(2));
        assertEquals(1.0, bag.acquire(candidate -> candidate));
        // 1.0 is now busier, so its score no longer counts.
        assertEquals(0.0, bag.acquire(candidate -> candidate));
        assertEquals(List.of(0.0, 1.0), bag.activeEntries());
    }

    @Test
    void neverRepeatsADrawAcrossARefill() {
        ActiveShuffleBag<String> bag = new ActiveShuffleBag<>(List.of("a", "b"), new Random(3));
        String previous = null;
        for (int draw = 0; draw < 40; draw++) {
            String current = bag.acquire();
            assertNotEquals(previous, current);
            // Releasing after each draw keeps both entries idle, so only the rule against repeats
            // separates them across refills.
            bag.release(current);
            previous = current;
        }
    }

    @Test
    void rejectsReleasesOfUnknownAndIdleEntries() {
        ActiveShuffleBag<String> bag = new ActiveShuffleBag<>(List.of("a"), new Random());
        // An entry that was never in the bag and one that is in the bag but not acquired fail with
        // different exception types.
        assertThrows(IllegalArgumentException.class, () -> bag.release("z"));
        assertThrows(IllegalStateException.class, () -> bag.release("a"));
    }
}
