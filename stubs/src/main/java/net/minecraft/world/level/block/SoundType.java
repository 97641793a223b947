// Stand-in for Minecraft's SoundType: the step-sound group of a block; only its identity matters here.
package net.minecraft.world.level.block;

public final class SoundType {
    public static final SoundType EMPTY = new SoundType("empty");
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType GLASS = new SoundType("glass");
    public static final SoundType GRASS = new SoundType("grass");
    public static final SoundType WET_GRASS = new SoundType("wet_grass");
    public static final SoundType MOSS = new SoundType("moss");
    public static final SoundType MOSS_CARPET = new SoundType("moss_carpet");
    public static final SoundType GRAVEL = new SoundType("gravel");
    public static final SoundType SAND = new SoundType("sand");
    public static final SoundType SOUL_SAND = new SoundType("soul_sand");
    public static final SoundType SNOW = new SoundType("snow");
    public static final SoundType POWDER_SNOW = new SoundType("powder_snow");
    public static final SoundType LILY_PAD = new SoundType("lily_pad");
    public static final SoundType VINE = new SoundType("vine");
    public static final SoundType WEEPING_VINES = new SoundType("weeping_vines");
    public static final SoundType TWISTING_VINES = new SoundType("twisting_vines");
    public static final SoundType CAVE_VINES = new SoundType("cave_vines");
    public static final SoundType SWEET_BERRY_BUSH = new SoundType("sweet_berry_bush");
    public static final SoundType AZALEA = new SoundType("azalea");
    public static final SoundType FLOWERING_AZALEA = new SoundType("flowering_azalea");
    public static final SoundType CHERRY_LEAVES = new SoundType("cherry_leaves");
    public static final SoundType WART_BLOCK = new SoundType("wart_block");
    public static final SoundType SLIME_BLOCK = new SoundType("slime_block");
    public static final SoundType HONEY_BLOCK = new SoundType("honey_block");
    public static final SoundType MUD = new SoundType("mud");
    public static final SoundType MUDDY_MANGROVE_ROOTS = new SoundType("muddy_mangrove_roots");
    public static final SoundType SPONGE = new SoundType("sponge");
    public static final SoundType WET_SPONGE = new SoundType("wet_sponge");
    public static final SoundType WOOL = new SoundType("wool");
    public static final SoundType NYLIUM = new SoundType("nylium");
    public static final SoundType SOUL_SOIL = new SoundType("soul_soil");
    public static final SoundType NETHERRACK = new SoundType("netherrack");
    public static final SoundType SCULK = new SoundType("sculk");
    public static final SoundType SCULK_CATALYST = new SoundType("sculk_catalyst");
    public static final SoundType SCULK_SENSOR = new SoundType("sculk_sensor");
    public static final SoundType SCULK_SHRIEKER = new SoundType("sculk_shrieker");
    public static final SoundType SCULK_VEIN = new SoundType("sculk_vein");
    public static final SoundType METAL = new SoundType("metal");
    public static final SoundType ANVIL = new SoundType("anvil");
    public static final SoundType LANTERN = new SoundType("lantern");
    public static final SoundType NETHERITE_BLOCK = new SoundType("netherite_block");
    public static final SoundType ANCIENT_DEBRIS = new SoundType("ancient_debris");
    public static final SoundType LODESTONE = new SoundType("lodestone");
    public static final SoundType CHAIN = new SoundType("chain");
    public static final SoundType COPPER = new SoundType("copper");
    public static final SoundType COPPER_BULB = new SoundType("copper_bulb");
    public static final SoundType COPPER_GRATE = new SoundType("copper_grate");

    /**
     * Holds only a name, while the game's SoundType holds volume, pitch and the break, step,
     * place, hit and fall sounds, so none of those getters exist here.
     */
    private final String name;

    /**
     * Private here, so no new sound types can be made outside this class, while the game's
     * constructor is public and takes the volume, pitch and sounds.
     */
    private SoundType(String name) {
        this.name = name;
    }

    /**
     * Gives the name here; the game's SoundType does not override toString.
     */
    @Override
    public String toString() {
        return name;
    }
}
