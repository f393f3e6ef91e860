/*
 * Checks that GitMergeUtils.isTextFile accepts plain ASCII and UTF-8 files and rejects Latin-1
 * bytes, binary content with zero bytes, and a file that does not exist.
 */
package org.talend.repository.gitmerge.ui.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Which conflicting files are text (and so can be compared and edited as text).
 */
class GitMergeUtilsTest {

    /**
     * JUnit creates a fresh directory for each test and deletes it afterwards, so the sample files
     * never clash between runs.
     */
    @TempDir
    Path dir;

    @Test
    void textIsToldFromBinaryByTheFirstBytes() throws Exception {
        File ascii = Files.writeString(dir.resolve("a.txt"), "line 1\r\n\tline 2\n").toFile(); //$NON-NLS-1$ //$NON-NLS-2$
        File utf8 = Files.write(dir.resolve("u.txt"), "déjà vu – ünïcode\n".getBytes(StandardCharsets.UTF_8)).toFile(); //$NON-NLS-1$ //$NON-NLS-2$
        File latin1 = Files.write(dir.resolve("l.txt"), "déjà vu\n".getBytes(StandardCharsets.ISO_8859_1)).toFile(); //$NON-NLS-1$ //$NON-NLS-2$
        File binary = Files.write(dir.resolve("b.bin"), new byte[] { (byte) 0x89, 'P', 'N', 'G', 0, 0, 0, 13, 1, 2, 3 }).toFile(); //$NON-NLS-1$
        assertTrue(GitMergeUtils.isTextFile(ascii));
        assertTrue(GitMergeUtils.isTextFile(utf8));
        // The Latin-1 "é" is a lone high byte followed by an ASCII letter, which is not valid
        // UTF-8, so the check is expected to reject the file.
        assertFalse(GitMergeUtils.isTextFile(latin1));
        assertFalse(GitMergeUtils.isTextFile(binary));
        // A missing file is expected to give false rather than throw.
        assertFalse(GitMergeUtils.isTextFile(dir.resolve("missing.txt").toFile())); //$NON-NLS-1$
    }
}
