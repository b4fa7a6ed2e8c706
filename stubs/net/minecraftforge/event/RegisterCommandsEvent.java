// Stand-in for Forge's RegisterCommandsEvent: hands the server's command dispatcher to the mods.
package net.minecraftforge.event;

import net.minecraft.commands.Commands;
import net.minecraftforge.eventbus.api.Event;

public class RegisterCommandsEvent extends Event {
    private final Commands.Dispatcher dispatcher;

    public RegisterCommandsEvent(Commands.Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public Commands.Dispatcher getDispatcher() {
        return dispatcher;
    }
}
