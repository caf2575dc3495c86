/*
 * Reads one small sysfs file per query under cpu<N>/cpufreq, with no caching, and turns its text
 * into words, a number or a trimmed string. The validators build on the getters, so each check
 * reads the files again.
 */
package net.ixletro.android.tasker;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * CPU cores, governors and frequencies (kHz) as the kernel shows them under
 * /sys/devices/system/cpu. What the kernel does not show is empty (lists), "" (governor) or 0.
 */
final class CpuHelper
{
    private static final File BASE = new File("/sys/devices/system/cpu");

    private CpuHelper()
    {
    }

    /**
     * Any failure, such as a missing file or a core without cpufreq, yields "" instead of an
     * exception, and the callers turn that into their empty values.
     */
    private static String read(int cpu, String name)
    {
        try
        {
            return new String(Files.readAllBytes(new File(BASE, "cpu" + cpu + "/cpufreq/" + name).toPath()),
                StandardCharsets.UTF_8).trim();
        }
        catch (Exception e)
        {
            return "";
        }
    }

    private static String[] words(int cpu, String name)
    {
        String s = read(cpu, name);
        // An empty file gives an empty array, since splitting "" would yield one empty word.
        return s.length() == 0 ? new String[0] : s.split("\\s+");
    }

    private static int number(int cpu, String name)
    {
        Integer i = AppUtil.parseInteger(read(cpu, name));
        return i == null ? 0 : i;
    }

    static int getCoreCount()
    {
        // Only entries named cpu plus digits count, so cpufreq and cpuidle are left out; an
        // unreadable directory gives null and so 0.
        String[] cpus = BASE.list((dir, name) -> name.matches("cpu[0-9]+"));
        return cpus == null ? 0 : cpus.length;
    }

    static String[] getGovernors(int cpu)
    {
        return words(cpu, "scaling_available_governors");
    }

    static String getCurrentGovernor(int cpu)
    {
        return read(cpu, "scaling_governor");
    }

    /** The frequencies the CPU offers, ascending. */
    static String[] getFrequencies(int cpu)
    {
        String[] f = words(cpu, "scaling_available_frequencies");
        // Sorted as numbers, not text: "1200000" comes after "300000".
        Arrays.sort(f, (a, b) -> Long.compare(Long.parseLong(a), Long.parseLong(b)));
        return f;
    }

    static int getMinFrequency(int cpu)
    {
        return number(cpu, "cpuinfo_min_freq");
    }

    static int getMaxFrequency(int cpu)
    {
        return number(cpu, "cpuinfo_max_freq");
    }

    /** One the CPU offers; without a list, one within its known range; without a range, > 0. */
    static boolean isValidFrequency(int cpu, int f)
    {
        String[] offered = getFrequencies(cpu);
        if (offered.length > 0)
            return Arrays.asList(offered).contains(String.valueOf(f));
        int min = getMinFrequency(cpu), max = getMaxFrequency(cpu);
        // With no list, min 300000 and max 2000000, f 500000 is valid; with max unknown (0), any
        // positive f passes.
        return max > 0 ? f >= min && f <= max : f > 0;
    }

    /** One the CPU offers; any non-empty name when it lists none. */
    static boolean isValidGovernor(int cpu, String governor)
    {
        String[] known = getGovernors(cpu);
        return known.length == 0 ? governor.length() > 0 : Arrays.asList(known).contains(governor);
    }
}
