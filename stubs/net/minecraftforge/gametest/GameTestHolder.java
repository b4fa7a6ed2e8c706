// Stand-in for the host type net.minecraftforge.gametest.GameTestHolder (skeleton).
package net.minecraftforge.gametest;


@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface GameTestHolder {
    String value();
}
