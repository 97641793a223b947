// The stand-in client: does the loader's and the game's part for the mod, and no more. It constructs
// each @Mod class with its mod bus and container, loads its client configs, posts the sound engine
// load, client setup and command registration, then reads console lines until its input ends.
package standin.client;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.qwxon.tracks.content.blocks.sable_track.SableTrackBlockEntity;
import dev.qwxon.tracks.index.TracksContent;
import dev.ryanhcode.offroad.content.blocks.wheel_mount.WheelMountBlockEntity;
import dev.ryanhcode.offroad.content.components.TireLike;
import dev.ryanhcode.offroad.index.OffroadContent;
import dev.ryanhcode.offroad.index.OffroadDataComponents;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.TickingBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.sound.SoundEngineLoadEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.gui.widget.ExtendedSlider;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

import standin.boot.Main;

public final class StandInClient {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";

    private final Minecraft minecraft = Minecraft.getInstance();
    private final List<ModContainer> containers = new ArrayList<>();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final CommandSourceStack commandSource = new CommandSourceStack((success, message) ->
            System.out.println((success ? "" : "(failure) ") + message.getString()));

    private StandInClient() {
    }

    /** Starts the game with the mods on the class path, then runs each console line of the input. */
    public static void run(InputStream input) throws Exception {
        StandInClient client = new StandInClient();
        client.start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            if (!line.isBlank() && !line.startsWith("#")) {
                System.out.println("> " + line.trim());
                client.handle(line.trim());
            }
        }
        System.out.flush();
    }

    private void start() throws Exception {
        List<String> modIds = new ArrayList<>();
        for (CommentedConfig description : Main.modDescriptions()) {
            List<Config> mods = description.getOrElse("mods", List.of());
            mods.forEach(mod -> modIds.add(mod.get("modId")));
        }
        modIds.forEach(ModList.get()::addMod);
        // Registers the vanilla blocks and the hosts' blocks and items, as the game and their mods
        // do before any mod is constructed.
        List.of(Blocks.AIR, OffroadContent.WHEEL_MOUNT, TracksContent.SABLE_TRACK).forEach(Block::defaultBlockState);
        for (URL url : Collections.list(StandInClient.class.getClassLoader().getResources(MODS_TOML))) {
            for (Map.Entry<String, String> mod : findModClasses(url).entrySet()) {
                // modIdOf reads only the @Mod value, so a class whose dist leaves out CLIENT is
                // still constructed here, where NeoForge's loader skips it on the client.
                construct(mod.getKey(), mod.getValue());
            }
        }
        for (ModContainer container : containers) {
            for (ModConfig config : container.getConfigs()) {
                if (config.type() == ModConfig.Type.CLIENT) {
                    config.spec().load(FMLPaths.CONFIGDIR.get().resolve(config.fileName()));
                }
            }
        }
        // The client starts inside a world here; in the game, level and player stay null until a
        // world is joined.
        minecraft.level = new ClientLevel();
        minecraft.player = new LocalPlayer();
        minecraft.player.setPos(0.0, 64.0, 0.0);
        reloadSounds();
        FMLClientSetupEvent setup = new FMLClientSetupEvent();
        postToMods(setup);
        setup.runEnqueuedWork();
        // Posted once at start-up; the game posts it whenever the client receives the server's
        // command tree, such as on joining a world.
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(dispatcher));
        System.out.println("Stand-in client ready: mods " + ModList.get().getModIds());
    }

    /** The @Mod classes under the class path root that holds this mods.toml, by mod id. */
    private static Map<String, String> findModClasses(URL modsToml) throws Exception {
        String text = modsToml.toString();
        URI root = URI.create(text.substring(0, text.length() - MODS_TOML.length()));
        Map<String, String> found = new LinkedHashMap<>();
        FileSystem jar = root.getScheme().equals("jar") ? FileSystems.newFileSystem(root, Map.of()) : null;
        Path base = jar != null ? jar.getPath("/") : Path.of(root);
        try (Stream<Path> files = Files.walk(base)) {
            for (Path file : (Iterable<Path>) files.filter(path -> path.toString().endsWith(".class"))::iterator) {
                byte[] classFile = Files.readAllBytes(file);
                String modId = modIdOf(classFile);
                if (modId != null) {
                    found.put(modId, new ClassReader(classFile).getClassName().replace('/', '.'));
                }
            }
        } finally {
            if (jar != null) {
                jar.close();
            }
        }
        return found;
    }

    /** Reads a class file's @Mod value without loading the class. */
    private static String modIdOf(byte[] classFile) {
        String[] modId = new String[1];
        new ClassReader(classFile).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (!descriptor.equals(Type.getDescriptor(Mod.class))) {
                    return null;
                }
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String name, Object value) {
                        if (name.equals("value")) {
                            modId[0] = (String) value;
                        }
                    }
                };
            }
        }, ClassReader.SKIP_CODE);
        return modId[0];
    }

    /** Constructs a mod class with the arguments its constructor asks for, as the loader does. */
    private void construct(String modId, String className) throws Exception {
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        ModContainer container = new ModContainer(modId, modBus);
        ModList.get().setContainer(container);
        containers.add(container);
        Class<?> modClass = Class.forName(className, true, StandInClient.class.getClassLoader());
        // Takes the first public constructor, where NeoForge's loader requires a mod class to have
        // exactly one.
        Constructor<?> constructor = modClass.getConstructors()[0];
        Object[] arguments = new Object[constructor.getParameterCount()];
        for (int index = 0; index < arguments.length; index++) {
            Class<?> type = constructor.getParameterTypes()[index];
            // Any other parameter type gets null here; NeoForge's loader fails the construction on
            // an unsupported argument type.
            arguments[index] = type == IEventBus.class ? modBus
                    : type == ModContainer.class ? container
                    : type == Dist.class ? Dist.CLIENT
                    : null;
        }
        constructor.newInstance(arguments);
    }

    private void postToMods(Event event) {
        containers.forEach(container -> container.getEventBus().post(event));
    }

    private void reloadSounds() {
        minecraft.getSoundManager().reload();
        postToMods(new SoundEngineLoadEvent());
    }

    private void handle(String line) {
        String[] words = line.split("\\s+");
        try {
            if (line.startsWith("/")) {
                command(line.substring(1));
                return;
            }
            switch (words[0]) {
                case "block" -> block(words);
                case "vehicle" -> vehicle(words);
                case "velocity" -> velocity(words);
                case "wheel" -> wheel(words);
                case "track" -> track(words);
                case "camera" -> camera(words);
                case "tick" -> {
                    int count = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                    for (int tick = 0; tick < count; tick++) {
                        tick();
                    }
                }
                case "sounds" -> sounds();
                case "screen" -> screen();
                case "slider" -> slider(words);
                case "click" -> click(line.substring("click".length()).trim());
                case "key" -> key(words);
                case "escape" -> requireScreen().keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
                case "modconfig" -> modConfig(words);
                case "reload-sounds" -> reloadSounds();
                case "logout" -> logout();
                default -> System.out.println("unknown verb: " + words[0]);
            }
        } catch (RuntimeException | CommandSyntaxException error) {
            System.out.println("error: " + error.getMessage());
        }
    }

    /** One client tick: queued work, the level and its block entities, sounds, then the tick event. */
    private void tick() {
        minecraft.runQueuedTasks();
        ClientLevel level = minecraft.level;
        if (level != null) {
            level.advanceGameTime();
            Sable.HELPER.all().forEach(SubLevel::tick);
            level.forEachBlockEntity(blockEntity -> ((TickingBlockEntity) blockEntity).tick());
        }
        minecraft.getSoundManager().tick();
        // Only the Post tick event is posted; the game also posts ClientTickEvent.Pre at the start
        // of each tick.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    private void command(String input) throws CommandSyntaxException {
        dispatcher.execute(input, commandSource);
    }

    private ClientLevel requireLevel() {
        if (minecraft.level == null) {
            throw new IllegalStateException("no world is loaded");
        }
        return minecraft.level;
    }

    private Screen requireScreen() {
        if (minecraft.screen == null) {
            throw new IllegalStateException("no screen is open");
        }
        return minecraft.screen;
    }

    private static SubLevel vehicleNamed(String name) {
        SubLevel subLevel = Sable.HELPER.byName(name);
        if (subLevel == null) {
            throw new IllegalArgumentException("no vehicle named " + name);
        }
        return subLevel;
    }

    private static BlockPos position(String[] words, int first) {
        return new BlockPos(Integer.parseInt(words[first]), Integer.parseInt(words[first + 1]),
                Integer.parseInt(words[first + 2]));
    }

    private static Direction horizontal(String name) {
        Direction facing = Direction.byName(name.toLowerCase(Locale.ROOT));
        if (facing == null || facing.getAxis() == Direction.Axis.Y) {
            throw new IllegalArgumentException("not a horizontal facing: " + name);
        }
        return facing;
    }

    private void block(String[] words) {
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(words[4]));
        if (block == null) {
            throw new IllegalArgumentException("unknown block " + words[4]);
        }
        requireLevel().setBlock(position(words, 1), block.defaultBlockState());
        System.out.println("block " + words[4] + " at " + position(words, 1));
    }

    private void vehicle(String[] words) {
        requireLevel();
        double yaw = words.length > 5 ? Double.parseDouble(words[5]) : 0.0;
        SubLevel subLevel = Sable.HELPER.create(words[1], Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                Double.parseDouble(words[4]), yaw);
        System.out.println("vehicle " + words[1] + " at " + String.join(" ", words[2], words[3], words[4]) + " yaw " + yaw);
    }

    private void velocity(String[] words) {
        vehicleNamed(words[1]).velocity().set(Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                Double.parseDouble(words[4]));
        System.out.println("vehicle " + words[1] + " velocity " + String.join(" ", words[2], words[3], words[4]));
    }

    private void wheel(String[] words) {
        SubLevel subLevel = vehicleNamed(words[1]);
        BlockPos pos = subLevel.plotOrigin().offset(Integer.parseInt(words[2]), Integer.parseInt(words[3]),
                Integer.parseInt(words[4]));
        BlockState state = OffroadContent.WHEEL_MOUNT.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, horizontal(words[5]));
        WheelMountBlockEntity wheel = new WheelMountBlockEntity(pos, state);
        ItemStack tire = new ItemStack(OffroadContent.TIRE);
        tire.set(OffroadDataComponents.TIRE, new TireLike(Float.parseFloat(words[6])));
        wheel.setHeldItem(tire);
        wheel.setDrivenSpin(words.length > 7 ? Double.parseDouble(words[7]) : 0.0);
        requireLevel().setBlock(pos, state);
        requireLevel().addBlockEntity(wheel);
        System.out.println("wheel on " + words[1] + " at plot " + pos + " facing " + words[5] + " radius " + words[6]);
    }

    private void track(String[] words) {
        SubLevel subLevel = vehicleNamed(words[1]);
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(words[6]));
        if (item == null || TracksContent.radius(item) <= 0.0F) {
            throw new IllegalArgumentException("not a track part: " + words[6]);
        }
        BlockPos pos = subLevel.plotOrigin().offset(Integer.parseInt(words[2]), Integer.parseInt(words[3]),
                Integer.parseInt(words[4]));
        BlockState state = TracksContent.SABLE_TRACK.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, horizontal(words[5]));
        SableTrackBlockEntity track = new SableTrackBlockEntity(pos, state);
        track.setHeldItem(new ItemStack(item));
        requireLevel().setBlock(pos, state);
        requireLevel().addBlockEntity(track);
        System.out.println("track " + words[6] + " on " + words[1] + " at plot " + pos + " facing " + words[5]);
    }

    private void camera(String[] words) {
        LocalPlayer player = minecraft.player;
        if (player == null) {
            throw new IllegalStateException("no player is in a world");
        }
        player.setPos(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
        System.out.println("camera at " + player.position());
    }

    private void sounds() {
        List<SoundInstance> playing = minecraft.getSoundManager().playingSounds();
        if (playing.isEmpty()) {
            System.out.println("no sounds playing");
        }
        for (SoundInstance sound : playing) {
            System.out.println(String.format(Locale.ROOT, "%s volume=%.4f pitch=%.4f at (%.2f, %.2f, %.2f)",
                    sound.getLocation(), sound.getVolume(), sound.getPitch(), sound.getX(), sound.getY(), sound.getZ()));
        }
    }

    private void screen() {
        Screen screen = minecraft.screen;
        if (screen == null) {
            System.out.println("no screen");
            return;
        }
        System.out.println("screen: " + screen.getTitle().getString());
        for (AbstractWidget widget : screen.widgets()) {
            String kind = widget instanceof ExtendedSlider ? "slider" : "button";
            String tooltip = widget.getTooltip() == null ? ""
                    : " | " + widget.getTooltip().message().getString().replace("\n", " / ");
            System.out.println("  [" + kind + (widget.active ? "" : ", inactive") + "] "
                    + widget.getMessage().getString() + tooltip);
        }
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, 0, 0, 0.0F);
        graphics.drawnText().forEach(text -> System.out.println("  drawn: " + text));
    }

    /** Moves the slider of a config path, as a drag would, and focuses it. */
    private void slider(String[] words) {
        Screen screen = requireScreen();
        for (AbstractWidget widget : screen.widgets()) {
            if (widget instanceof ExtendedSlider slider && slider.getPrefix() instanceof MutableComponent prefix
                    && prefix.translationKey() != null && prefix.translationKey().endsWith("." + words[1])) {
                screen.setFocused(slider);
                slider.setValue(Double.parseDouble(words[2]));
                System.out.println(slider.getMessage().getString());
                return;
            }
        }
        throw new IllegalArgumentException("no slider for " + words[1]);
    }

    private void click(String text) {
        Screen screen = requireScreen();
        for (AbstractWidget widget : screen.widgets()) {
            if (widget.getMessage().getString().equalsIgnoreCase(text)) {
                screen.setFocused(widget);
                System.out.println(widget.click() ? "clicked " + text : text + " is inactive");
                return;
            }
        }
        throw new IllegalArgumentException("no widget reads " + text);
    }

    private void key(String[] words) {
        int key = switch (words[1]) {
            case "left" -> GLFW.GLFW_KEY_LEFT;
            case "right" -> GLFW.GLFW_KEY_RIGHT;
            default -> throw new IllegalArgumentException("key left or right");
        };
        Screen screen = requireScreen();
        System.out.println(screen.keyPressed(key, 0, 0) ? "key handled" : "key not handled");
    }

    /** Opens a mod's config screen over the current one, as the mod list's Config button does. */
    private void modConfig(String[] words) {
        ModContainer container = ModList.get().getModContainerById(words[1])
                .orElseThrow(() -> new IllegalArgumentException("no mod container " + words[1]));
        IConfigScreenFactory factory = container.getCustomExtension(IConfigScreenFactory.class)
                .orElseThrow(() -> new IllegalArgumentException(words[1] + " has no config screen"));
        // Hands over the open screen, null when none is open, where the mod list passes itself as
        // the screen to return to.
        minecraft.setScreen(factory.createScreen(container, minecraft.screen));
    }

    /** The player leaves the world: the event, then the level, the player and the vehicles are gone. */
    private void logout() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        minecraft.level = null;
        minecraft.player = null;
        Sable.HELPER.clear();
        System.out.println("logged out");
    }
}
