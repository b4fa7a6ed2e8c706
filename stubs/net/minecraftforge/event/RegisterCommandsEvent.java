// Stand-in for the host type net.minecraftforge.event.RegisterCommandsEvent (skeleton).
package net.minecraftforge.event;

import net.minecraft.commands.Commands;

public class RegisterCommandsEvent {
    public Commands.Dispatcher getDispatcher() {
        return null;
    }
}
