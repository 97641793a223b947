// Stand-in for NeoForge's FMLClientSetupEvent: posted on the mod bus; enqueued work runs on the
// main thread after every listener has run.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class FMLClientSetupEvent extends Event implements IModBusEvent {
    private final List<Runnable> work = new ArrayList<>();
    private final List<CompletableFuture<Void>> results = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable task) {
        CompletableFuture<Void> result = new CompletableFuture<>();
        work.add(task);
        results.add(result);
        return result;
    }

    /** Runs the enqueued work in order; a task that throws fails the setup. */
    public void runEnqueuedWork() {
        for (int index = 0; index < work.size(); index++) {
            work.get(index).run();
            results.get(index).complete(null);
        }
    }
}
