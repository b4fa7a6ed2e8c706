// Stand-in for the host type net.minecraftforge.common.util.LazyOptional (skeleton).
package net.minecraftforge.common.util;

import java.util.function.Supplier;

public class LazyOptional<T> {
    public static <T> LazyOptional<T> of(Supplier<T> supplier) {
        return null;
    }
    public <X> LazyOptional<X> cast() {
        return null;
    }
    public void invalidate() {
    }
}
