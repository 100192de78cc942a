/*
 * Builds text descriptions of the device CPU from /proc/cpuinfo, the per-core directories under
 * /sys/devices/system/cpu and /system/build.prop. getCpuSignature combines the core count with the
 * implementer, part, variant, revision and architecture fields and caches the result in
 * cachedSignature. getCpuDescription and getCpuModel pull an ARM version token out of the
 * processor name. getHardwareName joins the Hardware field with the board platform. getMaxFreqMhz
 * takes the highest cpuinfo_max_freq of all cores and falls back to BogoMIPS. Every reader returns
 * empty or zero values when a source is missing, so no call order is required.
 */
package com.weldevia.android.util;

import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.weldevia.framework.function.BiFunction;
import com.weldevia.framework.function.CollectionUtils;
import com.weldevia.framework.function.Mapper;
import com.weldevia.framework.utils.FileReader;
import com.weldevia.framework.utils.log.Logger2;
import com.weldevia.framework.utils.SystemPropertyReader;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CPUHelper {

    /**
     * Suffixes appended to a core directory path, e.g. "/sys/devices/system/cpu/cpu0" +
     * maxFreqPath in forEachCpuFreq.
     */
    static String curFreqPath = "/cpufreq/scaling_cur_freq";
    static String minFreqPath = "/cpufreq/cpuinfo_min_freq";
    static String maxFreqPath = "/cpufreq/cpuinfo_max_freq";
    private static final String TAG = "CPUHelper";

    /**
     * Recomputed whenever it is null or empty, so a run that leaves it unset (no distinct cores
     * found) is retried on the next call.
     */
    private static String cachedSignature;
    private static int cachedCount;

    private static String cpuInfoPath = "/proc/cpuinfo";

    /**
     * Format: count.implementer.part.variant.revision.architecture
     */
    public static String getCpuSignature() {
        if (TextUtils.isEmpty(cachedSignature)) {

            // Takes the larger of two counts: "processor" lines in cpuinfo and cpu0..cpu9
            // directories in sysfs. For example, 4 lines and 8 directories give 8.
            int cpuCoreCount = Math.max(countProcessors(), com.weldevia.android.util.CPUHelper.getCpuCoreCount());
            // On x86 the signature is only the core count, e.g. "8".
            if(DeviceInfo.isX86Cpu()){
                cachedSignature = "" + cpuCoreCount;
            }else {
                try {

                    // Each list holds one entry per matching cpuinfo line, which is one per core
                    // on kernels that repeat the block for every core, or a single entry
                    // otherwise.
                    List<String> tmpStoreCpuImplementer = FileReader.readMatchingLines(cpuInfoPath, "CPU implementer");
                    List<String> tmpStoreCpuArchitecture = FileReader.readMatchingLines(cpuInfoPath, "CPU architecture");
                    List<String> tmpStoreCpuVariant = FileReader.readMatchingLines(cpuInfoPath, "CPU variant");
                    List<String> tmpStoreCpuPart = FileReader.readMatchingLines(cpuInfoPath, "CPU part");
                    List<String> tmpStoreCpuRevision = FileReader.readMatchingLines(cpuInfoPath, "CPU revision");

                    List<List<String>> allFiles = Arrays.asList(tmpStoreCpuImplementer, tmpStoreCpuArchitecture, tmpStoreCpuVariant, tmpStoreCpuPart, tmpStoreCpuRevision);
                    List<List<String>> allFileStore = new ArrayList<>();
                    for (List<String> tmpStoreCpu : allFiles) {

                        List<String> tmpStrings = new ArrayList<>();
                        for (String cpuLine : tmpStoreCpu) {
                            if (TextUtils.isEmpty(cpuLine)) {
                                tmpStrings.add("");
                                continue;
                            }
                            // Keeps the text after the first colon, trimmed, lowercased and
                            // without "0x": "CPU part : 0xD05" becomes "d05". A line with no value
                            // becomes "".
                            String[] cpuLineSplit = cpuLine.split(":");
                            if (cpuLineSplit.length > 1) {
                                tmpStrings.add(stripHexPrefix(cpuLineSplit[1]));
                            } else {
                                tmpStrings.add("");
                            }
                        }
                        allFileStore.add(tmpStrings);
                    }

                    // Index i can only stand for the same core across the five lists if all five
                    // have the same length.
                    boolean sizeSame = true;
                    for (int i = 1; i < allFileStore.size(); i++) {
                        if (allFileStore.get(i).size() != allFileStore.get(i - 1).size()) {
                            sizeSame = false;
                            break;
                        }
                    }
                    tmpStoreCpuImplementer = allFileStore.get(0);
                    tmpStoreCpuArchitecture = allFileStore.get(1);
                    tmpStoreCpuVariant = allFileStore.get(2);
                    tmpStoreCpuPart = allFileStore.get(3);
                    tmpStoreCpuRevision = allFileStore.get(4);
                    // Several entries of equal length take the per-core path. Any other case uses
                    // index 0 only, and five empty lists make get(0) throw into the catch below.
                    if (sizeSame && tmpStoreCpuImplementer.size() != 1) {

                        // Value holder for one core. equals and hashCode cover all five fields, so
                        // the HashSet below keeps one entry per distinct core type.
                        class CpuFile {
                            String part;
                            String variant;
                            String architecture;
                            String revision;
                            String implementer;

                            @Override
                            public boolean equals(Object o) {
                                CpuFile cpuFile = (CpuFile) o;
                                boolean b = TextUtils.equals(implementer, cpuFile.implementer)
                                        && TextUtils.equals(architecture, cpuFile.architecture)
                                        && TextUtils.equals(variant, cpuFile.variant)
                                        && TextUtils.equals(part, cpuFile.part)
                                        && TextUtils.equals(revision, cpuFile.revision);
                                return b;
                            }

                            @Override
                            public int hashCode() {
                                return (implementer + architecture + variant + part + revision).hashCode();
                            }
                        }

                        List<CpuFile> cpuFileList = new ArrayList<>();
                        for (int i = 0; i < tmpStoreCpuPart.size(); i++) {
                            CpuFile cpuFile = new CpuFile();
                            cpuFile.architecture = tmpStoreCpuArchitecture.get(i);
                            cpuFile.implementer = tmpStoreCpuImplementer.get(i);
                            cpuFile.part = tmpStoreCpuPart.get(i);
                            cpuFile.variant = tmpStoreCpuVariant.get(i);
                            cpuFile.revision = tmpStoreCpuRevision.get(i);
                            cpuFileList.add(cpuFile);
                        }

                        HashSet<CpuFile> cpuFilesSet = new HashSet<>(cpuFileList);
                        List<CpuFile> cpuFiles = new ArrayList<>(cpuFilesSet);
                        // Sorting by part in descending order makes the output independent of
                        // HashSet iteration order, e.g. parts d05 and d0a give d0a first.
                        Collections.sort(cpuFiles, new Comparator<CpuFile>() {
                            @Override
                            public int compare(CpuFile o1, CpuFile o2) {
                                String r1 = o2.part;
                                String r2 = o1.part;
                                return r1.compareTo(r2);
                            }
                        });
                        String variant = "";
                        String part = "";
                        String revision = "";
                        // Joins each field across the distinct core types with '&' in sorted
                        // order, e.g. part "d0a&d05".
                        for (int i = 0; i < cpuFiles.size(); i++) {
                            if (i == 0) {
                                variant = "" + cpuFiles.get(i).variant;
                                part = "" + cpuFiles.get(i).part;
                                revision = "" + cpuFiles.get(i).revision;
                            } else {
                                variant = variant + "&" + cpuFiles.get(i).variant;
                                part = part + "&" + cpuFiles.get(i).part;
                                revision = revision + "&" + cpuFiles.get(i).revision;
                            }
                        }

                        // Implementer and architecture come only from the first (highest part)
                        // entry.
                        if (cpuFiles.size() > 0) {
                            String cpuArchitecture = cpuFiles.get(0).architecture;
                            String cpuImplementer = cpuFiles.get(0).implementer;
                            // Example: 8 cores, implementer 0x41, parts d0a/d05, variants 0x4/0x2,
                            // revisions 0/0, architecture 8 give "8.41.d0a&d05.4&2.0&0.8".
                            cachedSignature = String.format("%d.%s.%s.%s.%s.%s", cpuCoreCount, cpuImplementer, part, variant, revision, cpuArchitecture);
                        }
                    } else {
                        String cpuImplementer = tmpStoreCpuImplementer.get(0);
                        String cpuArchitecture = tmpStoreCpuArchitecture.get(0);
                        String cpuVariant = tmpStoreCpuVariant.get(0);
                        String cpuPart = tmpStoreCpuPart.get(0);
                        String cpuRevision = tmpStoreCpuRevision.get(0);

                        /* the part, variant and revision may each hold two values joined by '&' */
                        if (cpuPart.contains("&")) {

                            String[] cpuPartFirst = cpuPart.split("&");
                            String cpuPartFirstA = cpuPartFirst[0].trim();
                            String cpuPartFirstB = stripHexPrefix(cpuPartFirst[1]);

                            String cpuVariantFirstA = null;
                            String cpuVariantFirstB = null;
                            String[] cpuVariantFirst = cpuVariant.split("&");
                            // When the variant holds a single value, that value fills both halves.
                            // Revision below follows the same rule.
                            if (cpuVariantFirst.length > 1) {
                                cpuVariantFirstA = cpuVariantFirst[0].trim();
                                cpuVariantFirstB = stripHexPrefix(cpuVariantFirst[1]);
                            } else {
                                cpuVariantFirstA = cpuVariantFirst[0].trim();
                                cpuVariantFirstB = cpuVariantFirstA;
                            }

                            String cpuRevisionFirstA = "";
                            String cpuRevisionFirstB = "";
                            String[] cpuRevisionFirst = cpuRevision.split("&");
                            if (cpuRevisionFirst.length > 1) {
                                cpuRevisionFirstA = cpuRevisionFirst[0].trim();
                                cpuRevisionFirstB = stripHexPrefix(cpuRevisionFirst[1]);
                            } else {
                                cpuRevisionFirstA = cpuRevisionFirst[0].trim();
                                cpuRevisionFirstB = cpuRevisionFirstA;
                            }


                            // The larger part goes first, matching the descending order of the
                            // per-core path; equal parts take the second branch.
                            if (cpuPartFirstA.compareTo(cpuPartFirstB) > 0) {
                                cachedSignature = String.format("%d.%s.%s&%s.%s&%s.%s&%s.%s", cpuCoreCount, cpuImplementer, cpuPartFirstA, cpuPartFirstB, cpuVariantFirstA, cpuVariantFirstB, cpuRevisionFirstA, cpuRevisionFirstB, cpuArchitecture);
                            } else {
                                cachedSignature = String.format("%d.%s.%s&%s.%s&%s.%s&%s.%s", cpuCoreCount, cpuImplementer, cpuPartFirstB, cpuPartFirstA, cpuVariantFirstB, cpuVariantFirstA, cpuRevisionFirstB, cpuRevisionFirstA, cpuArchitecture);
                            }
                        } else {
                            // A single core type keeps the six-field format with no '&'.
                            String part = cpuPart.trim();
                            String variant = cpuVariant.trim();
                            String revision = cpuRevision.trim();
                            cachedSignature = String.format("%d.%s.%s.%s.%s.%s", cpuCoreCount, cpuImplementer, part, variant, revision, cpuArchitecture);
                        }

                    }
                } catch (Throwable e) {
                    // Any failure, including index errors from empty lists, caches the count-only
                    // signature, so later calls do not read cpuinfo again.
                    cachedSignature = "" + cpuCoreCount;
                    Logger2.error(TAG, e);
                }
            }

        }
        return cachedSignature;
    }

    /**
     * eg: (8)ARMv7
     *
     * @return
     */
    public static String getCpuDescription() {
        // Example: count 8 and processor "ARMv7 Processor rev 3" give "(8)ARMv7". A count of 0 is
        // shown as 1.
        long cpuCount = Math.max(countProcessors(), com.weldevia.android.util.CPUHelper.getCpuCoreCount());
        String modal = extractArmVersion(readProcessorName());
        String proc = String.format("(%d)%s", cpuCount == 0 ? 1 : cpuCount, modal);
        return proc;
    }

    /**
     * Converts kHz to MHz by integer division, e.g. 2841600 kHz gives 2841. When no core frequency
     * is readable, the BogoMIPS value is returned instead.
     */
    public static long getMaxFreqMhz() {
        long maxFreqKhz = getMaxFreqKhz();
        if (maxFreqKhz == 0) {
            return getBogoMips();
        }
        return maxFreqKhz / 1000;
    }

    /**
     * Null or empty input comes back unchanged; anything else is trimmed and lowercased before
     * "0x" is removed.
     */
    private static String stripHexPrefix(String hex) {
        if (TextUtils.isEmpty(hex)) {
            return hex;
        }
        hex = hex.trim().toLowerCase();
        if (hex.startsWith("0x")) {
            return hex.substring(2);
        }
        return hex;
    }

    /**
     * 这个方法显示CPU硬件
     */
    public static String getHardwareName() {
        // x86 devices are answered by CpuInfo instead of cpuinfo parsing.
        if(DeviceInfo.isX86Cpu()){
            return CpuInfo.getHardwareName();
        }
        StringBuilder modelBuilder = new StringBuilder();
        String processor = readCpuInfoField("Hardware");
        // readCpuInfoField returns "" rather than null when the field is absent, so contains is
        // safe here. A value that contains the device model name is dropped.
        if (Build.MODEL != null && processor.contains(Build.MODEL)) {
            processor = null;
        }
        if (processor != null) {
            modelBuilder.append(processor);
        }
        String platformName = getPlatformName();
        if (Build.MODEL != null && platformName.contains(Build.MODEL)) {
            platformName = null;
        }
        // With both parts the result reads "hardware(platform)"; with only one, that one alone.
        if (!TextUtils.isEmpty(platformName)) {
            if (TextUtils.isEmpty(modelBuilder)) {
                modelBuilder.append(platformName);
            } else {
                modelBuilder.append("(");
                modelBuilder.append(platformName);
                modelBuilder.append(")");
            }
        }
        return modelBuilder.toString();
    }


    /**
     * 获取CPU platform
     */
    private static String getPlatformName() {
        String platformName = null;
        // Samsung devices without a Hardware line try ro.chipname first, then ro.board.platform.
        // All other devices read ro.board.platform only.
        if ("samsung".equalsIgnoreCase(Build.BRAND) && TextUtils.isEmpty(readCpuInfoField("Hardware"))) {
            platformName = FileReader.readMatchingLine("/system/build.prop", "ro.chipname");
            if (TextUtils.isEmpty(platformName)) {
                platformName = FileReader.readMatchingLine("/system/build.prop", "ro.board.platform");
            }
        } else {
            platformName = FileReader.readMatchingLine("/system/build.prop", "ro.board.platform");
        }
        if (!TextUtils.isEmpty(platformName)) {
            // The matched build.prop line has the form "key=value", and only the value is kept.
            // When none is found, the system property of the same name is used.
            String[] pltVers = platformName.split("=");
            platformName = pltVers.length > 1 ? pltVers[1].trim() : null;
        }
        return TextUtils.isEmpty(platformName) ? SystemPropertyReader.get("ro.board.platform", "") : platformName;
    }

    /**
     * 读取"/proc/cpuinfo"里某一项
     *
     * @param fieldName
     * @return
     */
    private static String readCpuInfoField(String fieldName) {
        // The matched line is split on ':', e.g. "Hardware : abc" gives "abc". A missing line or
        // one with no value gives "".
        String fieldValue = FileReader.readMatchingLine(cpuInfoPath, fieldName);
        if (!TextUtils.isEmpty(fieldValue)) {
            String[] pltVers = fieldValue.split(":");
            fieldValue = pltVers.length > 1 ? pltVers[1].trim() : "";
        } else {
            fieldValue = "";
        }
        return fieldValue;
    }

    private static String readProcessorName() {

        String processor = "";
        // SM-N910 models read "model name" directly. Other models use "Processor" only when it
        // mentions ARM or aarch64.
        if (Build.MODEL.startsWith("SM-N910")) {
            processor = readCpuInfoField("model name");
        } else {
            processor = readCpuInfoField("Processor");
            if (TextUtils.isEmpty(processor) || (!processor.contains("ARM") && !processor.contains("aarch64"))) {
                processor = readCpuInfoField("model name");
            }
        }
        return processor;
    }

    /*
     * 只返回类似ARMv7-ARMv7L之类
     */
    private static String extractArmVersion(String raw) {

        if (!TextUtils.isEmpty(raw)) {
            // Matches "ARM", any one character, then digits, ignoring case: "ARMv7 Processor rev
            // 3" gives "ARMv7". Without a match the whole string is returned.
            Pattern p = Pattern.compile("(ARM.\\d+)", Pattern.CASE_INSENSITIVE);//ARMv7  ARMv8
            Matcher m = p.matcher(raw);
            if (m.find()) {
                raw = m.group(1);
            }
        } else {
            raw = "";
        }
        return raw;
    }

    private static int getBogoMips() {
        int bogoMips = 0;
        String raw = FileReader.readMatchingLine(cpuInfoPath, "BogoMIPS");
        if (!TextUtils.isEmpty(raw)) {
            int idx = raw.indexOf(':');
            if (idx >= 0) {
                // Keeps the integer part only, e.g. "BogoMIPS : 38.40" gives 38.
                bogoMips = (int) Float.parseFloat(raw.substring(idx + 1).trim());
            }
        }
        return bogoMips;
    }

    private static int countProcessors() {
        int processors = 0;
        String cpuInfoContent = FileReader.readString(cpuInfoPath);
        if (!TextUtils.isEmpty(cpuInfoContent)) {
            // MULTILINE lets ^ and $ anchor at each line, so every line that contains "processor"
            // and ends in a digit, such as "processor : 3", is counted once.
            Pattern p = Pattern.compile("^.*processor.*\\d$", Pattern.MULTILINE);
            Matcher m = p.matcher(cpuInfoContent);
            while (m.find()) {
                processors++;
            }
        }
        return processors;
    }

    /**
     * 只返回类似ARMv7-ARMv7L之类
     */
    public static String getCpuModel() {
        String proc = "";
        if(DeviceInfo.isX86Cpu()){
            proc = "Intel x86";
        }else {
            proc = readProcessorName();
            proc = extractArmVersion(proc);
        }
        return proc;
    }

    /**
     * Counts the cpu0..cpu9 entries. If listFiles returns null, the resulting exception is caught
     * and 1 is returned.
     */
    public static int getCpuCoreCount() {
        try {
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuFileFilter());
            return files.length;
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Reduces the collected per-core values to their maximum, starting from 0, so a null or empty
     * list gives 0.
     */
    private static int getMaxFreqKhz() {

        return forEachCpuFreq(new Mapper<List<Pair<String, Integer>>, Integer>() {
            @Override
            public Integer apply(List<Pair<String, Integer>> input) {
                return input == null ? 0 : CollectionUtils.reduce(input, 0, new BiFunction<Pair<String, Integer>, Integer, Integer>() {

                    @Override
                    public Integer apply(Pair<String, Integer> data, Integer result) {
                        return Math.max(data.second, result);
                    }
                });
            }
        });

    }

    /**
     * Gathers (core path, cpuinfo_max_freq) pairs for each core directory and passes the list to
     * mapper. mapper gets null when the cpu directory or core entries are absent. Cores whose file
     * cannot be read or parsed are skipped, so the list may be empty.
     */
    private static <T> T forEachCpuFreq(Mapper<List<Pair<String, Integer>>, T> mapper) {

        T result = null;
        File cpuFilePath = new File("/sys/devices/system/cpu");
        if (cpuFilePath.exists()) {
            File[] cpuPaths = cpuFilePath.listFiles(new CpuFileFilter());
            if (cpuPaths == null || cpuPaths.length < 1) {
                result = mapper.apply(null);
            } else {
                List<Pair<String, Integer>> cpuFreqMax = new ArrayList<>();
                for (File cpuFile : cpuPaths) {
                    String cpuPath = cpuFile.getAbsolutePath();
                    try {
                        int maxCpuFreq = Integer.parseInt(FileReader.readLine(cpuPath + maxFreqPath));
                        cpuFreqMax.add(new Pair<String, Integer>(cpuPath, maxCpuFreq));
                    } catch (Throwable ignored) {

                    }
                }
                result = mapper.apply(cpuFreqMax);
            }
        } else {
            result = mapper.apply(null);
        }
        return result;
    }

    static class CpuFileFilter implements FileFilter {

        @Override
        public boolean accept(File file) {
            // Pattern.matches requires a whole-name match: "cpu0" passes, "cpufreq" and "cpu10" do
            // not.
            return Pattern.matches("cpu[0-9]", file.getName());
        }
    }


}
