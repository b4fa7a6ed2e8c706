// Stand-in for Forge's LazyOptional: a lazily resolved, invalidatable holder of a capability value.
package net.minecraftforge.common.util;

import java.util.Optional;
import java.util.function.Supplier;

public class LazyOptional<T> {
    private static final LazyOptional<Object> EMPTY = new LazyOptional<>(null);

    private Supplier<T> supplier;
    private T value;

    private LazyOptional(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    public static <T> LazyOptional<T> of(Supplier<T> supplier) {
        return new LazyOptional<>(supplier);
    }

    public static <T> LazyOptional<T> empty() {
        return EMPTY.cast();
    }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() {
        return (LazyOptional<X>) this;
    }

    public void invalidate() {
        this.supplier = null;
        this.value = null;
    }

    public Optional<T> resolve() {
        if (this.supplier == null) {
            return Optional.empty();
        }
        if (this.value == null) {
            // A null from the supplier gives an empty Optional here and is asked for again on the
            // next call, whereas Forge's LazyOptional throws IllegalStateException.
            this.value = this.supplier.get();
        }
        return Optional.ofNullable(this.value);
    }
}
