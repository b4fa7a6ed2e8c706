// Stand-in for Forge's mod loader: loads the mod named by META-INF/mods.toml, once per JVM.
package standin;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterGameTestsEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.DeferredRegister;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ModLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModLoader.class);
    private static final List<String> HOST_PACKAGES = List.of("net/minecraft/", "net/minecraftforge/", "com/mojang/", "standin/");
    private static final List<Class<?>> GAME_TEST_CLASSES = new ArrayList<>();
    private static String modId;
    private static boolean failed;

    private ModLoader() {
    }

    // Loads the mod the first time; every start (re)reads the COMMON configs.
    public static synchronized void start() {
        if (failed) {
            throw new IllegalStateException("loading the mod failed earlier in this JVM");
        }
        if (modId != null) {
            loadConfigs();
            return;
        }
        try {
            load();
        } catch (RuntimeException | Error e) {
            failed = true;
            throw e;
        }
    }

    public static String modId() {
        return modId;
    }

    public static List<Class<?>> gameTestClasses() {
        return Collections.unmodifiableList(GAME_TEST_CLASSES);
    }

    private static void load() {
        ClassLoader loader = ModLoader.class.getClassLoader();
        URL modsToml = loader.getResource("META-INF/mods.toml");
        if (modsToml == null) {
            throw new IllegalStateException("META-INF/mods.toml is not on the classpath");
        }
        modId = readModId(modsToml);
        LOGGER.info("Loading mod {} from {}", modId, modsToml);
        List<Class<?>> classes = scan(modsToml, loader);

        // Vanilla content exists before any mod code runs.
        initialize(Blocks.class, loader);
        initialize(EntityType.class, loader);
        initialize(Items.class, loader);

        Class<?> modClass = classes.stream()
                .filter(c -> c.getAnnotation(Mod.class) != null && modId.equals(c.getAnnotation(Mod.class).value()))
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("no @Mod(\"" + modId + "\") class found"));
        IEventBus modBus = new EventBus();
        ModLoadingContext.get().setActiveModId(modId);
        FMLJavaModLoadingContext.set(new FMLJavaModLoadingContext(modBus));
        construct(modClass);

        for (Class<?> c : classes) {
            Mod.EventBusSubscriber subscriber = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber != null && (subscriber.modid().isEmpty() || subscriber.modid().equals(modId))) {
                // Dist.CLIENT subscribers load too: this stand-in always has its client.
                IEventBus bus = subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS;
                bus.register(c);
                LOGGER.debug("Registered {} on the {} bus", c.getName(), subscriber.bus());
            }
        }

        DeferredRegister.registerAll();
        // Each of the mod's creative tabs as the creative screen lists it: its title, then its items.
        DeferredRegister.CREATIVE_TABS.forEach((id, tab) -> {
            if (id.m_135827_().equals(modId)) {
                LOGGER.info("Creative tab {} \"{}\": {}", id, tab.title().getString(),
                        tab.items().stream().map(stack -> String.valueOf(stack.m_41720_().id())).collect(Collectors.joining(", ")));
            }
        });
        loadConfigs();
        modBus.post(new FMLCommonSetupEvent());
        // Client setup is posted here too, right after common setup. Forge posts it only on a
        // physical client, never on a dedicated server.
        modBus.post(new FMLClientSetupEvent());
        RegisterGameTestsEvent gameTests = new RegisterGameTestsEvent();
        modBus.post(gameTests);
        GAME_TEST_CLASSES.addAll(gameTests.testClasses());
        LOGGER.info("Mod {} loaded", modId);
    }

    private static void loadConfigs() {
        Path configDir = FMLPaths.GAMEDIR.get().resolve("config");
        // Every registered config is read from the game directory's config folder here, whatever
        // its type. Forge reads SERVER configs from the world's serverconfig folder instead.
        for (ModConfig config : ModLoadingContext.get().configs()) {
            Path file = configDir.resolve(config.getFileName());
            config.getSpec().load(file);
            LOGGER.info("Loaded {} config from {}", config.getType(), file);
        }
    }

    private static String readModId(URL modsToml) {
        try (Reader reader = new InputStreamReader(modsToml.openStream(), StandardCharsets.UTF_8)) {
            CommentedConfig toml = new TomlParser().parse(reader);
            List<Config> mods = toml.get("mods");
            if (mods == null || mods.isEmpty() || mods.get(0).get("modId") == null) {
                throw new IllegalStateException(modsToml + " names no [[mods]] modId");
            }
            return mods.get(0).get("modId");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // The classes under the classpath root that holds mods.toml, outside the stand-in's packages.
    private static List<Class<?>> scan(URL modsToml, ClassLoader loader) {
        List<String> names = new ArrayList<>();
        try {
            if ("jar".equals(modsToml.getProtocol())) {
                JarURLConnection connection = (JarURLConnection) modsToml.openConnection();
                connection.getJarFile().stream().forEach(entry -> names.add(entry.getName()));
            } else {
                Path root = Path.of(modsToml.toURI()).getParent().getParent();
                try (Stream<Path> files = Files.walk(root)) {
                    files.forEach(file -> names.add(root.relativize(file).toString().replace('\\', '/')));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        List<Class<?>> classes = new ArrayList<>();
        names.stream()
                .filter(name -> name.endsWith(".class") && !name.endsWith("module-info.class") && !name.endsWith("package-info.class"))
                .filter(name -> HOST_PACKAGES.stream().noneMatch(name::startsWith))
                .sorted()
                .forEach(name -> {
                    String className = name.substring(0, name.length() - ".class".length()).replace('/', '.');
                    try {
                        classes.add(Class.forName(className, false, loader));
                    } catch (ClassNotFoundException | LinkageError e) {
                        LOGGER.warn("Skipping class {}: {}", className, e.toString());
                    }
                });
        return classes;
    }

    private static void initialize(Class<?> c, ClassLoader loader) {
        try {
            Class.forName(c.getName(), true, loader);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void construct(Class<?> modClass) {
        try {
            modClass.getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException runtime) {
                throw runtime;
            }
            throw new IllegalStateException("constructing " + modClass.getName() + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot construct " + modClass.getName(), e);
        }
    }
}
