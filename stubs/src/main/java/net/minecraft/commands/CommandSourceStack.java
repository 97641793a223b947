// Stand-in for Minecraft's CommandSourceStack: hands command feedback to a consumer; the stand-in
// client prints it.
package net.minecraft.commands;

import java.util.function.BiConsumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public class CommandSourceStack {
    private final BiConsumer<Boolean, Component> feedback;

    /** The consumer takes true for success feedback and false for failure feedback. */
    public CommandSourceStack(BiConsumer<Boolean, Component> feedback) {
        this.feedback = feedback;
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        feedback.accept(true, message.get());
    }

    public void sendFailure(Component message) {
        feedback.accept(false, message);
    }
}
