// Stand-in for Minecraft's CollisionContext: who asks for a shape (carries nothing the mod reads).
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
}
