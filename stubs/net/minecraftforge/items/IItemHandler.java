// Stand-in for the host type net.minecraftforge.items.IItemHandler (skeleton).
package net.minecraftforge.items;


public interface IItemHandler {
}
