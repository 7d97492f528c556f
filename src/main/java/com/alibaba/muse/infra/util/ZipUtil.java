package com.alibaba.muse.infra.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads node package zips: one root entry as text, or the whole archive into a directory.
 */
public class ZipUtil {

    private ZipUtil() {
    }

    /**
     * Returns the UTF-8 text of the named entry. A missing entry throws instead of giving null.
     */
    public static String extractFromZip(String zipPath, String entryName) throws IOException {
        try (ZipFile zipFile = new ZipFile(zipPath)) {
            ZipEntry entry = zipFile.getEntry(entryName);
            if (entry == null) {
                throw new IOException(entryName + " not found in " + zipPath);
            }
            try (InputStream in = zipFile.getInputStream(entry)) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
    }

    /**
     * Extracts every entry under destDir, creating the directories on the way. Existing files are
     * overwritten.
     */
    public static void unzip(String zipPath, String destDir) throws IOException {
        Path dest = Path.of(destDir).toAbsolutePath().normalize();
        Files.createDirectories(dest);
        try (ZipFile zipFile = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                Path target = dest.resolve(entry.getName()).normalize();
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                    continue;
                }
                Files.createDirectories(target.getParent());
                try (InputStream in = zipFile.getInputStream(entry)) {
                    Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
