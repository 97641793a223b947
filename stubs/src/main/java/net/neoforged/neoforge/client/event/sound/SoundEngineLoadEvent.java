// Stand-in for NeoForge's SoundEngineLoadEvent: posted on the mod bus when the sound engine (re)loads.
package net.neoforged.neoforge.client.event.sound;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class SoundEngineLoadEvent extends Event implements IModBusEvent {
}
