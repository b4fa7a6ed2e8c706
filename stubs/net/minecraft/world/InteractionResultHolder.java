// Stand-in for Minecraft's InteractionResultHolder: an interaction result with the object (stack) it leaves.
package net.minecraft.world;

public class InteractionResultHolder<T> {
    private final InteractionResult result;
    private final T object;

    public InteractionResultHolder(InteractionResult result, T object) {
        this.result = result;
        this.object = object;
    }

    public static <T> InteractionResultHolder<T> m_19090_(T value) {
        return new InteractionResultHolder<>(InteractionResult.SUCCESS, value);
    }

    public InteractionResult result() {
        return this.result;
    }

    public T object() {
        return this.object;
    }
}
