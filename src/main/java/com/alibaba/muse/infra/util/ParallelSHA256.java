/*
 * Produces a hex fingerprint of a file by splitting it into one segment per available processor.
 * Each segment is hashed with SHA-256 on a thread pool, and the concatenated segment digests are
 * hashed once more. The result is therefore not the plain SHA-256 of the file, and it depends on
 * the segment count. All tasks share one FileChannel and lock it while reading. main prints the
 * fingerprint for a path given on the command line.
 */
package com.alibaba.muse.infra.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ParallelSHA256 {

    private static final int BUFFER_SIZE = 1024 * 1024; // 1MB 缓冲区大小
    /**
     * Sets both the pool size and the number of segments, and therefore affects the value of the
     * final hash.
     */
    private static final int THREAD_COUNT = Runtime.getRuntime().availableProcessors();

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.out.println("Usage: java ParallelSHA256 <file-path>");
            return;
        }

        Path filePath = Paths.get(args[0]);
        System.out.printf("SHA-256 hash: %s%n", computeSHA256(filePath));
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // For a byte, %02x prints its unsigned value as two lowercase hex digits, e.g. -1
            // becomes ff and 10 becomes 0a.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    public static String computeSHA256(Path filePath) throws IOException, InterruptedException, ExecutionException, NoSuchAlgorithmException {
        long fileSize = Files.size(filePath);
        ExecutorService executor = Executors.newFixedThreadPool(THREAD_COUNT);

        // 分割文件并为每个线程分配任务
        List<Future<byte[]>> futures = new ArrayList<>();
        byte[] concatenatedHashes = new byte[0];
        try (FileInputStream fis = new FileInputStream(filePath.toFile())) {
            for (int i = 0; i < THREAD_COUNT; i++) {
                // Segments are equal slices, with the remainder going to the last one: a 10-byte
                // file on 4 processors gives [0,2), [2,4), [4,6) and [6,10). When fileSize is
                // smaller than THREAD_COUNT, the earlier slices are empty.
                long startOffset = i * (fileSize / THREAD_COUNT);
                long endOffset = (i + 1 == THREAD_COUNT) ? fileSize : (i + 1) * (fileSize / THREAD_COUNT);
                // getChannel returns the same channel for every call on this stream, so all tasks
                // share one file position.
                futures.add(executor.submit(new SHA256Task(fis.getChannel(), startOffset, endOffset)));
            }

            // 合并每个线程的哈希结果 (在文件关闭前等待所有任务完成)
            for (Future<byte[]> future : futures) {
                // Futures are read in submission order, so the digests are concatenated in segment
                // order whichever task finishes first. A failing task surfaces here as
                // ExecutionException.
                concatenatedHashes = concatenate(concatenatedHashes, future.get());
            }
        } finally {
            executor.shutdown();
        }

        // 计算最终的 SHA-256 哈希
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        // For an empty file no task reads anything, so this digests THREAD_COUNT copies of the
        // empty-input digest.
        byte[] bytes = md.digest(concatenatedHashes);
        return bytesToHex(bytes);
    }

    private static byte[] concatenate(byte[] first, byte[] second) {
        byte[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /**
     * Hashes one segment by reading from startOffset, up to BUFFER_SIZE bytes at a time, until the
     * running offset reaches endOffset or the channel reports end of file.
     */
    private static class SHA256Task implements Callable<byte[]> {

        private final FileChannel channel;
        private final long endOffset;
        private long startOffset;

        public SHA256Task(FileChannel channel, long startOffset, long endOffset) {
            this.channel = channel;
            this.startOffset = startOffset;
            this.endOffset = endOffset;
        }

        @Override
        public byte[] call() throws Exception {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);

            // Holding the channel lock makes setting the position and the reads one unit, so no
            // other task can move the shared position in between. As a result, segment reads run
            // one at a time.
            synchronized (channel) { // Synchronize file access
                channel.position(startOffset);

                while (startOffset < endOffset) {
                    int bytesRead = channel.read(buffer);
                    if (bytesRead == -1) {
                        break;
                    }
                    buffer.flip();
                    // Only the bytesRead bytes filled by this read go into the digest, and clear
                    // resets the buffer for the next read.
                    md.update(buffer.array(), 0, bytesRead);
                    buffer.clear();
                    startOffset += bytesRead;
                }
            }

            return md.digest();
        }
    }
}
