// The stand-in client's launcher, doing the mod loader's early part: it reads every
// META-INF/neoforge.mods.toml on the class path, boots the Mixin library with each [[mixins]] config
// they name, then starts the stand-in client inside a class loader that applies the mixins.
package standin.boot;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.service.MixinService;

public final class Main {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";

    private Main() {
    }

    /** Usage: Main GAME_DIRECTORY; console lines come from standard input. */
    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of(args.length > 0 ? args[0] : ".").toAbsolutePath().normalize();
        Files.createDirectories(gameDir);
        System.setProperty("rollingtones.gameDir", gameDir.toString());

        ClassLoader gameLoader = boot();
        Class<?> client = Class.forName("standin.client.StandInClient", true, gameLoader);
        client.getMethod("run", InputStream.class).invoke(null, System.in);
    }

    /** Boots Mixin once for this JVM and returns the class loader that applies the mixins. */
    public static synchronized ClassLoader boot() throws Exception {
        if (StandInMixinService.gameLoader != null) {
            return StandInMixinService.gameLoader;
        }
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (String config : mixinConfigs()) {
            Mixins.addConfiguration(config);
        }
        // Launchers move the environment through its phases themselves; without DEFAULT no mixin
        // is applied.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        StandInMixinService service = (StandInMixinService) MixinService.getService();
        GameClassLoader loader = new GameClassLoader(Main.class.getClassLoader(), service.createTransformer());
        StandInMixinService.gameLoader = loader;
        return loader;
    }

    /** Every mod description on the class path, parsed. */
    public static List<CommentedConfig> modDescriptions() throws IOException {
        List<CommentedConfig> descriptions = new ArrayList<>();
        for (URL url : Collections.list(Main.class.getClassLoader().getResources(MODS_TOML))) {
            try (InputStream in = url.openStream()) {
                descriptions.add(TomlFormat.instance().createParser().parse(in));
            }
        }
        return descriptions;
    }

    private static List<String> mixinConfigs() throws IOException {
        List<String> configs = new ArrayList<>();
        for (CommentedConfig description : modDescriptions()) {
            List<Config> mixins = description.getOrElse("mixins", List.of());
            mixins.forEach(mixin -> configs.add(mixin.get("config")));
        }
        return configs;
    }
}
