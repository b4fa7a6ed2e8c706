// Stand-in for the host type net.minecraft.gametest.framework.GameTest (skeleton).
package net.minecraft.gametest.framework;


@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface GameTest {
    String templateNamespace() default "";
    String m_177046_() default "";
}
