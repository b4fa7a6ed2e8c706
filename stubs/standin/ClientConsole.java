// Stand-in for Minecraft's client input: the console lines screen, button, shift, close and render.
package standin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.registries.ForgeRegistries;
import org.joml.Matrix3f;
import org.joml.Matrix4f;

public final class ClientConsole {
    private static final int FULL_BRIGHT = 15728880;
    private static final int NO_OVERLAY = 655360;

    private ClientConsole() {
    }

    public static boolean handle(MinecraftServer server, String[] words) {
        if (words.length == 0) {
            return false;
        }
        try {
            switch (words[0]) {
                case "screen" -> screen(server, words);
                case "button" -> button(server, words);
                case "shift" -> shift(server, words);
                case "close" -> close(server, words);
                case "render" -> render(server, words);
                default -> {
                    return false;
                }
            }
        } catch (IllegalArgumentException e) {
            System.out.println("[console error] " + e.getMessage());
        }
        return true;
    }

    private static void screen(MinecraftServer server, String[] words) {
        need(words, 3, "screen <player> <file.png>");
        AbstractContainerScreen<?> screen = openScreen(player(server, words[1]));
        Minecraft minecraft = Minecraft.m_91087_();
        BufferedImage image = new BufferedImage(minecraft.width, minecraft.height, BufferedImage.TYPE_INT_ARGB);
        GuiGraphics graphics = new GuiGraphics(image);
        graphics.m_280509_(0, 0, minecraft.width, minecraft.height, 0xFF6F8FAF);
        screen.m_88315_(graphics, -1, -1, 0.0F);
        Path file = Path.of(words[2]);
        try {
            if (file.toAbsolutePath().getParent() != null) {
                Files.createDirectories(file.toAbsolutePath().getParent());
            }
            ImageIO.write(image, "png", file.toFile());
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot write " + file + ": " + e.getMessage());
        }
        System.out.println("[screen] " + words[1] + " " + image.getWidth() + "x" + image.getHeight() + " -> " + file);
        for (String text : graphics.drawnText()) {
            System.out.println("[screen] text " + text);
        }
        List<Button> buttons = screen.buttons();
        for (int i = 0; i < buttons.size(); i++) {
            System.out.println("[screen] button " + i + " " + buttons.get(i));
        }
    }

    private static void button(MinecraftServer server, String[] words) {
        need(words, 3, "button <player> <n>");
        ServerPlayer player = player(server, words[1]);
        List<Button> buttons = openScreen(player).buttons();
        int n = number(words[2]);
        if (n < 0 || n >= buttons.size()) {
            throw new IllegalArgumentException("no button " + n + " (the screen has " + buttons.size() + ")");
        }
        // Minecraft.player holds the ServerPlayer itself here, while in the real client it is a
        // LocalPlayer.
        Minecraft.m_91087_().player = player;
        buttons.get(n).press();
    }

    private static void shift(MinecraftServer server, String[] words) {
        need(words, 3, "shift <player> <slot>");
        ServerPlayer player = player(server, words[1]);
        AbstractContainerMenu menu = openMenu(player);
        int slot = number(words[2]);
        if (slot < 0 || slot >= menu.f_38839_.size()) {
            throw new IllegalArgumentException("no slot " + slot + " (the menu has " + menu.f_38839_.size() + ")");
        }
        // The server refuses a slot click on a menu that is no longer valid.
        ItemStack moved = menu.m_6875_(player) ? menu.m_7648_(player, slot) : ItemStack.f_41583_;
        // quickMoveStack ran once above, while Minecraft's own shift-click repeats it as long as
        // it returns a non-empty stack of the item still in the slot.
        menu.m_38946_();
        System.out.println("[shift] " + words[1] + " slot " + slot + ": " + (moved.m_41619_() ? "nothing moved" : "moved " + moved));
    }

    private static void close(MinecraftServer server, String[] words) {
        need(words, 2, "close <player>");
        ServerPlayer player = player(server, words[1]);
        AbstractContainerMenu menu = openMenu(player);
        Minecraft.m_91087_().setScreen(menu, null);
        player.containerMenu = player.f_36095_;
        System.out.println("[close] " + words[1]);
    }

    private static void render(MinecraftServer server, String[] words) {
        need(words, 4, "render <x> <y> <z> [dim]");
        BlockPos pos = new BlockPos(number(words[1]), number(words[2]), number(words[3]));
        String dim = words.length > 4 ? words[4] : "minecraft:overworld";
        ServerLevel level = server.level(dim);
        if (level == null) {
            throw new IllegalArgumentException("unknown dimension: " + dim);
        }
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity == null) {
            throw new IllegalArgumentException("no block entity at " + words[1] + " " + words[2] + " " + words[3]);
        }
        BlockEntityRenderer<BlockEntity> renderer = BlockEntityRenderers.rendererFor(blockEntity.type());
        if (renderer == null) {
            throw new IllegalArgumentException("no renderer for " + ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(blockEntity.type()));
        }
        CountingBuffer buffer = new CountingBuffer();
        renderer.m_6922_(blockEntity, 0.0F, new PoseStack(), buffer, FULL_BRIGHT, NO_OVERLAY);
        int total = 0;
        for (Map.Entry<RenderType, int[]> entry : buffer.counts.entrySet()) {
            System.out.println("[render] " + entry.getKey() + " vertices=" + entry.getValue()[0]);
            total += entry.getValue()[0];
        }
        System.out.println("[render] total vertices=" + total);
    }

    private static void need(String[] words, int count, String usage) {
        if (words.length < count) {
            throw new IllegalArgumentException("usage: " + usage);
        }
    }

    private static int number(String word) {
        try {
            return Integer.parseInt(word);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a number: " + word);
        }
    }

    private static ServerPlayer player(MinecraftServer server, String name) {
        ServerPlayer player = server.onlinePlayer(name);
        if (player == null) {
            throw new IllegalArgumentException("unknown player: " + name);
        }
        return player;
    }

    private static AbstractContainerMenu openMenu(ServerPlayer player) {
        if (player.containerMenu == null || player.containerMenu == player.f_36095_) {
            throw new IllegalArgumentException("no open menu for " + player.m_6302_());
        }
        return player.containerMenu;
    }

    private static AbstractContainerScreen<?> openScreen(ServerPlayer player) {
        AbstractContainerScreen<?> screen = Minecraft.m_91087_().screenFor(player);
        if (screen == null) {
            throw new IllegalArgumentException("no open screen for " + player.m_6302_());
        }
        return screen;
    }

    // A buffer source that counts the finished vertices given to each render type, in first-use order.
    public static final class CountingBuffer implements MultiBufferSource {
        public final Map<RenderType, int[]> counts = new LinkedHashMap<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            int[] count = counts.computeIfAbsent(type, t -> new int[1]);
            return new VertexConsumer() {
                @Override
                public VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
                    return this;
                }

                @Override
                public VertexConsumer m_6122_(int r, int g, int b, int a) {
                    return this;
                }

                @Override
                public VertexConsumer m_7421_(float u, float v) {
                    return this;
                }

                @Override
                public VertexConsumer m_86008_(int packedOverlay) {
                    return this;
                }

                @Override
                public VertexConsumer m_85969_(int packedLight) {
                    return this;
                }

                @Override
                public VertexConsumer m_252939_(Matrix3f normalMatrix, float x, float y, float z) {
                    return this;
                }

                @Override
                public void m_5752_() {
                    count[0]++;
                }
            };
        }
    }
}
