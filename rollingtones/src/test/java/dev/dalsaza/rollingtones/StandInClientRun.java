package dev.dalsaza.rollingtones;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the stand-in client in a JVM of its own, as the README's start command does, feeds it
 * console lines and splits what it prints by the echoed line that caused it.
 */
public final class StandInClientRun {
    private static final Pattern SOUND =
            Pattern.compile("(\\S+) volume=([0-9.]+) pitch=([0-9.]+) at \\((\\S+), (\\S+), (\\S+)\\)");

    /** The start-up output (everything before the first echoed line), then one step a line. */
    public final List<String> startup = new ArrayList<>();
    public final List<Step> steps = new ArrayList<>();

    private StandInClientRun() {
    }

    public static StandInClientRun run(Path gameDir, String... lines) throws IOException, InterruptedException {
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", classPath, "standin.boot.Main", gameDir.toString())
                .redirectError(ProcessBuilder.Redirect.INHERIT)
                .start();
        try (OutputStream input = process.getOutputStream()) {
            input.write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        }
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!process.waitFor(120, TimeUnit.SECONDS) || process.exitValue() != 0) {
            throw new IllegalStateException("The stand-in client failed:\n" + output);
        }
        StandInClientRun run = new StandInClientRun();
        for (String line : output.split("\n")) {
            if (line.startsWith("> ")) {
                run.steps.add(new Step(line.substring(2), new ArrayList<>()));
            } else if (run.steps.isEmpty()) {
                run.startup.add(line);
            } else {
                run.steps.getLast().output().add(line);
            }
        }
        return run;
    }

    /** The output of the last step whose line is this one. */
    public List<String> last(String line) {
        return steps.reversed().stream().filter(step -> step.line().equals(line)).findFirst()
                .orElseThrow(() -> new AssertionError("No step " + line + " in " + steps))
                .output();
    }

    /** The output of every step whose line is this one, in order. */
    public List<List<String>> all(String line) {
        return steps.stream().filter(step -> step.line().equals(line)).map(Step::output).toList();
    }

    /** The playing sounds that one "sounds" step listed. */
    public static List<Sound> sounds(List<String> output) {
        List<Sound> sounds = new ArrayList<>();
        for (String line : output) {
            Matcher matcher = SOUND.matcher(line);
            if (matcher.matches()) {
                sounds.add(new Sound(matcher.group(1), Double.parseDouble(matcher.group(2)),
                        Double.parseDouble(matcher.group(3))));
            }
        }
        return sounds;
    }

    public record Step(String line, List<String> output) {
    }

    public record Sound(String event, double volume, double pitch) {
    }
}
