// Stand-in for Forge's Capability: a named key for something a block entity can expose.
package net.minecraftforge.common.capabilities;

public class Capability<T> {
    private final String name;

    public Capability(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Capability[" + this.name + "]";
    }
}
