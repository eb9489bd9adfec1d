// Stand-in for NeoForge's loader and the server console: boots the mod as NeoForge does, then reads console lines.
package net.neoforged.fml.loading;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public class StandInHost {
    private final MinecraftServer server;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    private StandInHost(MinecraftServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        StandInHost host = boot(Path.of(args.length > 0 ? args[0] : "run/world"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                if (!host.run(line)) break;
            } catch (RuntimeException e) {
                System.out.println("Error: " + e.getMessage());
            }
        }
        host.stop();
    }

    /**
     * Finds the mod's classes beside its mods.toml, registers its event subscribers (this process has
     * a client, so server-only ones are left out), constructs it, fires registration, then starts the
     * server on the world folder and lets the mod register its commands.
     */
    public static StandInHost boot(Path worldFolder) throws Exception {
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        ClassLoader loader = StandInHost.class.getClassLoader();
        IEventBus modBus = BusBuilder.builder().build();
        IEventBus gameBus = BusBuilder.builder().build();
        Path root = Path.of(loader.getResource("META-INF/neoforge.mods.toml").toURI()).getParent().getParent();
        Class<?> modClass = null;
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                Class<?> type = Class.forName(name, false, loader);
                // Keeps only the last @Mod class found; NeoForge constructs one per annotated
                // class.
                if (type.isAnnotationPresent(Mod.class)) modClass = type;
                EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                // Registers client-side subscribers regardless of modid; NeoForge also requires
                // the modid to match the mod being loaded.
                if (subscriber != null && List.of(subscriber.value()).contains(Dist.CLIENT)) {
                    (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : gameBus).register(type);
                }
            }
        }
        // Needs a constructor taking exactly an IEventBus; NeoForge also accepts ones taking the
        // ModContainer or Dist.
        modClass.getConstructor(IEventBus.class).newInstance(modBus);
        try (InputStream lang = loader.getResourceAsStream("assets/" + modClass.getAnnotation(Mod.class).value() + "/lang/en_us.json")) {
            // Pulls key/value pairs out with a regex, so JSON escapes stay as written, unlike
            // Minecraft's JSON language loader.
            Matcher entry = Pattern.compile("\"([^\"]+)\"\\s*:\\s*\"([^\"]*)\"").matcher(new String(lang.readAllBytes(), StandardCharsets.UTF_8));
            while (entry.find()) Component.LANGUAGE.put(entry.group(1), entry.group(2));
        }
        // One RegisterEvent in all, where NeoForge posts one per registry.
        modBus.post(new RegisterEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterMenuScreensEvent());
        StandInHost host = new StandInHost(new MinecraftServer(worldFolder));
        Minecraft.getInstance().level = host.server.overworld();
        gameBus.post(new RegisterCommandsEvent(host.dispatcher));
        return host;
    }

    /** Runs one console line; false when it is stop. */
    public boolean run(String line) {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "" -> {}
            case "join" -> {
                ServerPlayer player = new ServerPlayer(server, words[1], words.length > 2 ? Integer.parseInt(words[2]) : 0);
                server.getPlayerList().getPlayers().removeIf(p -> p.getUUID().equals(player.getUUID()));
                server.getPlayerList().getPlayers().add(player);
                System.out.println(words[1] + " joined the game");
            }
            case "give" -> {
                Inventory inv = player(words[1]).getInventory();
                ItemStack held = inv.getSelected();
                // Minecraft's /give adds to the inventory; here the new stack takes the selected
                // slot and the old one is added after it.
                inv.setItem(inv.selected, new ItemStack(words[2], Integer.parseInt(words[3])));
                inv.add(held);
            }
            case "inv" -> {
                Inventory inv = player(words[1]).getInventory();
                for (int i = 0; i < inv.getContainerSize(); i++) {
                    ItemStack stack = inv.getItem(i);
                    if (!stack.isEmpty()) System.out.println((i == inv.selected ? "hand " : "slot ") + i + ": " + stack.getHoverName().getString() + " x" + stack.getCount());
                }
            }
            case "click" -> {
                AbstractContainerScreen<?> screen = screen();
                int slot = Integer.parseInt(words[1]);
                AbstractContainerScreen.setShiftDown(words.length > 2 && words[2].equals("shift"));
                screen.mouseClicked(slotX(screen, slot), slotY(screen, slot), 0);
                AbstractContainerScreen.setShiftDown(false);
            }
            case "press" -> {
                AbstractContainerScreen<?> screen = screen();
                Button button = screen.children().stream().filter(b -> b.getMessage().getString().equals(words[1])).findFirst()
                        .orElseThrow(() -> new IllegalArgumentException("No button " + words[1]));
                screen.mouseClicked(button.getX() + 1, button.getY() + 1, 0);
            }
            case "look" -> look(screen(), words.length > 1 ? Integer.parseInt(words[1]) : -1);
            case "close" -> screen().onClose();
            case "stop" -> {
                return false;
            }
            default -> {
                if (line.trim().startsWith("/")) {
                    command(new CommandSourceStack(server, null, 4), line.trim().substring(1));
                } else {
                    ServerPlayer player = player(words[0]);
                    String typed = line.trim().substring(words[0].length()).trim();
                    if (!typed.startsWith("/")) throw new IllegalArgumentException("Unknown console line: " + line);
                    command(player.createCommandSourceStack(), typed.substring(1));
                }
            }
        }
        return true;
    }

    /** Saves every dirty SavedData to the world folder. */
    public void stop() {
        if (Minecraft.getInstance().screen != null) Minecraft.getInstance().screen.onClose();
        server.stopServer();
        System.out.println("Saved the world");
    }

    private void command(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) throw new IllegalArgumentException("No player named " + name);
        return player;
    }

    private static AbstractContainerScreen<?> screen() {
        AbstractContainerScreen<?> screen = Minecraft.getInstance().screen;
        if (screen == null) throw new IllegalStateException("No screen is open");
        return screen;
    }

    private static int slotX(AbstractContainerScreen<?> screen, int slot) {
        return screen.getGuiLeft() + 6 + slot % 9 * 18;
    }

    private static int slotY(AbstractContainerScreen<?> screen, int slot) {
        return screen.getGuiTop() + 6 + slot / 9 * 18;
    }

    private static void look(AbstractContainerScreen<?> screen, int slot) {
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, slot < 0 ? -1 : slotX(screen, slot), slot < 0 ? -1 : slotY(screen, slot), 0);
        System.out.println("== " + screen.getTitle().getString() + " ==");
        System.out.println(String.join("  ", graphics.strings));
        for (GuiGraphics.DrawnItem item : graphics.items) {
            int index = (item.y() - slotY(screen, 0)) / 18 * 9 + (item.x() - slotX(screen, 0)) / 18;
            System.out.println("slot " + index + ": " + item.stack().getHoverName().getString());
        }
        if (!graphics.tooltip.isEmpty()) System.out.println("tooltip: " + String.join(" | ", graphics.tooltip));
    }
}
