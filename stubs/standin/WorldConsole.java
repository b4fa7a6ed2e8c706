// Stand-in for the players' and the world's side of the Minecraft server console: players, their clicks, damage, time and world queries.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.entity.player.PlayerSleepInBedEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class WorldConsole {
    // The flag of a tooltip shown without advanced details.
    private static final TooltipFlag NORMAL_TOOLTIP = new TooltipFlag() {
    };

    private WorldConsole() {
    }

    /** Handles one console line of the world's side; false when the first word is not one of them. */
    public static boolean handle(MinecraftServer server, String[] words) {
        if (words.length == 0) {
            return false;
        }
        try {
            switch (words[0]) {
                case "join" -> {
                    need(words, 2, "join <player>");
                    server.join(words[1]);
                }
                case "leave" -> {
                    need(words, 2, "leave <player>");
                    server.leave(player(server, words[1]).m_6302_());
                }
                case "op" -> {
                    need(words, 2, "op <player>");
                    player(server, words[1]).permissionLevel = 4;
                }
                case "team" -> team(server, words);
                case "tp" -> tp(server, words);
                case "give" -> give(server, words);
                case "select" -> {
                    need(words, 3, "select <player> <hotbar slot 0-8>");
                    int slot = Integer.parseInt(words[2]);
                    if (slot < 0 || slot > 8) {
                        throw new IllegalArgumentException("hotbar slot must be 0-8: " + slot);
                    }
                    player(server, words[1]).m_150109_().f_35977_ = slot;
                }
                case "sneak" -> {
                    need(words, 3, "sneak <player> on|off");
                    player(server, words[1]).sneaking = onOff(words[2]);
                }
                case "place" -> place(server, words);
                case "use" -> use(server, words);
                case "useitem" -> useItem(server, words);
                case "break" -> breakBlock(server, words);
                case "hurt" -> hurt(server, words);
                case "sleep" -> sleep(server, words);
                case "travel" -> travel(server, words);
                case "craft" -> craft(server, words);
                case "tick" -> {
                    int count = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                    for (int i = 0; i < count; i++) {
                        server.tick();
                    }
                }
                case "info" -> info(server, words);
                case "block" -> block(server, words);
                case "entities" -> entities(server, words);
                case "border" -> border(server, words);
                default -> {
                    return false;
                }
            }
        } catch (NumberFormatException e) {
            System.out.println("[console error] not a number in: " + String.join(" ", words));
        } catch (IllegalArgumentException e) {
            System.out.println("[console error] " + e.getMessage());
        }
        return true;
    }

    private static void team(MinecraftServer server, String[] words) {
        need(words, 3, "team <player> <team>");
        String name = player(server, words[1]).m_6302_();
        for (Team team : server.teams().values()) {
            team.members().remove(name);
        }
        // A team that does not exist yet is created here. Vanilla's team join fails unless the
        // team was added first.
        server.teams().computeIfAbsent(words[2], Team::new).members().add(name);
    }

    private static void tp(MinecraftServer server, String[] words) {
        need(words, 5, "tp <player> <x> <y> <z> [dim] [yaw]");
        ServerPlayer player = player(server, words[1]);
        ServerLevel level = words.length > 5 ? level(server, words[5]) : player.m_284548_();
        float yaw = words.length > 6 ? Float.parseFloat(words[6]) : player.m_146908_();
        player.m_8999_(level, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]),
                yaw, player.m_146909_());
    }

    private static void give(MinecraftServer server, String[] words) {
        need(words, 3, "give <player> <item> [count]");
        ServerPlayer player = player(server, words[1]);
        ItemStack stack = new ItemStack(item(words[2]), words.length > 3 ? Integer.parseInt(words[3]) : 1);
        Inventory inventory = player.m_150109_();
        ItemStack previous = inventory.getSelected();
        // The new stack replaces the held one, and the old held stack goes to the inventory or is
        // dropped. Vanilla's give leaves the selected slot alone and splits counts above the stack
        // limit.
        inventory.setSelected(stack);
        if (!previous.m_41619_() && !inventory.m_36054_(previous)) {
            player.m_36176_(previous, false);
        }
    }

    private static void place(MinecraftServer server, String[] words) {
        need(words, 5, "place <player> <x> <y> <z>");
        ServerPlayer player = player(server, words[1]);
        ItemStack held = held(player);
        BlockPos below = pos(words, 2).m_7495_();
        // Item.useOn is called directly on the top face of the block below. No block is used first
        // and no PlayerInteractEvent.RightClickBlock is posted, unlike a player's right click on a
        // Forge server.
        held.m_41720_().m_6225_(new UseOnContext(player.m_284548_(), player, InteractionHand.MAIN_HAND, held, below, Direction.UP));
    }

    private static void use(MinecraftServer server, String[] words) {
        need(words, 5, "use <player> <x> <y> <z>");
        ServerPlayer player = player(server, words[1]);
        ServerLevel level = player.m_284548_();
        BlockPos pos = pos(words, 2);
        ItemStack held = player.m_21120_(InteractionHand.MAIN_HAND);
        InteractionResult result = InteractionResult.PASS;
        if (!(player.m_6144_() && !held.m_41619_())) {
            BlockState state = level.m_8055_(pos);
            // Only the main hand is tried, and the hit result passed to the block is null. The
            // game always passes a hit result and also posts RightClickBlock before using the
            // block.
            result = state.m_60734_().m_6227_(state, level, pos, player, InteractionHand.MAIN_HAND, null);
        }
        if ((result == null || result == InteractionResult.PASS) && !held.m_41619_()) {
            held.m_41720_().m_6225_(new UseOnContext(level, player, InteractionHand.MAIN_HAND, held, pos, Direction.UP));
        }
    }

    private static void useItem(MinecraftServer server, String[] words) {
        need(words, 2, "useitem <player>");
        ServerPlayer player = player(server, words[1]);
        ItemStack held = held(player);
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND))) {
            return;
        }
        InteractionResultHolder<ItemStack> result = held.m_41720_().m_7203_(player.m_284548_(), player, InteractionHand.MAIN_HAND);
        if (result != null && result.object() != null && result.object() != held) {
            player.m_150109_().setSelected(result.object());
        }
    }

    private static void breakBlock(MinecraftServer server, String[] words) {
        need(words, 5, "break <player> <x> <y> <z>");
        ServerPlayer player = player(server, words[1]);
        ServerLevel level = player.m_284548_();
        BlockPos pos = pos(words, 2);
        BlockState state = level.m_8055_(pos);
        if (state.m_60734_() == Blocks.f_50016_) {
            throw new IllegalArgumentException("nothing to break at " + pos.m_123344_());
        }
        if (!MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player))) {
            // A broken container drops what it holds, each stack as an item entity.
            if (level.m_7702_(pos) instanceof Container container) {
                for (int slot = 0; slot < container.m_6643_(); slot++) {
                    if (!container.m_8020_(slot).m_41619_()) {
                        // Each stack lands at the block's centre with no random offset or motion.
                        // Vanilla scatters dropped container contents randomly.
                        ItemEntity drop = new ItemEntity(level, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D,
                                container.m_8020_(slot).m_41777_());
                        drop.m_32010_(10);
                        level.m_7967_(drop);
                        container.m_6836_(slot, ItemStack.f_41583_);
                    }
                }
            }
            // The block becomes air without its own loot-table drops or any tool damage, both of
            // which a survival break in the game gives.
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        }
    }

    private static void hurt(MinecraftServer server, String[] words) {
        need(words, 3, "hurt <target> <amount> [attacker]");
        Entity target = target(server, words[1]);
        if (!(target instanceof LivingEntity living)) {
            throw new IllegalArgumentException("not a living entity: " + words[1]);
        }
        ServerLevel level = (ServerLevel) living.m_9236_();
        DamageSource source = level.m_269111_().generic();
        if (words.length > 3) {
            Entity attacker = target(server, words[3]);
            if (attacker instanceof ServerPlayer player) {
                source = level.m_269111_().playerAttack(player);
            } else if (attacker instanceof LivingEntity mob) {
                source = level.m_269111_().mobAttack(mob);
            } else {
                throw new IllegalArgumentException("not a living entity: " + words[3]);
            }
        }
        living.m_6469_(source, Float.parseFloat(words[2]));
    }

    private static void sleep(MinecraftServer server, String[] words) {
        need(words, 2, "sleep <player>");
        ServerPlayer player = player(server, words[1]);
        PlayerSleepInBedEvent event = new PlayerSleepInBedEvent(player, player.m_20183_());
        MinecraftForge.EVENT_BUS.post(event);
        // No bed, time-of-day or nearby-monster check is made, and the player is not moved.
        // Vanilla makes these checks before a player may sleep.
        if (event.getResultStatus() == null) {
            player.sleeping = true;
        }
    }

    private static void travel(MinecraftServer server, String[] words) {
        need(words, 3, "travel <player> <dim>");
        ServerPlayer player = player(server, words[1]);
        ServerLevel target = level(server, words[2]);
        if (!MinecraftForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(player, target.m_46472_()))) {
            // The player keeps the same coordinates in the target level. Vanilla portal travel
            // scales them by 8 between the Overworld and the Nether and finds or builds a portal.
            player.m_8999_(target, player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
        }
    }

    private static void craft(MinecraftServer server, String[] words) {
        need(words, 3, "craft <player> <item> [count]");
        ServerPlayer player = player(server, words[1]);
        ItemStack result = new ItemStack(item(words[2]), words.length > 3 ? Integer.parseInt(words[3]) : 1);
        Inventory inventory = player.m_150109_();
        CraftingGrid grid = new CraftingGrid();
        for (int slot = 0; slot < 9; slot++) {
            ItemStack stack = inventory.f_35974_.get(slot);
            if (!stack.m_41619_()) {
                ItemStack one = stack.m_41777_();
                one.m_41764_(1);
                grid.m_6836_(slot, one);
            }
        }
        if (grid.m_7983_()) {
            throw new IllegalArgumentException(player.m_6302_() + " has nothing in the hotbar to craft from");
        }
        // No recipe is matched. Any item can be crafted from any non-empty hotbar, where the game
        // crafts only what a recipe yields from the grid.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(player, result, grid));
        for (int slot = 0; slot < 9; slot++) {
            if (!grid.m_8020_(slot).m_41619_()) {
                inventory.f_35974_.get(slot).m_41774_(1);
                if (inventory.f_35974_.get(slot).m_41619_()) {
                    inventory.f_35974_.set(slot, ItemStack.f_41583_);
                }
            }
        }
        if (!inventory.m_36054_(result)) {
            player.m_36176_(result, false);
        }
    }

    private static void info(MinecraftServer server, String[] words) {
        need(words, 2, "info <player>");
        ServerPlayer player = player(server, words[1]);
        String prefix = "[" + player.m_6302_() + " info] ";
        Team team = player.m_5647_();
        System.out.println(prefix + String.format(Locale.ROOT, "pos=%.2f %.2f %.2f dim=%s yaw=%.1f",
                player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_284548_().dimensionId(), player.m_146908_()));
        System.out.println(prefix + String.format(Locale.ROOT,
                "health=%.1f/%.1f absorption=%.1f food=%d mode=%s permission=%d team=%s sneaking=%s sleeping=%s xp=%d",
                player.m_21223_(), player.m_21233_(), player.m_6103_(), player.m_36324_().m_38702_(),
                player.gameMode().getName(), player.permissionLevel, team == null ? "none" : team.m_5758_(),
                player.sneaking, player.sleeping, player.f_36078_));
        Inventory inventory = player.m_150109_();
        System.out.println(prefix + "selected=" + inventory.f_35977_ + " menu="
                + (player.containerMenu == player.f_36095_ ? "none" : player.containerMenu.getClass().getSimpleName()));
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            if (!stack.m_41619_()) {
                System.out.println(prefix + "slot " + slot + ": " + stack);
                // The lines the item adds to the stack's tooltip; the client sees the player's level.
                List<Component> tooltip = new ArrayList<>();
                stack.m_41720_().m_7373_(stack, player.m_9236_(), tooltip, NORMAL_TOOLTIP);
                for (Component line : tooltip) {
                    System.out.println(prefix + "  " + line.getString());
                }
            }
        }
        System.out.println(prefix + "data=" + player.getPersistentData());
    }

    private static void block(MinecraftServer server, String[] words) {
        need(words, 4, "block <x> <y> <z> [dim]");
        ServerLevel level = words.length > 4 ? level(server, words[4]) : server.m_129783_();
        BlockPos pos = pos(words, 1);
        String prefix = "[" + level.dimensionId() + " block] " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_() + " ";
        System.out.println(prefix + level.m_8055_(pos));
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity != null) {
            System.out.println(prefix + "tag " + blockEntity.m_187480_());
        }
    }

    private static void entities(MinecraftServer server, String[] words) {
        ServerLevel level = words.length > 1 ? level(server, words[1]) : server.m_129783_();
        String prefix = "[" + level.dimensionId() + " entities] ";
        int shown = 0;
        for (Entity entity : level.entities()) {
            if (entity instanceof ServerPlayer || entity.isRemoved()) {
                continue;
            }
            String extra = "";
            if (entity instanceof LivingEntity living) {
                extra = String.format(Locale.ROOT, " health=%.1f", living.health);
            } else if (entity instanceof ItemEntity item) {
                extra = " item=" + item.m_32055_();
            }
            Vec3 pos = entity.m_20182_();
            System.out.println(prefix + entity.id + " " + entity.typeId()
                    + String.format(Locale.ROOT, " %.2f %.2f %.2f", pos.f_82479_, pos.f_82480_, pos.f_82481_) + extra + " " + entity.getPersistentData());
            shown++;
        }
        if (shown == 0) {
            System.out.println(prefix + "none");
        }
    }

    private static void border(MinecraftServer server, String[] words) {
        ServerLevel level = words.length > 1 ? level(server, words[1]) : server.m_129783_();
        WorldBorder border = level.m_6857_();
        System.out.println(String.format(Locale.ROOT, "[%s border] center %.2f %.2f size %.2f",
                level.dimensionId(), border.m_6347_(), border.m_6345_(), border.m_61959_()));
    }

    /** A crafting grid of nine slots holding one of each hotbar stack. */
    private static final class CraftingGrid extends SimpleContainer implements CraftingContainer {
        CraftingGrid() {
            super(9);
        }
    }

    private static void need(String[] words, int count, String usage) {
        if (words.length < count) {
            throw new IllegalArgumentException("usage: " + usage);
        }
    }

    private static boolean onOff(String word) {
        if (!word.equals("on") && !word.equals("off")) {
            throw new IllegalArgumentException("expected on or off: " + word);
        }
        return word.equals("on");
    }

    private static ServerPlayer player(MinecraftServer server, String name) {
        ServerPlayer player = server.onlinePlayer(name);
        if (player == null) {
            throw new IllegalArgumentException("no player online named " + name);
        }
        return player;
    }

    /** A player name, or an entity id as printed by entities. */
    private static Entity target(MinecraftServer server, String word) {
        if (word.chars().allMatch(Character::isDigit)) {
            int id = Integer.parseInt(word);
            for (ServerLevel level : server.m_129785_()) {
                Entity entity = level.entityById(id);
                if (entity != null) {
                    return entity;
                }
            }
            throw new IllegalArgumentException("no entity with id " + id);
        }
        return player(server, word);
    }

    private static ServerLevel level(MinecraftServer server, String dim) {
        ServerLevel level = server.level(dim);
        if (level == null) {
            throw new IllegalArgumentException("no level named " + dim);
        }
        return level;
    }

    private static BlockPos pos(String[] words, int start) {
        return new BlockPos(Integer.parseInt(words[start]), Integer.parseInt(words[start + 1]), Integer.parseInt(words[start + 2]));
    }

    private static Item item(String id) {
        ResourceLocation location = ResourceLocation.m_135820_(id);
        Item item = location == null ? null : ForgeRegistries.ITEMS.getValue(location);
        if (item == null || new ItemStack(item).m_41619_()) {
            throw new IllegalArgumentException("unknown item " + id);
        }
        return item;
    }

    private static ItemStack held(ServerPlayer player) {
        ItemStack held = player.m_21120_(InteractionHand.MAIN_HAND);
        if (held.m_41619_()) {
            throw new IllegalArgumentException(player.m_6302_() + " has nothing in hand");
        }
        return held;
    }
}
