// Stand-in for the mod launcher's class loader: loads the game's, the hosts' and the mod's classes
// itself (child first) and passes each through the Mixin transformer as it is defined.
package standin.boot;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Unlike a launcher's loader, which reads the game and mods from the jars it found, this one
 * defines each listed class again from the parent's own class path, so a class of the same name
 * can also exist, untransformed, in the parent loader.
 */
final class GameClassLoader extends ClassLoader {
    private static final List<String> GAME_PACKAGES = List.of("net.minecraft.", "net.neoforged.", "com.mojang.",
            "dev.ryanhcode.", "dev.qwxon.", "dev.dalsaza.", "standin.client.");

    static {
        registerAsParallelCapable();
    }

    private final IMixinTransformer transformer;

    GameClassLoader(ClassLoader parent, IMixinTransformer transformer) {
        super("game", parent);
        this.transformer = transformer;
    }

    static boolean isGameClass(String name) {
        return !name.startsWith("net.neoforged.bus.") && GAME_PACKAGES.stream().anyMatch(name::startsWith);
    }

    /** The bytes of a class file on the class path, or null. */
    static byte[] readClassBytes(String name) throws IOException {
        try (InputStream in = GameClassLoader.class.getClassLoader()
                .getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!isGameClass(name)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                loaded = findClass(name);
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        byte[] bytes;
        try {
            bytes = readClassBytes(name);
        } catch (IOException error) {
            throw new ClassNotFoundException(name, error);
        }
        if (bytes == null) {
            throw new ClassNotFoundException(name);
        }
        byte[] transformed = transformer.transformClassBytes(name, name, bytes);
        return defineClass(name, transformed, 0, transformed.length);
    }
}
