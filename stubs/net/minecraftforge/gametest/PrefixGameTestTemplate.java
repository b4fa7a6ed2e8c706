// Stand-in for the host type net.minecraftforge.gametest.PrefixGameTestTemplate (skeleton).
package net.minecraftforge.gametest;


@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface PrefixGameTestTemplate {
    boolean value();
}
