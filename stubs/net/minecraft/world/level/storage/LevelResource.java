// Stand-in for Minecraft's LevelResource: a named place inside the world folder.
package net.minecraft.world.level.storage;

public final class LevelResource {
    public static final LevelResource f_78182_ = new LevelResource(".");

    private final String path;

    private LevelResource(String path) {
        this.path = path;
    }

    /** The path relative to the world folder. */
    public String path() {
        return path;
    }
}
