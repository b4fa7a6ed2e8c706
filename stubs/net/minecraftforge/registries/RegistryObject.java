// Stand-in for the host type net.minecraftforge.registries.RegistryObject (skeleton).
package net.minecraftforge.registries;

import java.util.function.Supplier;

public class RegistryObject<T> implements Supplier<T> {
    public T get() {
        return null;
    }
}
