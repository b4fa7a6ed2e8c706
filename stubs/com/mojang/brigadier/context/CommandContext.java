// Stand-in for the host type com.mojang.brigadier.context.CommandContext (skeleton).
package com.mojang.brigadier.context;


public class CommandContext<S> {
    public S getSource() {
        return null;
    }
}
