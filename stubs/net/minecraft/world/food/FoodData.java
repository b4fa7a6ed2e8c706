// Stand-in for Minecraft's FoodData: a player's food level, saturation and exhaustion.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturation = 5.0F;
    private float exhaustion;

    public FoodData() {
    }

    public int m_38702_() {
        return foodLevel;
    }

    public float m_38722_() {
        return saturation;
    }

    public float m_150380_() {
        return exhaustion;
    }

    public void m_38705_(int food) {
        this.foodLevel = food;
    }

    public void m_38717_(float saturation) {
        this.saturation = saturation;
    }

    public void m_150378_(float exhaustion) {
        this.exhaustion = exhaustion;
    }
}
