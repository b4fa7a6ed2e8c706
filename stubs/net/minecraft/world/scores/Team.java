// Stand-in for Minecraft's scoreboard Team: a named set of player names.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Concrete here, though Minecraft's Team is abstract.
 */
public class Team {
    private final String name;
    private final Set<String> members = new LinkedHashSet<>();

    public Team(String name) {
        this.name = name;
    }

    public Set<String> members() {
        return members;
    }

    public Collection<String> m_6809_() {
        return members;
    }

    public String m_5758_() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
