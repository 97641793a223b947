// Stand-in for NeoForge's FMLPaths: the game directory (the system property rollingtones.gameDir,
// else the working directory) and its config folder.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        return Path.of(System.getProperty("rollingtones.gameDir", "")).toAbsolutePath().resolve(relative);
    }
}
